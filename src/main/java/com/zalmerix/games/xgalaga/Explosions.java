/*
 * Pools 61 explosion animations, one more than the 60 alien slots in Aliens.
 */
package com.zalmerix.games.xgalaga;

class Explosions extends SpriteMgr {
  private static final int maxExplosions = 61;

  public Explosions(ResourceMgr rm) {
    super(rm, maxExplosions);
  }

  protected void createSprites() {
    sprites = new Explosion[maxExplosions];
    for (int i = 0; i < maxExplosions; i++) {
      sprites[i] = new Explosion(resourceMgr);
    }
  }
}
