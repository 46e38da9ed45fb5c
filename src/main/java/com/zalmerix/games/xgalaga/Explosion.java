/*
 * A non-repeating animation of 5 frames, each 66 by 66 pixels, drawn from the explosion drawable,
 * that dies after its last frame.
 */
package com.zalmerix.games.xgalaga;

class Explosion extends AnimatedSprite {
    private static final int FRAME_COUNT = 5;
    private static final int FRAME_HEIGHT = 66;
    private static final int FRAME_WIDTH = 66;
    private static final int BITMAPID = R.drawable.explosion;

    public Explosion(ResourceMgr rm) {
        super(rm, 0, 0, FRAME_COUNT, FRAME_HEIGHT, FRAME_WIDTH, false);
        getImage(BITMAPID);
    }
}
