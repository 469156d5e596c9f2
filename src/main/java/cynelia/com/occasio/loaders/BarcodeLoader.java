package cynelia.com.occasio.loaders;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Barcode drawing; holds the encodings that barcodes are drawn in.
 */
public final class BarcodeLoader {
    private BarcodeLoader() {
    }

    /**
     * The data drawn as a barcode in the given encoding, in colour on a transparent ground, at
     * the width and height it is shown at (at least one pixel a module).
     */
    public static Bitmap encode(String data, BarcodeEncoding encoding, int color, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(data, toZxing(encoding), width, height);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? color : 0;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private static BarcodeFormat toZxing(BarcodeEncoding encoding) {
        switch (encoding) {
            case Aztec: return BarcodeFormat.AZTEC;
            case Code128: return BarcodeFormat.CODE_128;
            case Code39: return BarcodeFormat.CODE_39;
            default: return BarcodeFormat.QR_CODE;
        }
    }

    public enum BarcodeEncoding {
        QR,
        Aztec,
        Code128,
        Code39
    }
}
