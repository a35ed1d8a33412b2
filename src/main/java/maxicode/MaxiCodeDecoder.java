package maxicode;

import reedsolomon.GenericGF;
import reedsolomon.ReedSolomonDecoder;
import reedsolomon.ReedSolomonException;

import zxing.ChecksumException;
import zxing.DecodeHintType;
import zxing.FormatException;

import zxingcommon.BitMatrix;
import zxingcommon.DecoderResult;

import java.util.Map;

/**
 * This implementation encapsulates the MaxiCode decoding process.
 */
public final class MaxiCodeDecoder {

    private final ReedSolomonDecoder reader;

    public MaxiCodeDecoder() {
        reader = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
    }

    /**
     * <p>Decodes a MaxiCode read from a bit matrix.</p>
     *
     * @param matrix the bits of the symbol
     * @param hints decoding hints, not used here
     * @return text and bytes encoded within the MaxiCode
     * @throws ChecksumException if error correction fails
     * @throws FormatException if the mode is not supported
     */
    public DecoderResult decode(BitMatrix matrix, Map<DecodeHintType,?> hints)
            throws ChecksumException, FormatException {

        BitMatrixParser parser = new BitMatrixParser(matrix);

        final byte[] codewords = parser.readCodewords();

        // the primary message is corrected before the mode is read from it
        correctErrors(codewords, 0, 10, 10, 0);

        final int mode = codewords[0] & 0x0F;

        int datalen;

        switch (mode) {
            case 2:
            case 3:
            case 4:
                correctErrors(codewords, 20, 84, 40, 1);
                correctErrors(codewords, 20, 84, 40, 2);
                datalen = 94;
                break;
            case 5:
                correctErrors(codewords, 20, 68, 56, 1);
                correctErrors(codewords, 20, 68, 56, 2);
                datalen = 78;
                break;
            default:
                throw FormatException.getFormatInstance();
        }

        byte[] datawords = new byte[datalen];
        System.arraycopy(codewords, 0, datawords, 0, 10);
        System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

        DecoderResult result = DecodedBitStreamParser.decode(datawords, mode);
        return result;
    }

    private void correctErrors(byte[] codewordBytes,
                               int start,
                               int dataCodewords,
                               int ecCodewords,
                               int mode
    ) throws ChecksumException {

        // in modes 1 and 2 only every other codeword is decoded
        int codewords = dataCodewords + ecCodewords;
        int divisor = mode == 0 ? 1 : 2;
        int[] codewordsInts = new int[codewords / divisor];

        for (int i = 0; i < codewords; i++) {
            if ((mode == 0) || (i % 2 == (mode - 1))) {
                codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
            }
        }
        try {
            reader.decode(codewordsInts, ecCodewords / divisor);
        } catch (ReedSolomonException ex) {
            throw ChecksumException.getChecksumInstance();
        }

        // copy the corrected data codewords back in the same pattern
        for (int i = 0; i < dataCodewords; i++) {
            if ((mode == 0) || (i % 2 == (mode - 1))) {
                codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
            }
        }
    }

}
