/*
 * Holds the bit matrix that was searched together with the corner-point arrays found in it, as
 * produced by PatternDetector.detect.
 */
package barcode.finder;

import com.google.zxing.ResultPoint;

import java.util.List;

import com.google.zxing.common.BitMatrix;

public final class DetectorResult{

  private final BitMatrix bitMatrix;
  private final List<ResultPoint[]> points;

  public DetectorResult(BitMatrix bitMatrix, List<ResultPoint[]> points){
    this.bitMatrix = bitMatrix;
    this.points = points;
  }

  public BitMatrix getBitMatrix(){
    return bitMatrix;
  }

  public List<ResultPoint[]> getPoints(){
    return points;
  }
}
