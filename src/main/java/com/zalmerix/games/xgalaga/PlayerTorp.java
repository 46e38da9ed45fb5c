/*
 * Player torpedo sprite that dies once it moves above the top of the canvas.
 */
package com.zalmerix.games.xgalaga;

class PlayerTorp extends Sprite {
  private static final int BITMAPID = R.drawable.mtorp;
  public PlayerTorp(ResourceMgr resourceMgr) {
	super(resourceMgr,0,0);
    getImage(BITMAPID);
    setBounds();
  }
  public void doUpdate() {
	super.doUpdate();
    if (y<0) isAlive=false;
  }
}
