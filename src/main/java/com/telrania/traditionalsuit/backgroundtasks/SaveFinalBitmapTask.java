/*
 * Exports a final image, with a watermark stamped in its bottom-right corner, to a folder named
 * after the app inside the shared Pictures directory. doInBackground creates the folder if needed
 * and writes the watermarked bitmap as a timestamp-named JPEG. It then registers the file path
 * with the MediaStore so galleries can list it, and returns that path, or null on an IO or
 * security failure. A non-cancelable progress dialog spans the work. onPostExecute passes the
 * result to the ISavingFinishedListener declared in SaveFinalBitmapTaskNew.
 */
package com.telrania.traditionalsuit.backgroundtasks;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.telrania.traditionalsuit.R;
import com.telrania.traditionalsuit.backgroundtasks.SaveFinalBitmapTaskNew.ISavingFinishedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Date;

public class SaveFinalBitmapTask extends AsyncTask<Bitmap, Void, String> {

    /**
     * Weak reference to the Context; each use calls get() again, including on the background
     * thread.
     */
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    private ISavingFinishedListener mISavingFinishedListener;

    public SaveFinalBitmapTask(Context context,ISavingFinishedListener iSavingFinishedListener){
        mWeakReference = new WeakReference<>(context);
        mISavingFinishedListener = iSavingFinishedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(mWeakReference.get());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Saving Image...");
        if(!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        File file = new File(Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    mWeakReference.get().getResources().getString(R.string.app_name));
        try {
            // mkdirs also creates any missing parent folders; if it fails, the task returns null.
            if(!(file.exists() ? true : file.mkdirs())) {
                return null;
            } else {
                Date date = new Date();
                File filePath = new File(file.getAbsolutePath()+File.separator+
                        new Timestamp(date.getTime()).toString()+"Image.jpg");
                // The return value of createNewFile is ignored; the FileOutputStream below creates
                // the file or truncates an existing one either way.
                filePath.createNewFile();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Only bitmaps[0] is used. It is watermarked into a new bitmap and encoded at
                // quality 100 into memory before anything is written.
                getBitmapWithWaterMark(bitmaps[0]).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
                    fileOutputStream.write(outputStream.toByteArray());
                }

                // The row points at the written file through the DATA column rather than receiving
                // the image bytes.
                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, filePath.getAbsolutePath());

                mWeakReference.get().getApplicationContext().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                );

                return filePath.getAbsolutePath();
            }
        }catch (IOException | SecurityException e){
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        try {
            // The listener call shares the try with dismissal, so an IllegalArgumentException from
            // dismiss skips the callback. A null path is still forwarded.
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            if (mISavingFinishedListener != null)
                mISavingFinishedListener.onSavingFinished(path);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a new bitmap of the source's size and config, with the source drawn at the origin
     * and the watermark resource scaled to a quarter of the source width, keeping its aspect
     * ratio. For a 1200-px-wide image and a 400x100 watermark: ratio 4.0, scaled 300x75, drawn at
     * x 900 and y height minus 75. Integer division truncates, so a width of 1201 still gives 300.
     * The source bitmap itself is not changed.
     */
    private Bitmap getBitmapWithWaterMark(Bitmap bitmap){
        Paint paint =new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmapCopy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),bitmap.getConfig());
        Bitmap bitmapWaterMark = BitmapFactory.decodeResource(mWeakReference.get().getResources(),
                R.drawable.image_water_mark);
        float aspectRatio = (float) bitmapWaterMark.getWidth()/bitmapWaterMark.getHeight();
        int height = (int) ((bitmap.getWidth()/4)/aspectRatio);
        Bitmap watermarkScaled = Bitmap.createScaledBitmap(bitmapWaterMark,bitmap.getWidth()/4, height,false);
        Canvas canvas =new Canvas(bitmapCopy);
        canvas.drawBitmap(bitmap,0,0,null);
        // watermark goes into the bottom-right corner
        canvas.drawBitmap(watermarkScaled,bitmap.getWidth()-watermarkScaled.getWidth(),bitmap.getHeight()-watermarkScaled.getHeight(),paint);
        return bitmapCopy;
    }
}
