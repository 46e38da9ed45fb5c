/*
 * Falling pickup that changes the player's weapon, torpedo limit or shield when it reaches the
 * player near the bottom of the canvas. collidesWith does the hit test and awardPrize applies the
 * effect once, then marks the prize dead.
 */
package com.zalmerix.games.xgalaga;

class Prize extends Sprite {
  private int prizeType;
  static final int PR_SING = 0;
  static final int PR_DOUB = 1;
  static final int PR_TRIP = 2;
  static final int PR_SHIELD = 3;
  static final int PR_SMART = 4;
  static final int PR_EXTRABULLET = 5;
  public Prize(ResourceMgr resourceMgr) {
    super(resourceMgr,0,0);
  }

  public void setType(int type) {
    prizeType=type;
  }
  public int getType() {
    return prizeType;
  }

  public void doUpdate() {
	super.doUpdate();
    // Dies on leaving the bottom or either side of the canvas.
    if (y>resourceMgr.canvasHeight || x<0 || x>resourceMgr.canvasWidth) {
      isAlive=false;
    }
  }

  /**
   * The sprite passed in must be a Player because it is cast directly. A hit needs the prize in
   * the lowest 30 pixels and within 15 pixels of the player horizontally.
   */
  protected boolean collidesWith(Sprite sprite) {
    if (!isAlive) return false;
    Player player = (Player)sprite;
    if (!player.isAlive || player.isDestroyed || player.isWarping) return false;
    if (y>resourceMgr.canvasHeight-30 && Math.abs(x-sprite.x)<15) {
      awardPrize(sprite);
      return true;
    }
    return false;
  }
  private void awardPrize(Sprite sprite) {
    // Prevents a prize from being awarded twice.
    if (!isAlive) return;
    Player player = (Player)sprite;
    int maxTorps = player.getMaxTorps();
    int plWeapon = player.getWeapon();
    if (player.isAlive && !player.isDestroyed && !player.isWarping) {
      isAlive=false;
      // weapons: 0 single shot, 1 double shot, 2 triple shot
      switch (prizeType) {
        // A prize for the current weapon adds one torpedo; another weapon switches to it, keeping
        // at least 4 torpedoes for double and 6 for triple. E.g. single shot with maxTorps 3
        // taking a double prize gives double shot with 4, while maxTorps 7 stays 7.
        case PR_SING:
          if (plWeapon==Player.SINGLESHOT) {
            player.setMaxTorps(maxTorps+1);
          } else {
            player.setWeapon(Player.SINGLESHOT);
          }
          break;
        case PR_DOUB:
          if (plWeapon==Player.DOUBLESHOT) {
            player.setMaxTorps(maxTorps+1);
          } else {
            player.setWeapon(Player.DOUBLESHOT);
            player.setMaxTorps(maxTorps<4?4:maxTorps);
          }
          break;
        case PR_TRIP:
          if (plWeapon==Player.TRIPLESHOT) {
            player.setMaxTorps(maxTorps+1);
          } else {
            player.setWeapon(Player.TRIPLESHOT);
            player.setMaxTorps(maxTorps<6?6:maxTorps);
          }
          break;
        case PR_SHIELD:
          player.setShieldEnabled(true);
          break;
        case PR_EXTRABULLET:
          player.setMaxTorps(maxTorps+1);
          break;
        // PR_SMART and any other value reach default and leave the player unchanged.
        default:
          break;
      }
    }
  }
}
