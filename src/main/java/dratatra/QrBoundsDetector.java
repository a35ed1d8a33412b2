/*
 * Finds a square or rectangular barcode symbol in a binary image and samples it into a module
 * grid. WhiteRectangleDetector supplies four corner points, and computeTransitions counts
 * black/white changes along the lines between them. The two sides with the fewest changes must
 * share a corner; they fix three corners, and the leftover detector point becomes the fourth.
 * Change counts along the other two sides give the grid size. The fourth corner is then moved by
 * findAlignmentEstimate or findAlignmentEstimateScaled, and GridSampler maps the quadrilateral
 * onto that grid.
 */
package dratatra;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;

import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class QrBoundsDetector {

    /**
     * Binary image that is scanned for transitions, bounds-checked and finally sampled.
     */
    private final BitMatrix image;
    private final WhiteRectangleDetector sampler;

    /**
     * A NotFoundException from WhiteRectangleDetector propagates out of this constructor.
     */
    public QrBoundsDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        this.sampler = new WhiteRectangleDetector(image);
    }

    public DetectorResult detect() {
        try {
            // The sides are built from pairs 0-1, 0-2, 1-3 and 2-3, so 0 and 3, and 1 and 2, are
            // treated as diagonal opposites.
            ResultPoint[] patterns = this.sampler.detect();
            ResultPoint a0 = patterns[0];
            ResultPoint a1 = patterns[1];
            ResultPoint a2 = patterns[2];
            ResultPoint a3 = patterns[3];
            List<TransitionPair> transitions = new ArrayList(4);
            transitions.add(this.computeTransitions(a0, a1));
            transitions.add(this.computeTransitions(a0, a2));
            transitions.add(this.computeTransitions(a1, a3));
            transitions.add(this.computeTransitions(a2, a3));
            // Sorts ascending by change count, so the first two entries are the sides with the
            // fewest changes.
            Collections.sort(transitions, new TransitionComparator());
            TransitionPair lSideOne = (TransitionPair) transitions.get(0);
            TransitionPair lSideTwo = (TransitionPair) transitions.get(1);
            // Tallies how often each corner appears in those two sides: a corner shared by both
            // counts 2, and the other two count 1.
            HashMap<ResultPoint, Integer> pointA = new HashMap();
            countPoint(pointA, lSideOne.getFrom());
            countPoint(pointA, lSideOne.getTo());
            countPoint(pointA, lSideTwo.getFrom());
            countPoint(pointA, lSideTwo.getTo());
            ResultPoint bottomLeft = null;
            ResultPoint topLeft = null;
            ResultPoint topRight = null;
            // HashMap order is arbitrary, so which count-1 point ends up in topLeft or topRight is
            // arbitrary too; orderBestPatterns below settles the order.
            Iterator pointPc = pointA.entrySet().iterator();

            while (pointPc.hasNext()) {
                Entry<ResultPoint, Integer> pc = (Entry) pointPc.next();
                ResultPoint point = (ResultPoint) pc.getKey();
                Integer value = (Integer) pc.getValue();
                if (value == 2) {
                    bottomLeft = point;
                } else if (topLeft == null) {
                    topLeft = point;
                } else {
                    topRight = point;
                }
            }

            // If the two sides are opposite each other, no corner reaches 2, bottomLeft stays null
            // and detection fails.
            if (topLeft == null || bottomLeft == null || topRight == null) {
                throw NotFoundException.getNotFoundInstance();
            }

            ResultPoint[] pointPb = new ResultPoint[]{topLeft, bottomLeft, topRight};
            // ResultPoint.orderBestPatterns puts the point at the corner between the other two at
            // index 1 and orders the outer two by cross-product sign, so pointB1 is the shared
            // corner.
            ResultPoint.orderBestPatterns(pointPb);
            ResultPoint pointC1 = pointPb[2];
            ResultPoint pointB1 = pointPb[1];
            ResultPoint pointA1 = pointPb[0];
            ResultPoint pointPa;
            // The fourth corner is the detector point that is not a key: a0 if it is missing,
            // otherwise the first missing of a1 and a2, otherwise a3.
            if (pointA.containsKey(a0)) {
                if (!pointA.containsKey(a1)) {
                    pointPa = a1;
                } else if (!pointA.containsKey(a2)) {
                    pointPa = a2;
                } else {
                    pointPa = a3;
                }
            } else {
                pointPa = a0;
            }

            // tc is counted along the side from pointC1 to the fourth corner, ta along the side
            // from pointA1.
            int tc = this.computeTransitions(pointC1, pointPa).getTransitions();
            int ta = this.computeTransitions(pointA1, pointPa).getTransitions();
            // An odd count is rounded up to even and then 2 is added: 15 becomes 16 and then 18,
            // while 14 becomes 16.
            if ((tc & 1) == 1) {
                ++tc;
            }

            tc += 2;
            if ((ta & 1) == 1) {
                ++ta;
            }

            ta += 2;
            BitMatrix bits;
            // The symbol is treated as rectangular when one count is at least 7/4 of the other.
            // For example, tc 18 and ta 10 give 72 >= 70, so this path runs; tc 18 and ta 12 give
            // 72 < 84 and 48 < 126, so the square path runs.
            if ((tc << 2) >= ta * 7 || (ta << 2) >= tc * 7) {
                ResultPoint point = this.findAlignmentEstimateScaled(pointB1, pointA1, pointC1, pointPa, tc, ta);
                if (point != null) {
                    pointPa = point;
                }

                // Counts are redone against the possibly moved corner and only rounded up to even,
                // without the extra 2.
                tc = this.computeTransitions(pointC1, pointPa).getTransitions();
                ta = this.computeTransitions(pointA1, pointPa).getTransitions();
                if ((tc & 1) == 1) {
                    ++tc;
                }

                if ((ta & 1) == 1) {
                    ++ta;
                }

                bits = sampleGrid(this.image, pointC1, pointB1, pointA1, pointPa, tc, ta);
            } else {
                // The square path uses the smaller count as the module estimate for both sides.
                ResultPoint point = this.findAlignmentEstimate(pointB1, pointA1, pointC1, pointPa, Math.min(ta, tc));
                if (point != null) {
                    pointPa = point;
                }

                // Takes the larger count plus one, rounded up to even, so 12 and 13 both give 14.
                int dimension = Math.max(this.computeTransitions(pointC1, pointPa).getTransitions(), this.computeTransitions(pointA1, pointPa).getTransitions()) + 1;
                if ((dimension & 1) == 1) {
                    ++dimension;
                }

                bits = sampleGrid(this.image, pointC1, pointB1, pointA1, pointPa, dimension, dimension);
            }

            // The points are listed in the order sampleGrid maps them: first-row-first-column,
            // last-row-first-column, last-row-last-column, first-row-last-column.
            return new DetectorResult(bits, new ResultPoint[]{pointC1, pointB1, pointA1, pointPa});
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Proposes two candidates for the fourth corner d, pushing it one module further out along the
     * side c-d and along the side b-d. It returns whichever candidate lies in the image; when both
     * do, it returns the one whose change counts from c and from b are closest to each other. If
     * neither lies in the image it returns null, and the caller keeps its point.
     */
    private ResultPoint findAlignmentEstimate(ResultPoint a, ResultPoint b, ResultPoint c, ResultPoint d, int estimate) {
        // Module size along side a-b: for example, a 100 px side divided by 20 gives 5 px.
        float eA = (float) moduleDistance(a, b) / (float) estimate;
        int cBmodules = moduleDistance(c, d);
        float dX0 = d.getX() - c.getX();
        float dY0 = d.getY() - c.getY();
        float i0 = (float) cBmodules;
        // Moves d by eA pixels in the c-to-d direction: c (0,0), d (100,0) and eA 5 give (105,0).
        // If the rounded c-d distance is 0, the division yields NaN or infinity and the candidate
        // fails isInImage.
        ResultPoint i0ac = new ResultPoint(d.getX() + dX0 / i0 * eA, d.getY() + eA * (dY0 / i0));
        float eC = (float) moduleDistance(a, c) / (float) estimate;
        int abModules = moduleDistance(b, d);
        float dX1 = d.getX() - b.getX();
        float dY1 = d.getY() - b.getY();
        float i1 = (float) abModules;
        ResultPoint i1ac = new ResultPoint(d.getX() + dX1 / i1 * eC, d.getY() + eC * (dY1 / i1));
        if (!this.isInImage(i0ac)) {
            return !this.isInImage(i1ac) ? null : i1ac;
        } else if (!this.isInImage(i1ac)) {
            return i0ac;
        } else {
            // A tie keeps i0ac.
            if (Math.abs(this.computeTransitions(c, i0ac).getTransitions() - this.computeTransitions(b, i0ac).getTransitions()) <= Math.abs(this.computeTransitions(c, i1ac).getTransitions() - this.computeTransitions(b, i1ac).getTransitions())) {
                return i0ac;
            }

            return i1ac;
        }
    }

    /**
     * Builds the same two candidates, but takes module sizes from the separate expected counts
     * cStr and bStr. When both candidates lie in the image, it keeps the one whose counts from c
     * and from b deviate least in total from cStr and bStr; a tie keeps i0ac.
     */
    private ResultPoint findAlignmentEstimateScaled(ResultPoint a, ResultPoint b, ResultPoint c, ResultPoint d, int cStr, int bStr) {
        float eA = (float) moduleDistance(a, b) / (float) cStr;
        int cBmodules = moduleDistance(c, d);
        float dX0 = d.getX() - c.getX();
        float dY0 = d.getY() - c.getY();
        float i0 = (float) cBmodules;
        ResultPoint i0ac = new ResultPoint(d.getX() + dX0 / i0 * eA, d.getY() + eA * (dY0 / i0));
        float eC = (float) moduleDistance(a, c) / (float) bStr;
        int abModules = moduleDistance(b, d);
        float dX1 = d.getX() - b.getX();
        float dY1 = d.getY() - b.getY();
        float i1 = (float) abModules;
        ResultPoint i1ac = new ResultPoint(d.getX() + dX1 / i1 * eC, d.getY() + eC * (dY1 / i1));
        if (!this.isInImage(i0ac)) {
            return !this.isInImage(i1ac) ? null : i1ac;
        } else if (!this.isInImage(i1ac)) {
            return i0ac;
        } else {
            // For example, with cStr 18 and bStr 10, counts of 17 and 10 for i0ac score 1 and
            // counts of 18 and 13 for i1ac score 3, so i0ac wins.
            int i0Points = Math.abs(cStr - this.computeTransitions(c, i0ac).getTransitions()) + Math.abs(bStr - this.computeTransitions(b, i0ac).getTransitions());
            return i0Points > Math.abs(cStr - this.computeTransitions(c, i1ac).getTransitions()) + Math.abs(bStr - this.computeTransitions(b, i1ac).getTransitions()) ? i1ac : i0ac;
        }
    }

    /**
     * Pixel distance rounded to the nearest int by MathUtils.round.
     */
    private static int moduleDistance(ResultPoint a, ResultPoint b) {
        return MathUtils.round(ResultPoint.distance(a, b));
    }

    /**
     * A null lookup means this is the first sighting of the point.
     */
    private static void countPoint(Map<ResultPoint, Integer> pointA, ResultPoint point) {
        Integer value = (Integer) pointA.get(point);
        pointA.put(point, value == null ? 1 : value + 1);
    }

    private boolean isInImage(ResultPoint alignmentEstimate) {
        return alignmentEstimate.getX() >= 0.0F && alignmentEstimate.getX() < (float) this.image.getWidth() && alignmentEstimate.getY() > 0.0F && alignmentEstimate.getY() < (float) this.image.getHeight();
    }

    /**
     * Maps pointC to (0.5,0.5), pointD to (dimensionX-0.5,0.5), pointA to
     * (dimensionX-0.5,dimensionY-0.5) and pointB to (0.5,dimensionY-0.5), the module centers of a
     * dimensionX by dimensionY grid.
     */
    private static BitMatrix sampleGrid(BitMatrix image, ResultPoint pointC, ResultPoint pointB, ResultPoint pointA, ResultPoint pointD, int dimensionX, int dimensionY) throws NotFoundException {
        return GridSampler.getInstance().sampleGrid(image, dimensionX, dimensionY, 0.5F, 0.5F, (float) dimensionX - 0.5F, 0.5F, (float) dimensionX - 0.5F, (float) dimensionY - 0.5F, 0.5F, (float) dimensionY - 0.5F, pointC.getX(), pointC.getY(), pointD.getX(), pointD.getY(), pointA.getX(), pointA.getY(), pointB.getX(), pointB.getY());
    }

    /**
     * Walks a Bresenham line over truncated pixel coordinates and counts color changes between
     * consecutive pixels; the end pixel itself is never read. Reading black, black, white, white,
     * black gives 2.
     */
    private TransitionPair computeTransitions(ResultPoint from, ResultPoint to) {
        int fromA = (int) from.getX();
        int fromB = (int) from.getY();
        int toA = (int) to.getX();
        int toB = (int) to.getY();
        // Steep lines swap x and y so the loop always steps along the longer axis; every read
        // swaps them back to image coordinates.
        boolean steep = Math.abs(toB - fromB) > Math.abs(toA - fromA);
        if (steep) {
            int temp = fromA;
            fromA = fromB;
            fromB = temp;
            temp = toA;
            toA = toB;
            toB = temp;
        }

        int dx = Math.abs(toA - fromA);
        int dy = Math.abs(toB - fromB);
        // The error term starts at -dx/2 so the minor coordinate steps near the halfway point of
        // each unit.
        int error = -dx / 2;
        int yStep = fromB < toB ? 1 : -1;
        int xStep = fromA < toA ? 1 : -1;
        int transitions = 0;
        boolean inBlack = this.image.get(steep ? fromB : fromA, steep ? fromA : fromB);

        for (int x = fromA; x != toA; x += xStep) {
            boolean isBlack = this.image.get(steep ? fromB : x, steep ? x : fromB);
            if (isBlack != inBlack) {
                ++transitions;
                inBlack = isBlack;
            }

            error += dy;
            if (error > 0) {
                // The walk stops early once the minor coordinate has reached its target and would
                // have to step again.
                if (fromB == toB) {
                    break;
                }

                fromB += yStep;
                error -= dx;
            }
        }

        return new TransitionPair(from, to, transitions);
    }

    /**
     * Immutable record of a side's end points and its change count.
     */
    private static final class TransitionPair {

        private final ResultPoint from;
        private final ResultPoint to;
        private final int transitions;

        private TransitionPair(ResultPoint from, ResultPoint to, int transitions) {
            this.from = from;
            this.to = to;
            this.transitions = transitions;
        }

        ResultPoint getFrom() {
            return this.from;
        }

        ResultPoint getTo() {
            return this.to;
        }

        int getTransitions() {
            return this.transitions;
        }

        @Override
        public String toString() {
            return this.from + "/" + this.to + '/' + this.transitions;
        }
    }

    private static final class TransitionComparator implements Serializable, Comparator<TransitionPair> {

        private TransitionComparator() {
        }

        @Override
        public int compare(TransitionPair o1, TransitionPair o2) {
            // Sorts ascending by count; the subtraction cannot overflow because counts are
            // non-negative and bounded by line length.
            return o1.getTransitions() - o2.getTransitions();
        }
    }
}
