package com.zalmerix.games.xgalaga;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region.Op;

/**
 * This is the base class for all graphical objects displayed in the game
 */
class Sprite {

    protected boolean isAlive;
    protected boolean isVisible;

    protected int x; // x position in canvas
    protected int y; // y position in canvas
    protected int xSpeed; // x speed
    protected int ySpeed; // y speed

    protected int width;
    protected int height;

    protected int currentFrame;

    protected int centerHeight;
    protected int centerWidth;

    protected Paint paint;
    protected Resources resources;
    protected Bitmap bitmap; // bitmap image or bitmap list of images
    protected ResourceMgr resourceMgr;

    /**
     * Sprite
     */
    public Sprite(ResourceMgr resourceMgr, int x, int y) {
        this.x = x;
        this.y = y;
        this.xSpeed = 0;
        this.ySpeed = 0;
        this.currentFrame = 0;

        this.resourceMgr = resourceMgr;
        this.paint = this.resourceMgr.spritePaint;
        this.resources = this.resourceMgr.resources;
        // New sprites start dead and invisible; a manager makes them live with createSprite.
        this.isAlive = false;
        this.isVisible = false;
    }

    /**
     * Sprite
     */
    public Sprite(ResourceMgr resourceMgr, Bitmap bitmap, int x, int y) {
        this(resourceMgr, x, y);
        this.setBitmap(bitmap);
    }

    /**
     * release()
     */
    public void release() {
        this.bitmap = null;
        this.resourceMgr = null;
        this.paint = null;
        this.resources = null;
    }

    /**
     * getX()
     */
    public int getX() {
        return this.x;
    }

    /**
     * getY()
     */
    public int getY() {
        return this.y;
    }

    /**
     * getBounds()
     */
    public Rect getBounds() {
        // x and y are the sprite's centre, as in doErase and doDraw.
        int movedX = this.getX() - this.width / 2;
        int movedY = this.getY() - this.height / 2;
        return new Rect(movedX, movedY, width + movedX, height + movedY);
    }

    /**
     * getBitmap()
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * setX()
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * setY()
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * setBitmap()
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setBounds();
    }

    /**
     * setResourceMgr()
     */
    public void setResourceMgr(ResourceMgr resourceMgr) {
        this.resourceMgr = resourceMgr;
        this.paint = this.resourceMgr.spritePaint;
        this.resources = this.resourceMgr.resources;
    }

    /**
     * doUpdate()
     * 
     * note: this is where we move the sprite
     */
    public void doUpdate() {
        // Dead sprites keep their position and do not move.
        if (isAlive) {
            this.x += this.xSpeed;
            this.y += this.ySpeed;
        }
    }

    /**
     * doErase()
     * 
     * fills the area covered by the sprite with the sprite paint
     */
    public void doErase(Canvas canvas) {
        // x and y are the sprite's centre; the drawn rectangle starts half a width and height up
        // and left of it.
        int movedX = this.getX() - this.width / 2;
        int movedY = this.getY() - this.height / 2;

        // REPLACE discards any earlier clip, so each sprite draws only inside its own rectangle.
        canvas.clipRect(movedX, movedY, width + movedX, height + movedY,
                Op.REPLACE);
        canvas.drawRect(movedX, movedY, width + movedX, height + movedY, this.paint);
    }

    /**
     * doDraw
     */
    public void doDraw(Canvas canvas) {
        if (this.isAlive && this.bitmap != null) {
            int movedX = this.getX() - this.width / 2;
            int movedY = this.getY() - this.height / 2;

            canvas.clipRect(movedX, movedY, width + movedX, height + movedY,
                    Op.REPLACE);
            // The bitmap is a vertical strip of square frames as wide as the sprite; shifting up
            // by currentFrame times the width shows that frame inside the clip. With width 16 and
            // frame 2 the bitmap is drawn 32 pixels higher.
            canvas.drawBitmap(this.bitmap, movedX, movedY - currentFrame
                    * this.width, this.paint);
        }
    }

    /**
     * getImage(int resourceId)
     */
    protected Bitmap getImage(int resourceId) {
        // Decodes only once; later calls return the cached bitmap even if a different resource id
        // is passed.
        if (this.bitmap == null) {
            this.bitmap = BitmapFactory
                    .decodeResource(this.resources, resourceId);
            setBounds();
        }
        return this.bitmap;
    }

    /** setBounds() */
    protected void setBounds() {
        // Requires a non-null bitmap; setBitmap(null) throws here.
        this.height = this.bitmap.getHeight();
        this.width = this.bitmap.getWidth();
        this.centerWidth = width / 2;
        this.centerHeight = height / 2;
    }

    /**
     * collidesWith()
     */
    protected boolean collidesWith(Sprite otherSprite) {
        // do actual collision detection

        // by checking the difference between the x and y coordinates
        // of this sprite and the other sprite
        if (Math.abs(this.x - otherSprite.x) < 8
                && Math.abs(this.y - otherSprite.y) < 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * isAlive()
     */
    public boolean isAlive() {
        return this.isAlive;
    }

    /**
     * reset()
     */
    public void reset() {
        this.isAlive = false;
        this.isVisible = false;
        // Clears position but not speed or frame; callers that reuse a sprite must set speed
        // themselves.
        this.x = 0;
        this.y = 0;
    }

    /**
     * setAlive()
     */
    public void setAlive(boolean alive) {
        this.isAlive = alive;
    }
}
