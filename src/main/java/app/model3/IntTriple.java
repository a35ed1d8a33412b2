/*
 * Mutable, serializable holder for three ints whose equality and hash both depend on all three
 * fields, so equal triples hash alike.
 */
package app.model3;

import java.io.Serializable;

public class IntTriple implements Serializable {
  int first;

  int second;

  int third;

  public IntTriple() {
  }

  public IntTriple(int first, int second, int third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public int getFirst() {
    return this.first;
  }

  public int getSecond() {
    return this.second;
  }

  public int getThird() {
    return this.third;
  }

  public void setFirst(int first) {
    this.first = first;
  }

  public void setSecond(int second) {
    this.second = second;
  }

  public void setThird(int third) {
    this.third = third;
  }

  /**
   * Returns false for null or for any object that is not an IntTriple; otherwise compares the
   * fields pairwise.
   */
  public boolean equals(Object other) {
    IntTriple val = null;
    IntTriple _return = (other instanceof IntTriple) ? (val = (IntTriple)other): null;
    if (val == null) {
      return false;
    } else {
      return _return.third == third && _return.second == second && _return.first== first;
    }
  }

  /**
   * Combines the fields with the usual 31 multiplier; for example, (1, 2, 3) gives 1*31+2 = 33,
   * then 33*31+3 = 1026.
   */
  public int hashCode() {
    int result = first;
    result = 31 * result + second;
    result = 31 * result + third;
    return result;
  }

}
