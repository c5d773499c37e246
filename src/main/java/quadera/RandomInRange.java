/*
 * Draws integers 0 to n-1 without repeats: each draw starts at a random index and scans forward,
 * wrapping, to the first value not yet taken.
 */
package quadera;

import java.util.Random;

public class RandomInRange {
  boolean nums[];
  int size;
  Random rdm;
  public RandomInRange(int n) {
    size = n;
    nums = new boolean[size];
    rdm = new Random();
    for (int i = 0; i < size; ++i) {
      nums[i] = true;
    }
  }
  public int getNumber() {
    int i = 0;
    int index = Math.abs(rdm.nextInt() % size);
    while (i < size) {
      if (nums[index]) {
        nums[index] = false;
        return index;
      }
      index = (index + 1) % size;
      i++;
    }
    // Returned once all n values are taken, until clear is called.
    return -1;
  }
  public void clear() {
    for (int i = 0; i < size; ++i) {
      nums[i] = true;
    }
  }
}
