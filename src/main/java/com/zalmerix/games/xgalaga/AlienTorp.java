package com.zalmerix.games.xgalaga;

class AlienTorp extends Sprite {
  private static final int BITMAPID = R.drawable.etorp;
  public AlienTorp(ResourceMgr resourceMgr) {
    super(resourceMgr,0,0);
    getImage(BITMAPID);
  }
  public void doUpdate() {
    // Moves first, so the edge check sees this frame's position.
    super.doUpdate();
    // Torpedoes die once they pass the bottom edge.
    if (y>resourceMgr.canvasHeight) isAlive=false;
  }
}
