package datamatrix;

import aa.c_2;
import aa.e_2;
import aa.i_2;
import aa.j_2;
import aa.l_2;
import aa.m_2;
import aa.n_2;

import ea.b_2;
import ea.g_2;

import ia.d_2;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Data Matrix codes in an image.
 *
 */
public final class DataMatrixReader implements j_2
{

    private static final n_2[] NO_POINTS = new n_2[0];

    private final d_2 decoder = new d_2();

    /**
     * Locates and decodes a Data Matrix code in an image.
     */
    @Override
    public l_2 b(c_2 image, Map<e_2, ?> hints) throws i_2
    {

        ea.e_2 decoderResult;
        n_2[] points;
        // Only the presence of the PURE_BARCODE key counts, not its value. It skips detection, so
        // such results carry no points.
        if ((hints != null) && hints.containsKey(e_2.PURE_BARCODE)) {
            b_2 bits = extractPureBits(image.a());
            decoderResult = decoder.b(bits);
            points = NO_POINTS;
        } else {
            final ja.a_2 detector = new ja.a_2(image.a());
            final g_2 detectorResult = detector.c();
            decoderResult = decoder.b(detectorResult.a());
            points = detectorResult.b();
        }

        final l_2 result = new l_2(decoderResult.h(), decoderResult.e(), points, aa.a_2.DATA_MATRIX);

        // Byte segments and the level are attached only when the decoder produced them.
        final List<byte[]> byteSegments = decoderResult.a();
        if (byteSegments != null) {
            result.h(m_2.BYTE_SEGMENTS, byteSegments);
        }
        final String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.h(m_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void a()
    {
        // do nothing
    }

    /**
     * Reads the code from a "pure" image: a monochrome image holding only an
     * unrotated, unskewed code with some white border around it.
     */
    private static b_2 extractPureBits(b_2 image) throws i_2
    {
        int[] leftTopBlack = image.n();
        int[] rightBottomBlack = image.i();
        if ((leftTopBlack == null) || (rightBottomBlack == null)) {
            throw i_2.a();
        }

        // The module size is the length of the run along the top row, starting at the top-left
        // pixel.
        int moduleSize = findModuleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];

        // Integer division truncates. For example, left 10, right 49 and moduleSize 4 give 40 / 4
        // = 10 modules.
        int matrixWidth = (right - left + 1) / moduleSize;
        int matrixHeight = (bottom - top + 1) / moduleSize;
        if ((matrixWidth <= 0) || (matrixHeight <= 0)) {
            throw i_2.a();
        }

        // Push in the "border" by half the module width so that we start
        // sampling in the middle of the module.
        int nudge = (moduleSize >> 1);
        // With moduleSize 4, nudge is 2, so each module is sampled once, two pixels into it on
        // each axis.
        top += nudge;
        left += nudge;

        // Now just read off the bits
        b_2 bits = new b_2(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + (y * moduleSize);
            for (int x = 0; x < matrixWidth; x++) {
                if (image.f(left + (x * moduleSize), iOffset)) {
                    bits.q(x, y);
                }
            }
        }
        return bits;
    }

    private static int findModuleSize(int[] leftTopBlack, b_2 image) throws i_2
    {
        int width = image.o();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        // The loop walks right while f holds. Reaching the image width means the run never ended,
        // so reading stops with an error.
        while ((x < width) && image.f(x, y)) {
            x++;
        }
        if (x == width) {
            throw i_2.a();
        }

        int moduleSize = x - leftTopBlack[0];
        // Zero means the starting pixel itself failed f.
        if (moduleSize == 0) {
            throw i_2.a();
        }
        return moduleSize;
    }

}
