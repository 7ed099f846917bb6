package nl.taltanor.RoomEasy.Utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for photos taken with the camera.
 */
public class BitmapUtils {

    /**
     * Returns a new bitmap turned clockwise by the given degrees (the EXIF orientation of a
     * photo), so it shows upright.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
