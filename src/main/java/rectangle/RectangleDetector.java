package rectangle;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.MathUtils;

/**
 * <p>
 * Detects the corners of a rectangle of black pixels in a {@link BitMatrix}.
 * </p>
 */
public final class RectangleDetector {
  private final BitMatrix image;
  private final int height;
  private final int width;
  private final int leftInit;
  private final int rightInit;
  private final int upInit;
  private final int downInit;

  /**
   * @param image  bit matrix to detect rectangle in
   * @throws NotFoundException if image is too small to accommodate
   * {@code initSize}
   */
  public RectangleDetector(BitMatrix image) {
    // Starts with a 10-pixel square at the image centre; for a 100x80 image it spans x 45..55 and
    // y 35..45.
    this(image, 10, image.getWidth()/2, image.getHeight()/2);
  }

  /**
   * @param image  bit matrix to detect rectangle in
   * @param initSize The size of the region to search for initial black pixels. This allows
   * skipping over
   * dots in the QR Code, barcode, or decorative noise in the image.
   * @param x The x position (absolute) to start looking for black pixels
   * @param y The y position (absolute) to start looking for black pixels
   * @throws NotFoundException if image is too small to accommodate
   * {@code initSize}
   */
  public RectangleDetector(BitMatrix image, int initSize, int x, int y) {
    this.image = image;
    height = image.getHeight();
    width = image.getWidth();
    // Integer division, so an odd initSize such as 11 still gives 5, and the square spans
    // x-5..x+5.
    int halfsize = initSize / 2;
    leftInit = x - halfsize;
    rightInit = x + halfsize;
    upInit = y - halfsize;
    downInit = y + halfsize;
    // The whole start square must lie inside the image, or construction fails before any search.
    if (upInit < 0 || leftInit < 0 || downInit >= height || rightInit >= width) {
      // The RuntimeException return type lets the caller write throw, so the compiler treats this
      // branch as ending here.
      throw sneakyThrow(NotFoundException.getNotFoundInstance());
    }
  }

  /**
   * Moves each corner by one pixel, with signs chosen by whether the first argument lies left of
   * the image's horizontal centre. The array lists the fourth, second, third and first arguments,
   * in that order.
   */
  private ResultPoint[] buildCorners(
          ResultPoint topLeft,
          ResultPoint topRight,
          ResultPoint bottomRight,
          ResultPoint bottomLeft) {
    float topLeftX = topLeft.getX();
    float topLeftY = topLeft.getY();
    float topRightX = topRight.getX();
    float topRightY = topRight.getY();
    float bottomRightX = bottomRight.getX();
    float bottomRightY = bottomRight.getY();
    float bottomLeftX = bottomLeft.getX();
    float bottomLeftY = bottomLeft.getY();
    if (topLeftX < this.width / 2.0f) {
      return new ResultPoint[] {
        new ResultPoint(bottomLeftX - 1, bottomLeftY + 1),
        new ResultPoint(topRightX + 1, topRightY + 1),
        new ResultPoint(bottomRightX - 1, bottomRightY - 1),
        new ResultPoint(topLeftX + 1, topLeftY - 1)};
    } else {
      return new ResultPoint[] {
        new ResultPoint(bottomLeftX + 1, bottomLeftY + 1),
        new ResultPoint(topRightX + 1, topRightY - 1),
        new ResultPoint(bottomRightX - 1, bottomRightY + 1),
        new ResultPoint(topLeftX - 1, topLeftY - 1)};
    }
  }

