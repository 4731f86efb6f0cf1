/*
 * Encodes a string as a Data Matrix symbol and returns it as a BitMatrix. encode checks the input
 * and reads the shape and size hints, then runs high-level encoding, picks a symbol size, adds
 * ECC200 error correction and places the codewords into the data area. encodeLowLevel surrounds
 * each data region with its solid and alternating border lines in a ByteMatrix, and
 * convertByteMatrixToBitMatrix scales that by a whole-number factor and centers it in the
 * requested size.
 */
package datamatrix;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.common.BitMatrix;

/**
 * This object renders a Data Matrix code as a {@link BitMatrix}.
 */
public final class DataMatrixWriter implements Writer {

    /**
     * Each set module becomes a multiple-by-multiple block. For a 12x12 symbol in a requested
     * 100x50: output 100x50, multiple = min(8, 4) = 4, leftPadding = (100 - 48) / 2 = 26,
     * topPadding = (50 - 48) / 2 = 1.
     */
    private static BitMatrix convertByteMatrixToBitMatrix(com.google.zxing.qrcode.encoder.ByteMatrix matrix, int matrixWidth, int matrixHeight) {
        int inputWidth = matrix.getWidth();
        int inputHeight = matrix.getHeight();
        int outputWidth = Math.max(matrixWidth, inputWidth);
        int outputHeight = Math.max(matrixHeight, inputHeight);

        // Integer division keeps every module a whole number of pixels; the leftover space is
        // split evenly as padding.
        int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);

        int leftPadding = (outputWidth - inputWidth * multiple) / 2;
        int topPadding = (outputHeight - inputHeight * multiple) / 2;

        BitMatrix output;

        // If either requested side is smaller than the symbol, multiple is 1 and the output is the
        // bare symbol size. The padding is reset because the other axis could still have computed
        // a nonzero offset that would not fit.
        if (matrixHeight < inputHeight || matrixWidth < inputWidth) {
            output = new BitMatrix(inputWidth, inputHeight);
            leftPadding = 0;
            topPadding = 0;
        } else {
            output = new BitMatrix(matrixWidth, matrixHeight);
        }
        output.clear();

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (matrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    /**
     * Each data region of matrixWidth by matrixHeight modules gets an alternating row above it, a
     * solid column left, an alternating column right and a solid row below. getSymbolWidth() and
     * getSymbolHeight() include these borders.
     */
    private static BitMatrix encodeLowLevel(
            DefaultPlacement encodedData,
            SymbolInfo symbolShape,
            int matrixWidth,
            int matrixHeight) {
        // These sizes cover only the data modules; the ByteMatrix is allocated at the full symbol
        // size including borders.
        int symbolWidth = symbolShape.getSymbolDataWidth();
        int symbolHeight = symbolShape.getSymbolDataHeight();
        com.google.zxing.qrcode.encoder.ByteMatrix matrix = new com.google.zxing.qrcode.encoder.ByteMatrix(symbolShape.getSymbolWidth(), symbolShape.getSymbolHeight());

        // symbolY walks data rows, while matrixY walks output rows and advances once more for each
        // border row. With one region of 10 data rows: alternating row at 0, data rows at 1 to 10,
        // solid row at 11.
        for (int symbolY = 0, matrixY = 0; symbolY < symbolHeight; symbolY++) {
            // Fill the top edge with alternate pattern
            if (symbolY % symbolShape.matrixHeight == 0) {
                for (int matrixX = 0, symbolX = 0;
                     symbolX < symbolShape.getSymbolWidth();
                     symbolX++, matrixX++) {
                    // Even columns are dark, giving the alternating pattern that begins dark at
                    // the left.
                    matrix.set(matrixX, matrixY, (symbolX % 2) == 0);
                }
                matrixY++;
            }
            for (int symbolX = 0, matrixX = 0; symbolX < symbolWidth; symbolX++) {
                // Fill the left edge with full black
                if (symbolX % symbolShape.matrixWidth == 0) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.set(matrixX, matrixY, encodedData.getBit(symbolX, symbolY));
                matrixX++;
                // Fill the right edge with alternate pattern
                if (symbolX % symbolShape.matrixWidth == symbolShape.matrixWidth - 1) {
                    // The right column's pattern follows the data row's parity, so it alternates
                    // down the symbol.
                    matrix.set(matrixX, matrixY, (symbolY % 2) == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // Fill the bottom edge with full black
            if (symbolY % symbolShape.matrixHeight == symbolShape.matrixHeight - 1) {
                for (int matrixX = 0, symbolX = 0; symbolX < symbolShape.getSymbolWidth(); symbolX++, matrixX++) {
                    matrix.set(matrixX, matrixY, true);
                }
                matrixY++;
            }
        }
        return convertByteMatrixToBitMatrix(matrix, matrixWidth, matrixHeight);
    }

    @Override
    public BitMatrix encode(String contents, com.google.zxing.BarcodeFormat format, int matrixWidth, int matrixHeight) {
        return encode(contents, format, matrixWidth, matrixHeight, null);
    }

    @Override
    public BitMatrix encode(String contents,
                                   com.google.zxing.BarcodeFormat format,
                                   int matrixWidth,
                                   int matrixHeight,
                                   Map<EncodeHintType,?> hints) {

        // Empty input is rejected up front. Zero sizes are allowed and fall into the unscaled case
        // in convertByteMatrixToBitMatrix.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != com.google.zxing.BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        if (matrixWidth < 0 || matrixHeight < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " +
                    matrixWidth + 'x' + matrixHeight);
        }

        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        com.google.zxing.Dimension minSize = null;
        com.google.zxing.Dimension maxSize = null;

        if (hints != null) {
            // A hint value that is not a SymbolShapeHint makes this cast throw ClassCastException.
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }

            minSize = (com.google.zxing.Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (minSize == null) {
                minSize = null;
            }

            maxSize = (com.google.zxing.Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (maxSize == null) {
                maxSize = null;
            }
        }

        String highLevel = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);
        // The symbol is chosen from the number of high-level codewords within the shape and size
        // limits; with the final true, no fitting symbol throws instead of returning null.
        SymbolInfo symbolShape = SymbolInfo.lookup(highLevel.length(), shape, minSize, maxSize, true);
        String encodedText = ErrorCorrection.encodeECC200(highLevel, symbolShape);
        DefaultPlacement encodedData = new DefaultPlacement(encodedText,
                symbolShape.getSymbolDataWidth(),
                symbolShape.getSymbolDataHeight());
        // place must run before encodeLowLevel reads bits through getBit.
        encodedData.place();

        return encodeLowLevel(encodedData, symbolShape, matrixWidth, matrixHeight);
    }
}
