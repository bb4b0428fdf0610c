/*
 * Decodes images from streams or files, rotates them and re-encodes them as PNG or JPEG byte
 * arrays. Stream input goes through decodeStreamRotated, which decodes and then hands off to
 * rotateBitmap; decodeScaled then resizes the result so its longer side matches the requested
 * size, and compressBitmap encodes it. File input instead takes its rotation from the image's EXIF
 * orientation via getExifRotation. Failures in decoding, EXIF reading and encoding are logged
 * rather than thrown, so callers get null or a rotation of 0 instead of an exception.
 */
package de.weldetia.stashcat.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public abstract class BitmapUtils {

    /**
     * Log tag taken from the simple class name.
     */
    private static String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Converts a Bitmap to byte array
     *
     * @param bitmap     bitmap to compress
     * @param quality    quality
     * @param compressPng set true if png else jpg
     * @return byte array
     */
    private static byte[] compressBitmap(Bitmap bitmap, int quality, boolean compressPng) {
        // Stays null if compression throws, so callers must be ready for a null result.
        byte[] byteArray = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Android ignores the quality value for PNG because that format is lossless; for JPEG
            // it ranges from 0 to 100.
            bitmap.compress(compressPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, bos);
            StashLogger.info(TAG, "CompressFormat: %s", compressPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
            byteArray = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        }
        return byteArray;
    }

    /**
     * Scales a stream to a byte array
     *
     * @param is        InputStream
     * @param newHeight target size of the longer side
     * @param rotation  imgRotation Rotation
     * @param compressPng if the compressed byte array is a png or jpg
     * @return byte array
     */
    public static byte[] decodeScaled(final InputStream is, int newHeight, int rotation, boolean compressPng) {
        byte[] byteArray = null;
        // A null here means the stream could not be decoded, and the method then returns null
        // without scaling.
        Bitmap rotatedBitmap = decodeStreamRotated(is, rotation);
        if (rotatedBitmap != null) {
            int srcWidth = rotatedBitmap.getWidth();
            int srcHeight = rotatedBitmap.getHeight();

            int destWidth = -1;
            int destHeight = -1;
            // The longer side becomes newHeight and the shorter side keeps the aspect ratio,
            // truncated to int. Example: a 4000x3000 landscape image with newHeight 1024 gives
            // ratio 0.75 and so 1024x768; a 3000x4000 portrait image gives 768x1024.
            if (srcHeight > srcWidth) { // portrait
                float ratio = srcWidth / (float) srcHeight;
                destHeight = newHeight;
                destWidth = (int) (newHeight * ratio);
            } else if (srcWidth > srcHeight) { // landscape
                float ratio = srcHeight / (float) srcWidth;
                destWidth = newHeight;
                destHeight = (int) (newHeight * ratio);
            } else if (srcHeight == srcWidth) { //square
                destHeight = newHeight;
                destWidth = newHeight;
            }

            // Filtering is off, so scaling samples pixels without smoothing.
            Bitmap compressedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, destWidth, destHeight, false);

            // Scaled images are always encoded at quality 90.
            byteArray = compressBitmap(compressedBitmap, 90, compressPng);
        }
        return byteArray;
    }

    public static byte[] streamToPng(final InputStream is, int rotation) {
        Bitmap bitmap = decodeStreamRotated(is, rotation);
        // Quality 0 has no effect here because PNG encoding ignores it.
        byte[] byteArray = compressBitmap(bitmap, 0, true);
        return byteArray;
    }

    public static Bitmap decodeFileRotated(final File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // Rotation comes from the file's EXIF orientation tag, so files without one keep their
        // decoded orientation.
        bitmap = rotateByExif(bitmap, file);
        return bitmap;
    }

    public static Bitmap decodeStreamRotated(final InputStream is, int rotation) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        }
        // Runs even when decoding failed, because rotateBitmap returns a null bitmap unchanged.
        bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
        return bitmap;
    }

    public static Bitmap rotateByExif(Bitmap bitmap, File file) {
        String path = file.getPath();
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        }
        // getExifRotation opens its own ExifInterface from the path and returns 0 when the file
        // cannot be read.
        return rotateBitmap(bitmap, getExifRotation(file.toString()));
    }

    /**
     * Rotates by imgRotation degrees into a new bitmap and recycles the input, so after a nonzero
     * rotation the caller may use only the returned bitmap. A rotation of 0 or a null bitmap
     * returns the input as is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int imgRotation) {
        if (imgRotation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(imgRotation);
            Bitmap bmpRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return bmpRotated;
        } else {
            return bitmap;
        }
    }

    /**
     * Get the orientation of an image
     *
     * @param path Absolute path to the image
     * @return Image Rotation
     */
    public static int getExifRotation(final String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three pure rotation orientations map to degrees; normal, undefined and
            // mirrored orientations, and any read error, leave the rotation at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        }
        return rotation;
    }
}
