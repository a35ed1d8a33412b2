/*
 * Searches a binarized image for stretches of rows whose black and white run widths match one of
 * two fixed patterns, and returns their corner points. detect calls findRows, which calls
 * scanCandidate for each start position. scanCandidate runs scanSide for the first pattern, then
 * for the second starting from the first side's top-end corner. scanSide finds the top and bottom
 * rows of a match through scanRun and scoreRatio. With no hits, the search repeats on a copy
 * rotated 180 degrees.
 */
package barcode.finder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.BitMatrix;

public final class PatternDetector{

	/**
	 * A candidate holds eight points; each side's [top start, top end, bottom start, bottom end]
	 * go to slots 0, 4, 1, 5 for the first pattern and 6, 2, 7, 3 for the second.
	 */
	private static final int[] firstIndexes = {0, 4, 1, 5};
	private static final int[] secondIndexes = {6, 2, 7, 3};
	private static final int[] firstPattern = {8, 1, 1, 1, 1, 1, 1, 3};
	private static final int[] secondPattern = {7, 1, 1, 3, 1, 1, 1, 2, 1};

	private static void scatter(ResultPoint[] patts, ResultPoint[] scanPatts, int[] indexes){
		for(int i = 0; i < indexes.length; i++){
			patts[indexes[i]] = scanPatts[i];
		}
	}

	/**
	 * Without tryHar only the first scan runs, so at most one candidate is returned. With tryHar
	 * the next scan starts at a hit's top-end corner. After a miss, scanning restarts at column 0
	 * five rows below the lowest bottom corner, and a miss right after such a restart ends the
	 * search.
	 */
	private static List<ResultPoint[]> findRows(boolean tryHar, BitMatrix matrix){
		List<ResultPoint[]> result = new ArrayList<>();
		int y = 0;
		while(true){
			int x = 0;
			int skip = 0;
			while(true){
				if(y < matrix.getHeight()){
					ResultPoint[] next = scanCandidate(matrix, y, x);
					if(next[0] == null && next[3] == null){
						if(skip != 0){
							// continue below the lowest point found so far
							for(ResultPoint[] patts : result){
								if(patts[1] != null) y = (int) Math.max(y, patts[1].getY());
								if(patts[3] != null) y = Math.max(y, (int) patts[3].getY());
							}
							y += 5;
							break;
						}
					}
					else{
						result.add(next);
						if(tryHar){
							if(next[2] != null){
								x = (int) next[2].getX();
								y = (int) next[2].getY();
							}
							else{
								x = (int) next[4].getX();
								y = (int) next[4].getY();
							}
							skip = 1;
							continue;
						}
					}
				}
				return (List) result;
			}
		}
	}

	public static DetectorResult detect(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean tryHar) throws NotFoundException{
		BitMatrix matrix = image.getBlackMatrix();
		List<ResultPoint[]> points = findRows(tryHar, matrix);
		if(points.isEmpty()){
			// rotate180() runs on a clone, not on the image's matrix; the result carries the matrix the
			// points came from.
			matrix = matrix.clone();
			matrix.rotate180();
			points = findRows(tryHar, matrix);
		}
		return new DetectorResult(matrix, points);
	}

	/**
	 * Returns the [start, end] columns of the first window on row y that matches pattern, or null;
	 * end is the pixel after the last run, or the row's last pixel. runs is a reused buffer, and
	 * with value false runs[0] counts black pixels.
	 */
	private static int[] scanRun(BitMatrix matrix, int x, int y, int x2, boolean value, int[] pattern, int[] runs){
		Arrays.fill(runs, 0, runs.length, 0);
		int cnt = 0;
		while(matrix.get(x, y) && x > 0 && cnt++ < 3) x--;
		int len = pattern.length;
		int pos = 0, start = x;
		for(; x < x2; x++){
			if(matrix.get(x, y) != value){
				runs[pos]++;
				continue;
			}
			// On a colour change after the last run the window is scored; a failing window drops
			// its oldest black and white pair so that it still starts on black.
			if(pos == len - 1){
				if(scoreRatio(runs, pattern, 0.80f) < 0.42f) return new int[]{start, x};
				// drop the first two runs and keep matching
				start += runs[0] + runs[1];
				System.arraycopy(runs, 2, runs, 0, len - 2);
				runs[len - 2] = 0;
				runs[len - 1] = 0;
				pos--;
			}
			else{
				pos++;
			}
			runs[pos] = 1;
			value = !value;
		}
		if(pos == len - 1){
			if(scoreRatio(runs, pattern, 0.80f) < 0.42f) return new int[]{start, x - 1};
		}
		return null;
	}

