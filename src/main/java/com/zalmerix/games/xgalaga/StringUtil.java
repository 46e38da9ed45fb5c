package com.zalmerix.games.xgalaga;

/**
 * Turns a non-negative int into digits without allocating, for the score and level text drawn
 * every frame.
 */
class StringUtil {
  /**
   * The number of decimal digits of value; 0 has one.
   */
  static int getSize(int value) {
    int size = 1;
    while (value >= 10) {
      value /= 10;
      size++;
    }
    return size;
  }

  /**
   * Writes the size digits of value into buf, most significant first.
   */
  static void getChars(int value, int size, char[] buf) {
    // Fills buf[size-1] down to buf[0]: 1234 with size 4 gives "1234"; a smaller size keeps only
    // the low digits.
    for (int i = size - 1; i >= 0; i--) {
      buf[i] = (char) ('0' + value % 10);
      value /= 10;
    }
  }
}
