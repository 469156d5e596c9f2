package cynelia.com.occasio.loaders;

/**
 * Barcode drawing; holds the encodings that barcodes are drawn in.
 */
public final class BarcodeLoader {
    private BarcodeLoader() {
    }

    public enum BarcodeEncoding {
        QR,
        Aztec,
        Code128,
        Code39
    }
}
