/*
 * Steps a sprite through totalFrames frames, one per update; a non-repeating sprite dies as its
 * last frame passes, while a repeating one loops.
 */
package com.zalmerix.games.xgalaga;

import android.graphics.Canvas;

class AnimatedSprite extends Sprite {
    protected int totalFrames;
    protected boolean isStopped;
    protected boolean isRepeating;

    public AnimatedSprite(ResourceMgr rm, int x, int y, int frames, int height, int width, boolean repeat) {
        super(rm, x, y);
        totalFrames = frames;
        this.height = height;
        this.width = width;
        currentFrame = 0;
        // The sprite stays stopped until reset, which also rewinds it to frame 0.
        isStopped = true;
        isRepeating = repeat;
    }

    @Override
    public void doErase(Canvas c) {
        // do nothing
    }

    public boolean isStopped() {
        return isStopped;
    }

    /**
     * This is true only inside doUpdate, between the increment and the wrap, because currentFrame
     * is otherwise kept below totalFrames.
     */
    public boolean atSequenceEnd() {
        return currentFrame == totalFrames && !isRepeating;
    }

    protected void setBounds() {
        centerWidth = width / 2;
        centerHeight = height / 2;
    }

    public void doUpdate() {
        super.doUpdate();
        currentFrame++;
        // With 5 frames, the fifth update moves currentFrame from 4 to 5, which kills the sprite,
        // and the wrap below then sets it back to 0.
        if (atSequenceEnd() && !isRepeating) {
            isAlive = false;
        }
        if (currentFrame > totalFrames - 1) {
            currentFrame = 0;
        } else if (currentFrame < 0) {
            currentFrame = totalFrames - 1;
        }
    }

    public void doDraw(Canvas c) {
        if (isAlive) {
            super.doDraw(c);
        }
    }

    // Resetting the animated sprite restarts the animation from the first
    // frame.
    public void reset() {
        super.reset();
        currentFrame = 0;
        isStopped = false;
    }

}
