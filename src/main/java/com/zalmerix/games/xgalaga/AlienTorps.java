package com.zalmerix.games.xgalaga;

class AlienTorps extends SpriteMgr {
  /**
   * Aliens fires no new torpedo once this many are in flight.
   */
  static final int maxTorps = 10;
  public AlienTorps(ResourceMgr resourceMgr) {
    // maxTorps is the pool size; createSprites fills every slot once.
    super(resourceMgr,maxTorps);
  }
  protected void createSprites() {
    sprites = new AlienTorp[maxSprites];
    for (int i=0;i<maxSprites;i++) {
      sprites[i] = new AlienTorp(resourceMgr);
    }
  }
}
