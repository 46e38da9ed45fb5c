/*
 * A short-lived sprite that dies 25 updates after its last reset, or as soon as it leaves the
 * bottom or either side of the canvas.
 */
package com.zalmerix.games.xgalaga;

class Bubble extends Sprite {
static final int BUBBLETIME = 25;

private int time;

    public Bubble(ResourceMgr rm) {
	super(rm, 0, 0);
    }

    public void doUpdate() {
	super.doUpdate();
	time--;
	if (time <= 0) {
	    isAlive = false;
	}
	if ( (y > resourceMgr.canvasHeight) || (x < 0) ||
	     (x > resourceMgr.canvasWidth) ) {
	    isAlive = false;
	}
    }

    public void reset() {
	super.reset();
	time = BUBBLETIME;
    }
}
