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
     * The data drawn as a barcode in the given encoding, one pixel a module, in colour on a
     * transparent ground.
     */
    public static Bitmap encode(String data, BarcodeEncoding encoding, int color) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(data, toZxing(encoding), 0, 0);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? color : 0);
            }
        }
        return bitmap;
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
