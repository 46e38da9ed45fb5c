package com.zalmerix.games.xgalaga;

/**
 * One alien of the convoy; alienNum is its convoy slot. direction -1 parks it in the convoy, -2
 * drops it back in from above, and 0 to 15 is a heading in AlienPaths.moves.
 */
class Alien extends Sprite {
  /**
   * The alien is drawn at WIDTH by HEIGHT whatever bitmap Aliens gives it.
   */
  private static final int WIDTH = 16;
  private static final int HEIGHT = 16;
  public int alienNum;
  public int direction;
  /**
   * The slot of the flagship this alien flies beside on a dive, or -1 for none.
   */
  public int escorting;
  public boolean entering;
  public int enterDelay;
  public int path;
  public int pathPos;
  public int steer;

  public Alien(ResourceMgr resourceMgr, int alienNum) {
    super(resourceMgr, 0, 0);
    this.alienNum = alienNum;
    // Aliens sets the bitmap field without setBounds, so the size it is drawn at is fixed here.
    width = WIDTH;
    height = HEIGHT;
    reset();
  }

  public int getAlienNum() {
    return alienNum;
  }

  /**
   * Takes the alien out of play: parked, escorting nobody, on no path and not entering.
   */
  public void reset() {
    // The base reset runs first, then the alien is parked.
    super.reset();
    direction = -1;
    escorting = -1;
    path = -1;
    entering = false;
  }
}
