package barcode.finder;

import com.google.zxing.ResultPoint;

import java.util.List;

import ea.b_2;

/**
 * Pairs each candidate's point array with the matrix it was found in, possibly a clone.
 */
public final class DetectorResult{

  private final b_2 bitMatrix;
  private final List<ResultPoint[]> points;

  public DetectorResult(b_2 bitMatrix, List<ResultPoint[]> points){
    this.bitMatrix = bitMatrix;
    this.points = points;
  }

  public b_2 getBitMatrix(){
    return bitMatrix;
  }

  public List<ResultPoint[]> getPoints(){
    return points;
  }
}
