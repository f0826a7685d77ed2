/*
 * Saves a bitmap as a PNG off the main thread, in a folder inside the app's internal files
 * directory, and reuses one file across runs. The constructor reads the last saved path from
 * shared preferences. doInBackground overwrites that file if it still exists; otherwise createFile
 * makes a new timestamp-named file and savePath stores its path for the next task. A
 * non-cancelable progress dialog is shown in onPreExecute and dismissed in onPostExecute, which
 * then hands the absolute path, or null on any failure, to the SavingFinishedListener.
 */
package com.telrania.traditionalsuit.backgroundtasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.telrania.traditionalsuit.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Date;

public class SaveBitmapTask extends AsyncTask<Bitmap,Void, String> {

    /**
     * The Context is held weakly and fetched again with get() at each use, including in the
     * constructor and on the background thread.
     */
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    private SharedPreferences mSharedPreferences;
    private SavingFinishedListener mSavingFinishedListener;
    /**
     * Absolute path of the last saved image, or null when none is stored. It is read once at
     * construction, so a path saved by this run is only seen by a task built later.
     */
    private String mPath;

    /**
     * Receives the saved file's absolute path, or null when saving failed.
     */
    public interface SavingFinishedListener{
        void onSavingFinished(String path);
    }

    public SaveBitmapTask(Context context,SavingFinishedListener savingFinishedListener){
        mWeakReference = new WeakReference<>(context);
        mSavingFinishedListener = savingFinishedListener;
        mSharedPreferences =  mWeakReference.get().getSharedPreferences(
                mWeakReference.get().getResources().getString(
                        R.string.preference_file_key), Context.MODE_PRIVATE);
         mPath = mSharedPreferences.getString(mWeakReference.get().getResources().getString(
                R.string.path_key),null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(mWeakReference.get());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("processing image");
        if(!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        Log.e("name",Thread.currentThread().getName());
        // The folder is created with mkdirs when absent; if that creation fails, the task ends
        // with null.
        File file = new File(mWeakReference.get().getFilesDir(),"Traditional Suits");
        try {
            if(!(file.exists() ? true : file.mkdirs())) {
                return null;
            } else if(mPath == null){
                // Only bitmaps[0] is saved; any further bitmaps passed to execute are ignored.
                return createFile(file,bitmaps[0]);
            } else {
                // A stored path whose file no longer exists falls through to createFile, which
                // records a fresh path in preferences.
                File imageFile = new File(mPath);
                if(imageFile.exists()) {
                    saveFile(imageFile, bitmaps[0]);
                    return imageFile.getAbsolutePath();
                } else
                    return createFile(file,bitmaps[0]);
            }
        }catch (IOException | SecurityException e){
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        try {
            // Dismissal and the listener call share one try, so an IllegalArgumentException from
            // dismiss also skips the listener.
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            if (mSavingFinishedListener != null)
                mSavingFinishedListener.onSavingFinished(path);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the name from the current Timestamp's string form plus "Image.png". If a file of that
     * name already exists, createNewFile returns false and null is returned without writing
     * anything. The path is stored only after the bitmap has been written.
     */
    private String createFile(File file,Bitmap bitmap) throws IOException {
        Date date = new Date();
        File filePath = new File(file.getAbsolutePath()+File.separator+
                new Timestamp(date.getTime()).toString()+"Image.png");
        if(filePath.createNewFile()){
            saveFile(filePath,bitmap);
            savePath(filePath.getAbsolutePath());
            return filePath.getAbsolutePath();
        } else
            return null;
    }

    private void savePath(String path){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(mWeakReference.get().getResources().getString(
                        R.string.path_key),path);
        // apply() commits the edit asynchronously, so the background thread does not wait on disk.
        editor.apply();
    }

    /**
     * A null bitmap writes nothing and leaves the file as it was (empty if just created), yet
     * callers still report its path. The bitmap is compressed fully into memory and then written
     * in one call. Try-with-resources closes the stream even when the write throws.
     */
    private void saveFile(File filePath,Bitmap bitmap) throws IOException, SecurityException {
        if(bitmap != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {

                fileOutputStream.write(outputStream.toByteArray());
            }
        }
    }
}
