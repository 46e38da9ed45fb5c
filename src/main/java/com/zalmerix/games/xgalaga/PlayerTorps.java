/*
 * Torpedo pool of 20 PlayerTorp sprites, twice maxTorps, giving room above the player's starting
 * limit of 3.
 */
package com.zalmerix.games.xgalaga;

class PlayerTorps extends SpriteMgr {
  static final int maxTorps = 10;
  public PlayerTorps(ResourceMgr resourceMgr) {
     super(resourceMgr,maxTorps*2);    
  }
protected void createSprites() {
    sprites = new PlayerTorp[maxSprites];
    for (int i=0;i<maxSprites;i++) {
      // Each slot holds its own sprite for the pool to reuse.
      sprites[i] = new PlayerTorp(resourceMgr);
    }
  }
}
