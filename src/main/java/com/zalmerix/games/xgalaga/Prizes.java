/*
 * Pool of 20 Prize sprites that drops a random prize type where an alien was hit, with a 1 in 12
 * chance, and caches each prize bitmap on first use.
 */
package com.zalmerix.games.xgalaga;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class Prizes extends SpriteMgr {
  private static final int numPrizes = 6;
  private static final int maxPrizes = 20;
  private static final int prizeChance = 12;
  private Bitmap[] bitmaps = new Bitmap[numPrizes];
  public Prizes(ResourceMgr resourceMgr) {
     super(resourceMgr,maxPrizes);    
  }

  protected void createSprites() {
    sprites = new Prize[maxPrizes];
    for (int i=0;i<maxPrizes;i++) {
      sprites[i] = new Prize(resourceMgr);
    }
  }

  protected void createSprite(int x,int y,int move,int speed) {
    // nextInt(12) returns 0 once in twelve calls on average, so most calls drop nothing.
    if (resourceMgr.random.nextInt(prizeChance)==0) {
      int ptype = resourceMgr.random.nextInt(numPrizes);
      // Uses the first dead slot; if all 20 are alive the prize is dropped silently.
      for (int i=0;i<maxSprites;i++) {
        Prize p = (Prize) sprites[i];
        if (!p.isAlive) {
          p.x=x;
          p.y=y;
          p.xSpeed=move;
          p.ySpeed=speed;
          p.setBitmap(getImage(ptype));
          p.setType(ptype);
          p.setAlive(true);
          break;
        }
      }
    }
  }

  /**
   * Decodes a type's bitmap only the first time it is needed; ptype must be 0 to 5 to index the
   * cache.
   */
  private Bitmap getImage(int ptype) {
    Bitmap b=null;
    if (bitmaps[ptype]!=null) {
      b = bitmaps[ptype];
    } else {
      int resId = R.drawable.pr_sing;
      switch(ptype) {
        case Prize.PR_SING:
          resId = R.drawable.pr_sing;
          break;
        case Prize.PR_DOUB:
          resId = R.drawable.pr_doub;
          break;
        case Prize.PR_TRIP:
          resId = R.drawable.pr_trip;
          break;
        case Prize.PR_SHIELD:
          resId = R.drawable.pr_shield;
          break;
        case Prize.PR_SMART:
          resId = R.drawable.pr_brain;
          break;
        case Prize.PR_EXTRABULLET:
          resId = R.drawable.pr_extrabullet;
          break;
        default:
          break;
      }
      bitmaps[ptype]=BitmapFactory.decodeResource(resources,resId);
      b=bitmaps[ptype];
    }
    return b;
  }

  public void release() {
	super.release();
    for (int i=0;i<numPrizes;i++) {
      // Clearing the cache means a later getImage would decode again.
      bitmaps[i]=null;
    }
  }

}
