package com.nortetix.oa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for photos and recordings, and the bitmap scaling used for display and upload.
 */
public class FileUtil {
    private static final String APP_DIR = "NorteTixOA";
    // Photos are decoded at about this many pixels a side and re-encoded before upload.
    private static final int UPLOAD_MAX_SIDE = 1280;
    private static final int UPLOAD_JPEG_QUALITY = 80;
    // Bitmaps shown in the zoomable viewer stay within the usual texture size limit.
    private static final int DISPLAY_MAX_SIDE = 2048;

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean isSDCardOK() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * A new empty .jpg under the external pictures directory, for the camera to write to; null
     * when the directory cannot be made.
     */
    public static File createImageFile() throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), APP_DIR);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists, which would wrongly count as a failure.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // createTempFile puts random digits between the prefix and the suffix, so two photos taken
        // in the same second still get different names.
        return File.createTempFile("JPEG_" + timeStamp() + "_", ".jpg", dir);
    }

    /**
     * A new empty .jpg in the app's own storage, open to other apps so the camera can write it;
     * null when the directory cannot be made.
     */
    public static File createInternalImageFile(Context context) throws IOException {
        File dir = new File(context.getFilesDir(), "images");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Other apps can open the file only if they can pass through every folder on its path, so
        // both folders are made searchable for all.
        context.getFilesDir().setExecutable(true, false);
        dir.setExecutable(true, false);
        File file = File.createTempFile("JPEG_" + timeStamp() + "_", ".jpg", dir);
        // The camera app writes into this file by its path, so the file itself must be readable
        // and writable by everyone.
        file.setReadable(true, false);
        file.setWritable(true, false);
        return file;
    }

    /**
     * A new empty .3gp file for MediaRecorder, in the app's external files when storage is
     * mounted, otherwise in its internal files.
     */
    public static File createAudioFile(Context context) throws IOException {
        // getExternalFilesDir can return null even when storage is mounted; that case and
        // unmounted storage both fall back to internal files.
        File dir = isSDCardOK() ? context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) : null;
        if (dir == null) {
            dir = new File(context.getFilesDir(), "audio");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return File.createTempFile("AUDIO_" + timeStamp() + "_", ".3gp", dir);
    }

    /**
     * Re-encodes the photo at path as a JPEG decoded at about UPLOAD_MAX_SIDE a side (see
     * getScaledBitmap), over the same file; anything that cannot be decoded is left as it is.
     */
    public static void codec(String path) {
        // Example: for a 4000x3000 photo, a sample size of 2 gives 2000x1500 and a sample size of
        // 4 gives 1000x750, so the photo is re-encoded at 2000x1500.
        Bitmap bitmap = getScaledBitmap(path, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
        if (bitmap == null) {
            return;
        }
        // The bitmap is fully decoded before this stream truncates the original file.
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_JPEG_QUALITY, out);
        } catch (IOException e) {
            // The photo is sent as it is.
        }
    }

    /**
     * The bitmap scaled down so its longer side fits DISPLAY_MAX_SIDE; smaller bitmaps are
     * returned as they are.
     */
    public static Bitmap scaledownBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return fitWithin(bitmap, DISPLAY_MAX_SIDE);
    }

    /**
     * Decodes the image file at about width x height; see getScaledBitmap.
     */
    public static Bitmap scaledownBitmap(int width, int height, String path) {
        return getScaledBitmap(path, width, height);
    }

    /**
     * Decodes the image file subsampled by the largest power of two that keeps it at least
     * width x height; null when the file is missing or not an image.
     */
    public static Bitmap getScaledBitmap(String path, int width, int height) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A non-positive target, or a file whose bounds could not be read, keeps sampleSize at 1.
        // The full decode below then returns null for a file that is not an image.
        if (width > 0 && height > 0 && options.outWidth > 0 && options.outHeight > 0) {
            // Both sides must stay at or above the target. For 4000x3000 against 1280x1280:
            // halving once gives 2000x1500, which passes; halving again gives 1000x750, which
            // fails, so sampleSize ends at 2.
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        // This flag has to be reset here; left true, the second decode would again fill in only
        // the bounds and return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Deletes the file at path; false when there was nothing to delete.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // The isFile check makes a directory path return false instead of being deleted.
        return file.isFile() && file.delete();
    }

    private static Bitmap fitWithin(Bitmap bitmap, int maxSide) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSide) {
            return bitmap;
        }
        // Example: 4096x3072 with a limit of 2048 gives a scale of 0.5 and a 2048x1536 result.
        // Math.max(1, ...) keeps a very thin side at least 1 px after rounding.
        float scale = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
