// Replacement for the maker's SDK bitmap helper: writes a bitmap to a file as a JPEG.
package app.graphics.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
    /**
     * True when written; false when there is no bitmap or it could not be written.
     */
    public static boolean saveToFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
