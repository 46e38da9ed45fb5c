/*
 * Pools 10 bubble sprites, each launched with a position, a speed and an image type whose bitmap
 * is decoded once and cached.
 */
package com.zalmerix.games.xgalaga;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class Bubbles extends SpriteMgr {
  private static final int maxBubbles = 10;
  private static final int numBubbles = 6;
  private Bitmap[] bitmaps = new Bitmap[numBubbles];

  public Bubbles(ResourceMgr rm) {
    super(rm, maxBubbles);
  }

  protected void createSprites() {
    sprites = new Bubble[maxBubbles];
    for (int i = 0; i < maxBubbles; i++) {
      sprites[i] = new Bubble(resourceMgr);
    }
  }

  /**
   * Reuses the first dead bubble in the pool; if all 10 are alive, the request is dropped.
   */
  protected void createSprite(int x, int y, int xSpeed, int ySpeed, int type) {
    for (int i = 0; i < maxSprites; i++) {
      Bubble p = (Bubble) sprites[i];
      if (p.isAlive) {
        continue;
      }
      p.reset();
      p.x = x;
      p.y = y;
      p.xSpeed = xSpeed;
      p.ySpeed = ySpeed;
      p.setBitmap(getImage(type));
      p.setAlive(true);
      break;
    }
  }

  /**
   * Types 0 to 3 decode and cache their drawable on first use, while types 4 and 5 have no
   * drawable and get null; the cache holds only 6 entries.
   */
  private Bitmap getImage(int idx) {
    if (bitmaps[idx] != null) {
      return bitmaps[idx];
    }

    int id = 0;
    switch (idx) {
      case 0:
        id = R.drawable.s500;
        break;
      case 1:
        id = R.drawable.s1000;
        break;
      case 2:
        id = R.drawable.s2000;
        break;
      case 3:
        id = R.drawable.s4000;
        break;
    }

    if (id == 0) {
      return null;
    }

    bitmaps[idx] = BitmapFactory.decodeResource(resources, id);
    return bitmaps[idx];
  }

  public void release() {
    super.release();
    for (int i = 0; i < numBubbles; i++) {
      bitmaps[i] = null;
    }
  }
}
