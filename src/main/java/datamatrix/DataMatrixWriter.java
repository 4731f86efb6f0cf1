package datamatrix;

import b9.e_2;
import b9.i_2;
import b9.j_2;
import b9.k_2;
import b9.l_2;

import java.util.Map;

import v8.c_2;
import v8.g_2;

import y8.b_2;

/**
 * This object renders a Data Matrix code as a {@link b_2}.
 */
public final class DataMatrixWriter implements g_2 {

    /**
     * Scales by the largest whole factor that fits and centers the result. For example, a 10x10
     * symbol asked at 35x30 gets multiple 3, left padding 2 and top padding 0.
     */
    private static b_2 b(h9.b_2 matrix, int matrixWidth, int matrixHeight) {
        int inputWidth = matrix.e();
        int inputHeight = matrix.d();
        int outputWidth = Math.max(matrixWidth, inputWidth);
        int outputHeight = Math.max(matrixHeight, inputHeight);

        int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);

        int leftPadding = (outputWidth - inputWidth * multiple) / 2;
        int topPadding = (outputHeight - inputHeight * multiple) / 2;

        b_2 output;

        // If either requested side is below the symbol size, the output is the bare symbol with no
        // padding. The multiple is then 1, because that side's ratio is 1. A 0x0 request lands
        // here.
        if (matrixHeight < inputHeight || matrixWidth < inputWidth) {
            output = new b_2(inputWidth, inputHeight);
            leftPadding = 0;
            topPadding = 0;
        } else {
            output = new b_2(matrixWidth, matrixHeight);
        }
        output.c();

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (matrix.b(inputX, inputY) == 1) {
                    output.k(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    /**
     * Each data region of d by e modules gets an alternating row above it, a solid column left, an
     * alternating column right and a solid row below. symbolShape.j() and i() include these
     * borders.
     */
    private static b_2 c(
            e_2 encodedData,
            k_2 symbolShape,
            int matrixWidth,
            int matrixHeight) {
        int symbolWidth = symbolShape.h();
        int symbolHeight = symbolShape.g();
        h9.b_2 matrix = new h9.b_2(symbolShape.j(), symbolShape.i());

        // matrixY and matrixX advance apart from the symbol indices because border rows and
        // columns are inserted between regions.
        for (int symbolY = 0, matrixY = 0; symbolY < symbolHeight; symbolY++) {
            // Fill the top edge with alternate pattern
            if (symbolY % symbolShape.e == 0) {
                for (int matrixX = 0, symbolX = 0;
                     symbolX < symbolShape.j();
                     symbolX++, matrixX++) {
                    // The top border is set at even columns.
                    matrix.g(matrixX, matrixY, (symbolX % 2) == 0);
                }
                matrixY++;
            }
            for (int symbolX = 0, matrixX = 0; symbolX < symbolWidth; symbolX++) {
                // Fill the left edge with full black
                if (symbolX % symbolShape.d == 0) {
                    matrix.g(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.g(matrixX, matrixY, encodedData.e(symbolX, symbolY));
                matrixX++;
                // Fill the right edge with alternate pattern
                if (symbolX % symbolShape.d == symbolShape.d - 1) {
                    // The right border is set on even symbol rows.
                    matrix.g(matrixX, matrixY, (symbolY % 2) == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // Fill the bottom edge with full black
            if (symbolY % symbolShape.e == symbolShape.e - 1) {
                for (int matrixX = 0, symbolX = 0; symbolX < symbolShape.j(); symbolX++, matrixX++) {
                    matrix.g(matrixX, matrixY, true);
                }
                matrixY++;
            }
        }
        return b(matrix, matrixWidth, matrixHeight);
    }

    @Override
    public b_2 a(String contents,
                                   v8.a_2 format,
                                   int matrixWidth,
                                   int matrixHeight,
                                   Map<c_2,?> hints) {

        // Empty contents and negative sizes are rejected. A zero width or height yields the symbol
        // at its natural size.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != v8.a_2.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        if (matrixWidth < 0 || matrixHeight < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " +
                    matrixWidth + 'x' + matrixHeight);
        }

        // Without hints the shape is FORCE_NONE and no size limits apply.
        l_2 shape = l_2.FORCE_NONE;
        v8.b_2 minSize = null;
        v8.b_2 maxSize = null;

        if (hints != null) {
            l_2 requestedShape = (l_2) hints.get(c_2.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }

            minSize = (v8.b_2) hints.get(c_2.MIN_SIZE);
            if (minSize == null) {
                minSize = null;
            }

            maxSize = (v8.b_2) hints.get(c_2.MAX_SIZE);
            if (maxSize == null) {
                maxSize = null;
            }
        }

        // The symbol size is chosen from the length of the high-level encoding, so that encoding
        // must run first. Every later step depends on the chosen shape.
        String highLevel = j_2.b(contents, shape, minSize, maxSize);
        k_2 symbolShape = k_2.l(highLevel.length(), shape, minSize, maxSize, true);
        String encodedText = i_2.c(highLevel, symbolShape);
        e_2 encodedData = new e_2(encodedText,
                symbolShape.h(),
                symbolShape.g());
        encodedData.h();

        return c(encodedData, symbolShape, matrixWidth, matrixHeight);
    }
}
