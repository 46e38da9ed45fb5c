package com.zalmerix.games.xgalaga;

/**
 * Headings and attack paths of free-flying aliens. A heading is one of 16 compass points numbered
 * clockwise from north (0 n, 4 e, 8 s, 12 w), as Level.checkdir numbers them.
 */
class AlienPaths {
  /**
   * The step (dx, dy) per frame of each heading; y grows downward.
   */
  static final int[][] moves = {
    { 0, -4}, { 2, -4}, { 3, -3}, { 4, -2},
    { 4,  0}, { 4,  2}, { 3,  3}, { 2,  4},
    { 0,  4}, {-2,  4}, {-3,  3}, {-4,  2},
    {-4,  0}, {-4, -2}, {-3, -3}, {-2, -4}
  };

  /**
   * Attack paths of {heading, frames} steps, each closed by {-1, -1}. A dive starts on path 0 or
   * 1; when a path ends, the alien goes on along one of paths 2 to 9 from a step that has its
   * current heading. Every path ends heading south, and paths 2 to 9 all hold south, so each
   * attacker ends up falling off the bottom of the screen.
   */
  static final int[][][] paths = {
    {{14, 8}, {12, 6}, {10, 6}, {8, 10}, {7, 10}, {8, 40}, {-1, -1}},
    {{2, 8}, {4, 6}, {6, 6}, {8, 10}, {9, 10}, {8, 40}, {-1, -1}},
    {{8, 10}, {7, 15}, {8, 10}, {9, 15}, {8, 20}, {-1, -1}},
    {{8, 10}, {9, 15}, {8, 10}, {7, 15}, {8, 20}, {-1, -1}},
    {{8, 15}, {6, 10}, {4, 5}, {6, 10}, {8, 20}, {-1, -1}},
    {{8, 15}, {10, 10}, {12, 5}, {10, 10}, {8, 20}, {-1, -1}},
    {{8, 30}, {-1, -1}},
    {{8, 10}, {6, 20}, {8, 10}, {-1, -1}},
    {{8, 10}, {10, 20}, {8, 10}, {-1, -1}},
    {{8, 5}, {7, 5}, {6, 5}, {7, 5}, {8, 10}, {-1, -1}}
  };
}
