/*
 * Checks this package's DataMatrixWriter against ZXing's: the same matrix at a requested size, the
 * bare symbol at size 0, integer scaling with centring padding, the shape hint and rejected
 * arguments.
 */
package datamatrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Collections;

import org.junit.Test;

public class DataMatrixWriterTest {
    private final DataMatrixWriter writer = new DataMatrixWriter();

    @Test
    public void encodesAsZxingDoesScaledAndCentred() {
        BitMatrix ours = writer.encode("Hello PackLab", BarcodeFormat.DATA_MATRIX, 35, 30);
        BitMatrix theirs = new com.google.zxing.datamatrix.DataMatrixWriter().encode("Hello PackLab", BarcodeFormat.DATA_MATRIX, 35, 30);
        assertEquals(theirs, ours);
        // A size of 0 by 0 returns the symbol unscaled; this text gives a 26 by 12 rectangle.
        BitMatrix bare = writer.encode("Hello PackLab", BarcodeFormat.DATA_MATRIX, 0, 0);
        assertEquals(26, bare.getWidth());
        assertEquals(12, bare.getHeight());
    }

    @Test
    public void aTenByTenSymbolAt35x30IsTripledWithLeftPaddingTwo() {
        BitMatrix symbol = writer.encode("A", BarcodeFormat.DATA_MATRIX, 0, 0);
        assertEquals(10, symbol.getWidth());
        // For the 10 by 10 symbol the scale factor is min(35/10, 30/10) = 3, giving 30 columns.
        // The 5 columns left over give a left padding of 5/2 = 2, so scaled column 2 is symbol
        // column 0, each symbol row spans three rows (y / 3), and column 1 stays blank.
        BitMatrix scaled = writer.encode("A", BarcodeFormat.DATA_MATRIX, 35, 30);
        assertEquals(35, scaled.getWidth());
        for (int y = 0; y < 30; y++) {
            assertEquals(symbol.get(0, y / 3), scaled.get(2, y));
            assertEquals(false, scaled.get(1, y));
        }
    }

    @Test
    public void theShapeHintIsHonoured() {
        BitMatrix square = writer.encode("Hello PackLab", BarcodeFormat.DATA_MATRIX, 0, 0,
                Collections.singletonMap(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE));
        assertEquals(square.getWidth(), square.getHeight());
    }

    @Test
    public void badRequestsAreRefused() {
        // Empty contents, any format other than DATA_MATRIX and a negative width are each
        // rejected.
        assertThrows(IllegalArgumentException.class, () -> writer.encode("", BarcodeFormat.DATA_MATRIX, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("x", BarcodeFormat.QR_CODE, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("x", BarcodeFormat.DATA_MATRIX, -1, 10));
    }
}
