// Replacement for the maker's SDK blur: a box blur, horizontal then vertical, over the pixels.
package base.common.helper.util;

import android.graphics.Bitmap;

public class BlurUtils {
    /**
     * Returns a new bitmap of the same size; the input stays as it was.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] pass = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        boxPass(pixels, pass, width, height, 1, width, radius);
        boxPass(pass, pixels, height, width, width, 1, radius);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Along each line, every pixel becomes the average of those within radius of it, the window
     * cut off at the line's ends. step is the distance between pixels of a line, lineStep between
     * the starts of lines.
     */
    private static void boxPass(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int color = in[start + j * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                }
                int n = to - from + 1;
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
