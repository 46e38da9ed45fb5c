/*
 * Shows the bonus image at the canvas centre for 100 updates with ySpeed set to -1, then marks
 * itself dead; show restarts the countdown.
 */
package com.zalmerix.games.xgalaga;

class Bonus extends Sprite {
  private static final int MAXVIEWTIME = 100;
  private int viewTime;

  public Bonus(ResourceMgr rm) {
    super(rm, 0, 0);
    getImage(R.drawable.extra);
    reset();
  }

  public void show() {
    reset();
    viewTime = MAXVIEWTIME;
    isAlive = true;
  }

  public void doUpdate() {
    super.doUpdate();
    viewTime--;
    if (viewTime <= 0) {
      viewTime = 0;
      isAlive = false;
    }
  }

  public void reset() {
    super.reset();
    viewTime = 0;
    ySpeed = -1;
    x = (resourceMgr.canvasWidth / 2);
    y = resourceMgr.canvasHeight / 2;
  }
}