  /**
   * Attempts to locate a rectangle in the image.
   * Starting from the initial square, each border is pushed outwards until no black
   * pixels are found on it anymore.
   * Then, from each corner of this region, a diagonal line is searched for the first
   * black point.
   *
   * @return {@link ResultPoint}[] describing the four corners of the rectangle.
   * @throws NotFoundException if no rectangle is found
   */
  public ResultPoint[] detect() {
    int left = leftInit;
    int right = rightInit;
    int up = upInit;
    int down = downInit;
    boolean sizeExceeded = false;
    // Starts true so the outer loop runs at least once. Each pass repeats while any side moved
    // because of black, since widening one side can bring black pixels onto another.
    boolean aBlackPointFoundOnBorder = true;
    boolean atLeastOneBlackPointFoundOnBorder = false;

    boolean atLeastOneBlackPointFoundOnRight = false;
    boolean atLeastOneBlackPointFoundOnBottom = false;
    boolean atLeastOneBlackPointFoundOnLeft = false;
    boolean atLeastOneBlackPointFoundOnTop = false;

    while (aBlackPointFoundOnBorder) {
      aBlackPointFoundOnBorder = false;

      // .....
      // .   |
      // .....
      boolean rightBorderNotWhite = true;
      // Allow loops to run to image boundary.
      while ((rightBorderNotWhite || !atLeastOneBlackPointFoundOnRight) && right < width) {
        // Until this side has met black, white columns still push it outwards. After that it stops
        // on the first all-white column, so the border ends on white.
        rightBorderNotWhite = hasBlackAlong(up, down, right, false);
        if (rightBorderNotWhite) {
          right++;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnRight = true;
        } else if (!atLeastOneBlackPointFoundOnRight) {
          right++;
        }
      }

      // Reaching the image edge means the region is not enclosed, and detect then throws.
      if (right >= width) {
        sizeExceeded = true;
        break;
      }

      // .....
      // .   .
      // .___.
      boolean bottomBorderNotWhite = true;
      // Allow loops to run to image boundary.
      while ((bottomBorderNotWhite || !atLeastOneBlackPointFoundOnBottom) && down < height) {
        // Scans the already widened left..right range, so the side order right, bottom, left, top
        // matters.
        bottomBorderNotWhite = hasBlackAlong(left, right, down, true);
        if (bottomBorderNotWhite) {
          down++;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnBottom = true;
        } else if (!atLeastOneBlackPointFoundOnBottom) {
          down++;
        }
      }

      if (down >= height) {
        sizeExceeded = true;
        break;
      }

      // .....
      // |   .
      // .....
      boolean leftBorderNotWhite = true;
      // Allow loops to run to image boundary.
      while ((leftBorderNotWhite || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
        leftBorderNotWhite = hasBlackAlong(up, down, left, false);
        if (leftBorderNotWhite) {
          left--;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnLeft = true;
        } else if (!atLeastOneBlackPointFoundOnLeft) {
          left--;
        }
      }

      if (left < 0) {
        sizeExceeded = true;
        break;
      }

      // .___.
      // .   .
      // .....
      boolean topBorderNotWhite = true;
      // Allow loops to run to image boundary.
      while ((topBorderNotWhite || !atLeastOneBlackPointFoundOnTop) && up >= 0) {
        topBorderNotWhite = hasBlackAlong(left, right, up, true);
        if (topBorderNotWhite) {
          up--;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnTop = true;
        } else if (!atLeastOneBlackPointFoundOnTop) {
          up--;
        }
      }

      if (up < 0) {
        sizeExceeded = true;
        break;
      }

      // Set only when a side grew because of black. If no pass ever does, detect throws.
      if (aBlackPointFoundOnBorder) {
        atLeastOneBlackPointFoundOnBorder = true;
      }

    }

    if (!sizeExceeded && atLeastOneBlackPointFoundOnBorder) {

      // The width alone bounds the diagonal search at all four corners, even for tall regions.
      int maxSize = right - left;

      ResultPoint z = null;
      // Segment from (left, down-i) to (left+i, down) cuts off the bottom-left corner. Growing i
      // sweeps inwards, so the first hit is the black pixel nearest that corner.
      for (int i = 1; i < maxSize; i++) {
        z = findBlackPoint(left, down - i, left + i, down);
        if (z != null) {
          break;
        }
      }

      if (z == null) {
        throw sneakyThrow(NotFoundException.getNotFoundInstance());
      }

      ResultPoint t = null;
      //go down right
      for (int i = 1; i < maxSize; i++) {
        // Same sweep at the top-left corner: (left, up+i) to (left+i, up).
        t = findBlackPoint(left, up + i, left + i, up);
        if (t != null) {
          break;
        }
      }

      if (t == null) {
        throw sneakyThrow(NotFoundException.getNotFoundInstance());
      }

      ResultPoint x = null;
      //go down left
      for (int i = 1; i < maxSize; i++) {
        // Top-right corner: (right, up+i) to (right-i, up).
        x = findBlackPoint(right, up + i, right - i, up);
        if (x != null) {
          break;
        }
      }

      if (x == null) {
        throw sneakyThrow(NotFoundException.getNotFoundInstance());
      }

      ResultPoint y = null;
      //go up left
      for (int i = 1; i < maxSize; i++) {
        // Bottom-right corner: (right, down-i) to (right-i, down).
        y = findBlackPoint(right, down - i, right - i, down);
        if (y != null) {
          break;
        }
      }

      if (y == null) {
        throw sneakyThrow(NotFoundException.getNotFoundInstance());
      }

      // The result holds the points from the top-left, bottom-left, top-right and bottom-right
      // sweeps, in that order.
      return buildCorners(y, z, x, t);

    } else {
      // Reached when a side hit the image edge or no black pixel ever moved a border.
      throw sneakyThrow(NotFoundException.getNotFoundInstance());
    }

  }

  /**
   * Checks whether a horizontal or vertical line segment contains a black pixel.
   *
   * @param from Beginning coordinate of point
   * @param to Ending coordinate of point
   * @param fixed The fixed coordinate of the border
   * @param horizontal {@code true} if horizontal line, {@code false} if vertical line
   * @return {@code true} if a black point exists otherwise {@code false}.
   */
  private boolean hasBlackAlong(int from, int to, int fixed, boolean horizontal) {
    // Both ends are inclusive, and the scan stops at the first black pixel. from greater than to
    // checks nothing and gives false.
    if (horizontal) {
      for (int x = from; x <= to; x++) {
        if (image.get(x, fixed)) {
          return true;
        }
      }
    } else {
      for (int y = from; y <= to; y++) {
        if (image.get(fixed, y)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Checks to see whether the line segment connecting these two points has a black pixel.
   *
   * @param point1x x of the line segment's first point
   * @param point1y y of the line segment's first point
   * @param point2x x of the line segment's second point
   * @param point2y y of the line segment's second point
   * @return {@link ResultPoint} if we found a black pixel otherwise {@code null}.
   */
  private ResultPoint findBlackPoint(float point1x, float point1y, float point2x, float point2y) {
    // Takes one sample per unit of length. For example, (0,3) to (3,0) is about 4.24 long, giving
    // 4 samples 0.75 apart on each axis. The second endpoint itself is never sampled.
    int toX = MathUtils.round(MathUtils.distance(point1x, point1y , point2x, point2y));
    float slopeX = (float) (point2x - point1x) / toX;
    float slopeY = (float) (point2y - point1y) / toX;

    // A length of 0 makes the slopes non-finite, but the loop then does not run and null is
    // returned.
    for (int i = 0; i < toX; i++) {
      int x = MathUtils.round(point1x + i * slopeX);
      int y = MathUtils.round(point1y + i * slopeY);
      if (image.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }

    return null;
  }

  /**
   * Throws the given exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as an unchecked type at call sites, so a checked NotFoundException escapes
    // without a throws clause.
    throw (T) thrown;
  }

}
