/*
 * Manages one fixed-size pool of sprites. A subclass overrides createSprites to fill sprites with
 * maxSprites Sprite objects. createSprite reuses a dead slot instead of allocating a new sprite.
 * Each frame, updateAll counts and moves the sprites, drawAll draws them, and handleCollision
 * kills the first live pool member that touches a given sprite.
 */
package com.zalmerix.games.xgalaga;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * This class is responsible for managing one group of similar sprites
 */
class SpriteMgr {
    protected int numSprites;
    protected int maxSprites;
    /**
     * Every entry up to maxSprites is cast to Sprite, so each one must be a non-null Sprite.
     */
    protected Object[] sprites;

    protected Paint paint;
    protected Resources resources;
    protected ResourceMgr resourceMgr;

    /**
     * SpriteMgr
     * 
     * @param resourceMgr
     * @param maxSprites
     */
    public SpriteMgr(ResourceMgr resourceMgr, int maxSprites) {
        this.resourceMgr = resourceMgr;
        this.paint = this.resourceMgr.spritePaint;
        this.resources = this.resourceMgr.resources;
        this.maxSprites = maxSprites;
        this.numSprites = 0;
        // Runs from the constructor, so a subclass override executes before that subclass's own
        // field initializers and constructor body.
        createSprites();
    }

    /**
     * getSprites()
     */
    public Object[] getSprites() {
        return this.sprites;
    }

    /**
     * createSprites()
     */
    protected void createSprites() {
        // abstract
    }

    /**
     * createSprite()
     */
    protected void createSprite(int x, int y, int xSpeed, int ySpeed) {
        // Takes the first dead slot; with three slots where 0 and 2 are alive, slot 1 is used. If
        // all are alive, the request is silently dropped.
        for (int num = 0; num < this.maxSprites; num++) {
            Sprite sprite = (Sprite) this.sprites[num];
            if (!sprite.isAlive) {
                sprite.reset();
                sprite.x = x;
                sprite.y = y;
                sprite.xSpeed = xSpeed;
                sprite.ySpeed = ySpeed;
                sprite.setAlive(true);
                break;
            }
        }
    }

    /**
     * resetAll()
     */
    protected void resetAll() {
        for (int num = 0; num < this.maxSprites; num++) {
            Sprite sprite = (Sprite) this.sprites[num];
            sprite.reset();
        }
    }

    /**
     * updateAll()
     */
    protected void updateAll() {
        // Recounted on every call from the alive flags as they stand before this frame's movement.
        this.numSprites = 0;
        for (int num = 0; num < this.maxSprites; num++) {
            Sprite sprite = (Sprite) this.sprites[num];
            if (sprite.isAlive) {
                this.numSprites++;
            }
            // Called for every slot; Sprite.doUpdate itself moves only live sprites.
            sprite.doUpdate();
        }
    }

    /**
     * drawAll
     */
    protected void drawAll(Canvas canvas) {
        for (int num = 0; num < maxSprites; num++) {
            Sprite sprite = (Sprite) this.sprites[num];
            // Dead sprites and sprites without a bitmap are skipped inside doDraw.
            sprite.doDraw(canvas);
        }
    }

    /**
     * handleCollision(other)
     * 
     * this method is conveinient for objects that can only hit with one sprite
     */
    protected Sprite handleCollision(Sprite other) {
        Sprite sprite = null;
        for (int num = 0; num < this.maxSprites; num++) {
            sprite = (Sprite) this.sprites[num];
            // Both sprites must be alive, and collidesWith needs their x and y each to differ by
            // less than 8.
            if (sprite.isAlive && (other.isAlive)
                    && (sprite.collidesWith(other))) {
                // do hitSprite tasks
                sprite.isAlive = false;
                // Only this pool sprite is killed; the other sprite is left for the caller to
                // handle. The method returns null when nothing hits.
                return sprite;
            }
        } // for loop
        return null;
    }

    /**
     * release()
     */
    public void release() {
        for (int num = 0; num < this.maxSprites; num++) {
            Sprite sprite = (Sprite) this.sprites[num];
            sprite.release();
        }
        this.resourceMgr = null;
        this.resources = null;
        this.paint = null;
    }
}