	private static ResultPoint[] scanSide(BitMatrix matri, int h, int w, int y, int x, int[] params){
		ResultPoint[] ret = new ResultPoint[4];
		int[] run = new int[params.length];
		boolean find = false;
		while(y < h){
			int[] r = scanRun(matri, x, y, w, false, params, run);
			if(r != null){
				find = true;
				// walk up to the first row that still matches
				while(y > 0){
					int[] ro = r;
					r = scanRun(matri, x, --y, w, false, params, run);
					if(r == null){
						r = ro;
						y++;
						break;
					}
				}
				ret[0] = new ResultPoint(r[0], y);
				ret[1] = new ResultPoint(r[1], y);
				break;
			}
			y += 5;
		}
		int y2 = y + 1;
		if(find){
			int last = 0;
			int[] r = new int[]{(int) ret[0].getX(), (int) ret[1].getX()};
			// Rows are accepted while both ends stay within 4 pixels of the last accepted row; the
			// 27th miss in a row ends tracking, and y2 is then moved back to the last accepted
			// row.
			for(; y2 < h; y2++){
				int[] r2 = scanRun(matri, r[0], y2, w, false, params, run);
				if(r2 != null && Math.abs(r[0] - r2[0]) < 5 && Math.abs(r[1] - r2[1]) < 5){
					r = r2;
					last = 0;
				}
				else{
					if(last > 25) break;
					last++;
				}
			}
			y2 -= last + 1;
			ret[2] = new ResultPoint(r[0], y2);
			ret[3] = new ResultPoint(r[1], y2);
		}
		if(y2 - y < 10) Arrays.fill(ret, null);
		return ret;
	}

	private static ResultPoint[] scanCandidate(BitMatrix matrix, int y, int x){
		int h = matrix.getHeight();
		int w = matrix.getWidth();
		ResultPoint[] ret = new ResultPoint[8];
		scatter(ret, scanSide(matrix, h, w, y, x, firstPattern), firstIndexes);
		if(ret[4] != null){
			x = (int) ret[4].getX();
			y = (int) ret[4].getY();
		}
		scatter(ret, scanSide(matrix, h, w, y, x, secondPattern), secondIndexes);
		return ret;
	}

	/**
	 * Returns the mean deviation per pixel after scaling pattern to the run total, or infinity if
	 * the total is below the pattern sum or any run is off by more than var modules. Example:
	 * 8,1,1,1,1,1,1,3 against firstPattern scores 0; turning one 1 into 2 gives scale 18/17,
	 * tolerance about 0.85 and deviation about 0.94, so the result is infinity.
	 */
	private static float scoreRatio(int[] runs, int[] ratios, float var){
		int total = 0, patternTotal = 0;
		int i, len = runs.length;
		for(i = 0; i < len; i++){
			total += runs[i];
			patternTotal += ratios[i];
		}
		if(total < patternTotal) return Float.POSITIVE_INFINITY;
		float scl = (float) total / patternTotal;
		var *= scl;
		float diff = 0;
		for(i = 0; i < len; i++){
			int r = runs[i];
			float d = ratios[i] * scl;
			d = r > d ? r - d : d - r;
			if(d > var) return Float.POSITIVE_INFINITY;
			diff += d;
		}
		return diff / total;
	}
}
