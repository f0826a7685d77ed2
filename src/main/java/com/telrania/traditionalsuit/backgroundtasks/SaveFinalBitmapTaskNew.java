/*
 * Saves the given bitmap as a PNG under a folder named after the app in the shared Pictures
 * location, choosing the storage route by Android version. On Q and later, doInBackground inserts
 * a MediaStore row with a relative path and a random name, streams the bytes in through
 * writePictureToFile, and returns the content Uri as a string. On older versions, saveImage writes
 * a timestamp-named file into the public Pictures folder, registers its path with
 * insertImageIntoGallery, and returns the file path. The progress dialog is built in the
 * constructor and shown in onPreExecute unless the task was cancelled. It is dismissed either by a
 * failing route or by onPostExecute, which alone calls the ISavingFinishedListener.
 */
package com.telrania.traditionalsuit.backgroundtasks;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.telrania.traditionalsuit.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

public class SaveFinalBitmapTaskNew extends AsyncTask<Bitmap, Void, String> {

    private final WeakReference<Context> mWeakReference;
    /**
     * Created once in the constructor rather than in onPreExecute, so every dismiss call in this
     * class acts on the same dialog instance.
     */
    private final ProgressDialog mProgressDialog;
    private final ISavingFinishedListener mISavingFinishedListener;
    /**
     * Strong Context reference alongside the weak one: the Q route and writePictureToFile use this
     * field, while saveImage, insertImageIntoGallery and the watermark use mWeakReference.
     */
    private Context context;

    public SaveFinalBitmapTaskNew(Context context, ISavingFinishedListener iSavingFinishedListener) {
        this.context = context;
        mWeakReference = new WeakReference<>(context);
        mISavingFinishedListener = iSavingFinishedListener;
        mProgressDialog = new ProgressDialog(mWeakReference.get());
        mProgressDialog.setMessage("Saving image...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isCancelled())
            mProgressDialog.show();

    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {

        // A task cancelled before its work starts returns null without writing anything.
        if (isCancelled())
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With RELATIVE_PATH set, the target location is handed to the MediaStore instead of
            // being created as a File here.
            String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + context
                    .getResources().getString(R.string.app_name);

            final String fileName = generateName();
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

            // Only bitmaps[0] is saved, and it is fully encoded into a byte array before storage
            // is touched.
            Bitmap btm = bitmaps[0];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            btm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] compressed = outputStream.toByteArray();
            try {
                // On this route the result is a content Uri string, not a file path, so listeners
                // receive a different kind of value than on older versions.
                return writePictureToFile(contentValues, compressed).toString();
            } catch (IOException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
                return null;
            }
        } else {
            // Before Q the result is an absolute file path, or null after the dialog has already
            // been dismissed.
            return saveImage(bitmaps[0]);

        }

    }

    /**
     * Same layout as in SaveFinalBitmapTask, but the watermark spans a third of the source width.
     * A 900-px-wide image with a 400x100 watermark gets a 300x75 mark drawn at x 600 and y height
     * minus 75.
     */
    public Bitmap getBitmapWithWaterMark(Bitmap bitmap) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmapCopy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap bitmapWaterMark = BitmapFactory.decodeResource(mWeakReference.get().getResources(),
                R.drawable.image_water_mark);
        float aspectRatio = (float) bitmapWaterMark.getWidth() / bitmapWaterMark.getHeight();
        int height = (int) ((bitmap.getWidth() / 3) / aspectRatio);
        Bitmap watermarkScaled = Bitmap.createScaledBitmap(bitmapWaterMark, bitmap.getWidth() / 3, height, false);
        Canvas canvas = new Canvas(bitmapCopy);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(watermarkScaled, bitmap.getWidth() - watermarkScaled.getWidth(), bitmap.getHeight() - watermarkScaled.getHeight(), paint);
        return bitmapCopy;
    }

    private String saveImage(Bitmap bitmap) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                mWeakReference.get().getResources().getString(R.string.app_name));
        // mkdir creates only the app folder itself, so the task returns null if the Pictures
        // directory is missing.
        if (!(file.exists() ? true : file.mkdir())) {
            mProgressDialog.dismiss();
            return null;
        } else {

            Date date = new Date();
            File filePath = new File(file.getAbsolutePath() + File.separator +
                    new Timestamp(date.getTime()).toString() + ".png");
            try {
                // createNewFile returns false when a file with the same timestamp name already
                // exists, and that case counts as a failure rather than an overwrite.
                if (filePath.createNewFile()) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
                        fileOutputStream.write(outputStream.toByteArray());
                    }
                    // The file is registered only after its bytes are written and the stream is
                    // closed.
                    insertImageIntoGallery(filePath.getAbsolutePath());
                    return filePath.getAbsolutePath();
                } else {
                    mProgressDialog.dismiss();
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
                return null;
            }

        }
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        // A null result or a cancelled task skips both dismissal and the listener. Both saving
        // routes dismiss on their own failures.
        if ((path != null) && (!isCancelled())) {
            // Any exception from dismiss is caught and printed, and the listener is still called
            // afterwards.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mISavingFinishedListener != null)
                mISavingFinishedListener.onSavingFinished(path);
        }
    }

    /**
     * Completion callback, also used by SaveFinalBitmapTask; it receives a file path or, on Q and
     * later, a content Uri string.
     */
    public interface ISavingFinishedListener {
        void onSavingFinished(String path);
    }

    /**
     * A random UUID gives a fresh display name on each call; as a protected method, a subclass can
     * override it.
     */
    protected String generateName() {
        return UUID.randomUUID().toString() + ".png";
    }

    /**
     * Inserts the MediaStore row first, then writes the bytes to the Uri it returns. A null Uri or
     * null output stream becomes an IOException. The null-stream case is thrown inside the try, so
     * it also reaches the catch that deletes the row before rethrowing.
     */
    private Uri writePictureToFile(ContentValues contentValues, byte[] pictureData) throws IOException {
        ContentResolver contentResolver = context.getContentResolver();
        Uri pictureUri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        if (pictureUri == null) {
            throw new IOException("Failed to create new MediaStore record.");
        }

        try (OutputStream os = contentResolver.openOutputStream(pictureUri)) {
            if (os == null) {
                throw new IOException("Failed to get output stream.");
            }
            os.write(pictureData);
        } catch (IOException e) {
            // Don't leave an orphan entry in the MediaStore
            contentResolver.delete(pictureUri, null, null);
            throw e;
        }

        return pictureUri;
    }

    /**
     * Registers an already written file by its path in the DATA column, with the current time as
     * DATE_TAKEN; the Uri returned by insert is not checked.
     */
    private void insertImageIntoGallery(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATA, path);
        mWeakReference.get().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
