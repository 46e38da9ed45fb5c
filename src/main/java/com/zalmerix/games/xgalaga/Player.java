/*
 * Player ship sprite holding lives, weapon mode, torpedo limit and a pool of torpedoes, with
 * frame-count timers for the shield, the hidden period after losing a ship and the blinking that
 * follows. doUpdate advances the torpedoes and the timers each frame; doDraw reads the timers to
 * decide whether the ship and shield are shown; fireTorpedo checks the weapon mode against the
 * number of live torpedoes. reset restores per-life defaults but keeps the ship count.
 */
package com.zalmerix.games.xgalaga;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

class Player extends AnimatedSprite {
  private static final int FRAME_COUNT  = 4;
  private static final int FRAME_WIDTH  = 20;
  private static final int FRAME_HEIGHT = 20;
  /**
   * Negative so torpedoes move up the screen.
   */
  private static final int TORPSPEED    = -12;
  private static final int MAXFLASHTIME = 50;
  private static final int MAXDESTROYTIME = 50;
  private static final int MAXSHIELDTIME = 200;
  static final int SINGLESHOT = 0;
  static final int DOUBLESHOT = 1;
  static final int TRIPLESHOT = 2;
  private Bitmap ship;
  private Bitmap shield;
  private PlayerTorps torps;
  private int numShips;
  private int weapon;
  private int shieldTime;
  private int maxTorps;
  private int moveSpeed;
  public boolean isShieldEnabled;
  public boolean isWarping;
  public boolean isFlashing;
  public boolean isDestroyed;
  private int flashTime;
  private int destroyTime;

  public Player(ResourceMgr resourceMgr) {
    super(resourceMgr,0,0,FRAME_COUNT,FRAME_WIDTH,FRAME_HEIGHT,true);
    shield= BitmapFactory.decodeResource(resources,R.drawable.shield);
    ship = BitmapFactory.decodeResource(resources,R.drawable.player1);    
    torps = new PlayerTorps(resourceMgr);
    // Set before reset because reset does not touch numShips, so lives carry across deaths.
    numShips=3;
    reset();
  }
  public PlayerTorps getTorps() {
      return torps;
  }
  public void addShip() {
	  numShips ++;
  }  
  /**
   * On the last ship the player stays dead; otherwise the ship is reset, hidden for 50 frames,
   * then blinks for another 50, since flashing only counts down once destroyTime reaches 0.
   */
  public void destroyShip() {
    numShips--;
    if (numShips<=0) {
       numShips=0;
       isAlive=false;
    } else {
      reset();
      destroyTime=MAXDESTROYTIME;
      flashTime=MAXFLASHTIME;
      isDestroyed=true;
      isFlashing=true;
      isAlive=true;
    }
  }
  public void doUpdate(){
	super.doUpdate();
	torps.updateAll();
    if (isWarping) {
      // Moves up while the ship is still in view, then wraps it back to the bottom row once it is
      // a full frame above the top.
      if (y>=-FRAME_HEIGHT) {
        y+=-moveSpeed;
      } else {
        isWarping=false;
        y=resourceMgr.canvasHeight-FRAME_HEIGHT;
      }
    }
    if (isShieldEnabled) {
      shieldTime--;
      if (shieldTime<=0) {
        shieldTime=0;
        isShieldEnabled=false;
      }
    }
    if (isFlashing && destroyTime==0) {
      flashTime--;
      if (flashTime<=0) {
        flashTime=0;
        isFlashing=false;
      }
    }
    if (destroyTime>0) {
      destroyTime--;
      if (destroyTime<=0) {
    	destroyTime=0;
    	isDestroyed=false;
      }
    }
  }
  public void doDraw(Canvas c) {
	torps.drawAll(c);
    // Torpedoes are still drawn while the ship is hidden.
    if (destroyTime>0) return;
    // Hiding on even counts makes the ship blink every other frame.
    if (isFlashing && flashTime%2==0) return;
    // The shield is solid while more than 66 frames remain, then blinks; it is drawn 3 pixels
    // higher and y is restored for the ship.
    if(isShieldEnabled && (shieldTime>66 || shieldTime%2==0)) {
      bitmap = shield;
      y-=3;
  	  super.doDraw(c);
      y+=3;
    }
    bitmap = ship;
	super.doDraw(c);
  }

  public int getWeapon() {
    return weapon;
  }
  public void setWeapon(int weapon) {
    this.weapon=weapon;
  }
  public int getMaxTorps() {
    return maxTorps;
  }
  public void setMaxTorps(int maxTorps) {
    this.maxTorps=maxTorps;
  }
  public boolean getShieldEnabled() {
    return isShieldEnabled;
  }
  public void setShieldEnabled(boolean setting) {
    isShieldEnabled=setting;
    // Adding the full time and capping refills the shield, e.g. 50 frames left becomes 250 and
    // then 200; the sound plays for any setting.
    shieldTime+=MAXSHIELDTIME;
    if (shieldTime>MAXSHIELDTIME) {
      shieldTime=MAXSHIELDTIME;
    }
    resourceMgr.playSound(resourceMgr.SOUND_SHIELD);
  }
  public int getShips() {
    return numShips;
  }
  public void setShips(int ships) {
    numShips=ships;
  }
  public void moveLeft() {
    x-=moveSpeed;
    // x is the ship centre, so it is clamped half a frame from each edge; e.g. on a 480-wide
    // canvas the right limit is 470.
    if (x<=FRAME_WIDTH/2) x=FRAME_WIDTH/2;
  }
  public void moveRight() {
    x+=moveSpeed;
    if (x>=resourceMgr.canvasWidth-FRAME_WIDTH/2) x=resourceMgr.canvasWidth-FRAME_WIDTH/2;
  }

  /**
   * A volley fires only if all its torpedoes fit under maxTorps; e.g. with maxTorps 4 a double
   * shot needs at most 2 live torpedoes.
   */
  public void fireTorpedo() {
    if (!isAlive || isDestroyed) return;
    boolean torpFired=false;
    switch (weapon) {
      case Player.SINGLESHOT:
        if (torps.numSprites<maxTorps) {
          torps.createSprite(x,y,0,TORPSPEED);
          torpFired=true;
        }
        break;
      case Player.DOUBLESHOT:
        if (torps.numSprites<maxTorps-1) {
          torps.createSprite(x-5,y,0,TORPSPEED);
          torps.createSprite(x+5,y,0,TORPSPEED);
          torpFired=true;
        }
        break;
      case Player.TRIPLESHOT:
        if (torps.numSprites<maxTorps-2) {
          torps.createSprite(x,y,0,TORPSPEED);
          // The side torpedoes drift 2 pixels sideways per update and rise one unit slower than
          // the centre one.
          torps.createSprite(x-5,y,-2,TORPSPEED+1);
          torps.createSprite(x+5,y,2,TORPSPEED+1);
          torpFired=true;
        }
        break;
      default:
        break;
    }
    if (torpFired) {
      resourceMgr.playSound(resourceMgr.SOUND_FIRETORP);
    }
  }

  public void reset() {
	super.reset();
	torps.resetAll();
    // Left false here; destroyShip sets it true again after a reset.
    isAlive=false;
    isWarping=false;
    isFlashing=false;
    isShieldEnabled=false;
    isDestroyed=false;
    weapon=SINGLESHOT;
    x = resourceMgr.canvasWidth/2;
    y = resourceMgr.canvasHeight-(FRAME_HEIGHT);
    maxTorps=3;
    moveSpeed=8;
    shieldTime=0;
    flashTime=0;
  }
  public void release() {
    super.release();
    torps.release();
    ship=null;
    shield=null;
  }

}
