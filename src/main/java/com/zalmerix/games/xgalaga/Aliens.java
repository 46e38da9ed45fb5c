/*
 * Drives the enemy wave: a level layout fills up to 60 alien slots, each live alien flies its
 * entry path and then homes onto a slot in a 10-column convoy that sweeps sideways, and from the
 * convoy aliens dive along preset or randomly turning paths while firing torpedoes. Each frame,
 * counts are rebuilt, the convoy shifts, every alien is steered and moved, and then torpedoes and
 * the base manager update; all of this pauses while the player warps. An alien's direction doubles
 * as its state: -1 rides the convoy, -2 drops back into it, and 0 to 15 are headings. Slots 0 to 9
 * lead drones at index+9 to index+11.
 */
package com.zalmerix.games.xgalaga;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.Random;

class Aliens extends SpriteMgr {
  private static final int maxAliens = 60;
  /**
   * Number of distinct alien shapes; getImage caches one bitmap per shape, so shape indices run
   * from 0 to 16.
   */
  private static final int numAliens = 17;
  private static final int turnSpeed = 10;
  private static final int torpChance = 60;
  private static final int torpSpeed = 8;
  /**
   * Convoy slot i sits in column i % 10 and row i / 10, each 20 pixels apart, so the 60 slots form
   * six rows.
   */
  private static final int convoyColumns = 10;

  private Bitmap bitmaps[] = new Bitmap[numAliens];
  /**
   * refreshCounts rebuilds numAttacking and numEntering every frame, and they are then adjusted as
   * aliens launch or return.
   */
  private int numAttacking;
  private int maxAttacking;
  /**
   * Left edge of the convoy; updateConvoy keeps it between 10 and canvasWidth - 200 so all 10
   * columns stay on screen.
   */
  private int convoyX;
  /**
   * Convoy drift per frame, +1 or -1; aliens in the convoy or joining it add this to their x to
   * keep pace.
   */
  private int convoyMove;
  private int numEntering;
  private Player player;
  private Level levelLoader;
  private int level;
  /**
   * Speed multiplier for entry and homing moves; the constructor sets it to 1.
   */
  private int metaLevel;
  private AlienTorps alienTorps;
  private Random random;

  public Aliens(ResourceMgr rm, Player p) {
    super(rm, maxAliens);
    alienTorps = new AlienTorps(rm);
    random = rm.random;
    player = p;
    levelLoader = new Level(rm, maxAliens);
    convoyMove = 1;
    metaLevel = 1;
  }

  public AlienTorps getTorpedos() {
    return alienTorps;
  }

  public void loadLevel(int level) {
    resetAll();
    this.level = level;
    // Level 5 allows 11 divers at once; from level 15 the formula gives 31 or more, so the cap of
    // 30 applies.
    maxAttacking = level * 2 + 1;
    if (maxAttacking > 30) {
      // do not allow more than 30 sprites attacking at the same time
      maxAttacking = 30;
    }
    createAliens();
  }

  /**
   * Checks the three drone slots alienNum+9 to alienNum+11, so flagship 3 checks slots 12, 13 and
   * 14; the index must be at most 48 for those slots to exist.
   */
  public int scoreFlagship(Alien alien) {
    // returns the number of drones still escorting this flagship
    int num = 0;
    int alienNum = alien.alienNum;
    for (int j = alienNum + 9; j < alienNum + 12; j++) {
      if (((Alien) sprites[j]).escorting == alienNum) {
        num++;
      }
    }
    return num;
  }

  protected void resetAll() {
    super.resetAll();
    // Clearing the torpedo pool here means loadLevel starts each level with no shots in flight.
    alienTorps.resetAll();
  }

  protected void updateAll() {
    // The counters restart at zero before refreshCounts recounts them; doConvoy and updateAliens
    // then read and adjust them within the same frame.
    numSprites = 0;
    numAttacking = 0;
    numEntering = 0;

    // refreshCounts must run before updateAliens, because doConvoy decides launches from
    // numEntering, numAttacking and numSprites.
    if (!player.isWarping) {
      refreshCounts();
      updateConvoy();
      updateAliens();
      alienTorps.updateAll();
      super.updateAll();
    }
  }

  protected void drawAll(Canvas c) {
    if (!player.isWarping) {
      super.drawAll(c);
      alienTorps.drawAll(c);
    }
  }

  private void fireTorpedo(Alien alien) {
    // new alien torps occur rarely
    // does not take into account current game fps rate
    int torpAdjust = torpChance - level / 2 - (player.getWeapon() * 5);
    if (torpAdjust < 35) {
      torpAdjust = 35;
    }
    int rnd = random.nextInt(torpAdjust);
    if (alienTorps.numSprites >= AlienTorps.maxTorps || rnd != 0) {
      return;
    }
    // take aim...
    int xs;
    // The horizontal speed leads toward the player: more than 200 pixels away gives 3, more than
    // 100 gives 2, and anything closer falls straight.
    if (alien.x > player.getX() + 200) {
      xs = -3;
    } else if (alien.x > player.getX() + 100) {
      xs = -2;
    } else if (alien.x < player.getX() - 200) {
      xs = 3;
    } else if (alien.x < player.getX() - 100) {
      xs = 2;
    } else {
      xs = 0;
    }
    // For example, level 10 with xs = -3 gives 8 + 2 - 3 = 7 pixels down per frame.
    int ys = torpSpeed + level/5;
    // angled torps fall slower
    ys -= Math.abs(xs);
    alienTorps.createSprite(alien.x, alien.y, xs, ys);
  }

  private void updateConvoy() {
    convoyX += convoyMove;
    if (convoyX <= 10) {
      convoyX = 10;
      convoyMove = -convoyMove;
    } else if (convoyX >= resourceMgr.canvasWidth - 200) {
      convoyX = resourceMgr.canvasWidth - 200;
      convoyMove = -convoyMove;
    }
  }

  /**
   * Escorting drones first take their flagship's heading, so the movement below uses that heading
   * in the same frame.
   */
  private void updateAliens() {
    Alien alien;

    int alienNum;
    for (alienNum = 0; alienNum < maxAliens; alienNum++) {
      alien = (Alien) sprites[alienNum];
      if (!alien.isAlive) {
        continue;
      }

      // steering:
      if (alien.escorting >= 0) {
        doEscort(alien);
      }

      if (alien.entering) {
        doEnter(alien);
      } else if (alien.direction == -1) {
        doConvoy(alien);
      } else if (alien.direction == -2) {
        // entering convoy from above
        alien.x += convoyMove;
        // The alien drops 2 pixels per frame until it reaches its row, then snaps to the row and
        // rejoins the convoy as state -1.
        alien.y = alien.y + 2;
        if (alien.y >= convoy_y_pos(alienNum)) {
          alien.y = convoy_y_pos(alienNum);
          alien.direction = -1;
        }
      } else {
        // free moving:
        alien.x = alien.x + AlienPaths.moves[alien.direction][0];
        alien.y = alien.y + AlienPaths.moves[alien.direction][1];

        // wrap around horizontally
        if (alien.x > resourceMgr.canvasWidth + 20) {
          alien.x = -20;
        } else if (alien.x < -20) {
          alien.x = resourceMgr.canvasWidth + 20;
        }

        // An alien that falls off the bottom is placed 30 pixels above the screen at its convoy
        // column and set to state -2 so it drops back into its slot.
        if (alien.y > resourceMgr.canvasHeight) {
          // recalculate initial path and join convoy again...
          alien.x = convoy_x_pos(alienNum) + convoyMove;
          alien.y = -30;
          alien.direction = -2;
          alien.path = -1;
          alien.steer = 2;
          alien.escorting = -1;
          // It no longer dives, so a convoy alien later in this loop may still launch under the
          // cap.
          numAttacking--;

          // free up any drones from us too:
          if (alienNum < convoyColumns) {
            for (int j = alienNum + 9; j < alienNum + 12; j++) {
              ((Alien) sprites[j]).escorting = -1;
            }
          }
        } else if (alien.y < 0) {
          alien.direction = 8;
        }

        // Drones skip steering because doEscort has already copied the flagship's heading.
        if (alien.escorting < 0) {
          // choose new direction
          // based on preset path or current heading
          alien.steer--;
          // steer counts the frames left on the current heading; when it runs out, the next
          // heading comes from the path or from a random turn.
          if (alien.steer <= 0) {
            if (alien.path >= 0) {
              int lastdir = alien.direction;
              alien.pathPos++;
              alien.direction = AlienPaths.paths[alien.path][alien.pathPos][0];
              alien.steer = AlienPaths.paths[alien.path][alien.pathPos][1];
              // A negative direction ends the path table, so the alien keeps its last heading and
              // retries start_path until it gets a path with a non-negative duration.
              if (alien.direction < 0) {
                // done yet?
                alien.direction = lastdir;
                do {
                  start_path(alien);
                } while (alien.path < 0 || alien.steer < 0);
              }
            } else {
              // Without a path, the alien turns one step up or down the 16 headings at random,
              // wrapping between 15 and 0, and holds the new heading for turnSpeed frames.
              if (random.nextInt(2) != 0) {
                alien.direction++;
                if (alien.direction > 15) {
                  alien.direction = 0;
                }
              } else {
                alien.direction--;
                if (alien.direction < 0) {
                  alien.direction = 15;
                }
              }
              alien.steer = turnSpeed;
            }
          }
        }

        // if firing allowed, may fire here:
        fireTorpedo(alien);
      }
    }
  }

  /**
   * Nothing launches while any alien is still entering or while the attacker cap is reached.
   */
  public void doConvoy(Alien alien) {
    // move alongst the convoy:
    alien.x += convoyMove;

    int r = random.nextInt(9000);
    if (numEntering != 0) {
      // on entry mode, don't bother checking for attack path(s)
    } else if (numAttacking < maxAttacking)
    // if start attack chance has arrived
    {
      // If fewer aliens are alive than the cap, any convoy alien launches; otherwise r must fall
      // below level + (48 - alive) * 2, so level 3 with 40 alive gives a 19 in 9000 chance per
      // frame.
      if ((numSprites < maxAttacking)
          || (r < level + ((48 - numSprites) * 2))) {
        // .. and send him on his way:
        switch (random.nextInt(2)) {
          case 0:
            alien.direction = AlienPaths.paths[0][0][0];
            alien.steer = AlienPaths.paths[0][0][1];
            alien.path = 0;
            break;
          default:
            alien.direction = AlienPaths.paths[1][0][0];
            alien.steer = AlienPaths.paths[1][0][1];
            alien.path = 1;
            break;
        }
        alien.pathPos = 0;
        // Counting the launch at once keeps later convoy aliens in this frame's loop from going
        // past maxAttacking.
        numAttacking++;

        // start alien drones too if any...
        int alienNum = alien.alienNum;
        // A launching flagship takes its live drones that are still in the convoy as escorts.
        if (alienNum < convoyColumns) {
          for (int j = alienNum + 9; j < alienNum + 12; j++) {
            if (((Alien) sprites[j]).isAlive
                && ((Alien) sprites[j]).direction == -1) {
              // send along any alive drones still in convoy
              ((Alien) sprites[j]).escorting = alienNum;
            }
          }
        }
      }
    }
  }

  /**
   * A drone copies its flagship's heading while the flagship dives, is freed to steer alone if the
   * flagship dies, and is sent back with it when the flagship's direction turns negative.
   */
  public void doEscort(Alien alien) {
    int alienNum = alien.alienNum;
    Alien flagShip = (Alien) sprites[alien.escorting];
    Alien drone = (Alien) sprites[alienNum];
    if (!flagShip.isAlive) {
      drone.escorting = -1;
    } else if (flagShip.direction >= 0) {
      drone.direction = flagShip.direction;
    } else {
      // flag resetting, reset drone too
      drone.x = convoy_x_pos(alienNum) + convoyMove;
      drone.y = -10;
      drone.direction = -2;
      drone.path = -1;
      drone.steer = 2;
      drone.escorting = -1;
    }
  }

  /**
   * An entering alien first counts down enterDelay, then follows its level path from levelLoader,
   * and finally homes onto its convoy slot.
   */
  public void doEnter(Alien alien) {
    int i = alien.alienNum;
    if (alien.enterDelay >= 1) {
      alien.enterDelay--;
    }
    // delay before the alien starts its entry path
    else if (alien.path >= 0) {
      // follow preprogrammed path
      // faster for metaLevels
      alien.x = alien.x + AlienPaths.moves[alien.direction][0] + metaLevel
          * AlienPaths.moves[alien.direction][0] / 2;
      // Each step is scaled by metaLevel: a step of 4 at metaLevel 1 becomes 4 + 1 * 4 / 2 = 6,
      // while a step of 1 stays 1 because of integer division.
      alien.y = alien.y + AlienPaths.moves[alien.direction][1] + metaLevel
          * AlienPaths.moves[alien.direction][1] / 2;

      alien.steer--;
      if (alien.steer <= 0) {
        alien.pathPos++; // move on to next position in path
        alien.direction = levelLoader.get_dir(alien.path, alien.pathPos);
        alien.steer = levelLoader.get_duration(alien.path, alien.pathPos);
        // shorten the steps on faster metaLevels
        if (metaLevel > 1) {
          // The division happens in double and is truncated on assignment, so a duration of 10 at
          // metaLevel 3 becomes 10 / 2 = 5.
          alien.steer /= 1 + (metaLevel - 1) * 0.5;
        }

        if (alien.direction < 0) {
          // path done, head for the convoy position
          alien.path = -1;
        }
      }

      // and possibly fire torpedo
      fireTorpedo(alien);

    } else {
      // check for a clear path to the alien's position in convoy
      int xDifference = Math.abs(convoy_x_pos(i) - alien.x);
      // An axis counts as aligned within metaLevel * 2 + 4 pixels, which is 6 at metaLevel 1.
      int yDifference = Math.abs(convoy_y_pos(i) - alien.y);
      if (yDifference < (metaLevel * 2 + 4)) {
        // vertical line
        alien.y = convoy_y_pos(i);
        // With both axes aligned, the alien snaps to its slot and returns without moving further
        // this frame.
        if (xDifference < (metaLevel * 2 + 4)) {
          // we are in position
          alien.x = convoy_x_pos(i);
          alien.direction = -1;
          alien.entering = false;
          return;
        }
        alien.direction = 0;
        if (convoy_x_pos(i) > alien.x) {
          // scoot directly horizontally towards convoy
          alien.direction = 4;
        } else {
          alien.direction = 12;
        }
      } else if (convoy_y_pos(i) < alien.y) {
        // convoy is above us, try to scoot up to convoy position
        if (xDifference < (metaLevel * 2 + 4)) {
          // directly in line, move in pretty straight
          alien.x = convoy_x_pos(i);
          alien.direction = 0;
        } else if (convoy_x_pos(i) > alien.x) {
          // diagonal
          alien.direction = 2;
        } else {
          alien.direction = 14;
        }
      } else {
        // convey is below, just scoot down to align
        if (xDifference < (metaLevel * 2 + 4)) {
          // directly in line, move in pretty straight
          alien.x = convoy_x_pos(i);
          alien.direction = 8;
        } else if (convoy_x_pos(i) > alien.x) {
          // diagonal
          alien.direction = 6;
        } else {
          alien.direction = 10;
        }
      }

      // with direction all set up, apply direction to alien
      alien.x = alien.x + AlienPaths.moves[alien.direction][0] + metaLevel
          * AlienPaths.moves[alien.direction][0] / 2;
      alien.y = alien.y + AlienPaths.moves[alien.direction][1] + metaLevel
          * AlienPaths.moves[alien.direction][1] / 2;
    }
  }

  /**
   * Picks one of paths 2 to 9 at random and tries to start it at the alien's current heading.
   */
  private void start_path(Alien alien) {
    // choose new path
    switch (random.nextInt(8)) {
      case 0:
        start_path(2, alien);
        break;
      case 1:
        start_path(3, alien);
        break;
      case 2:
        start_path(4, alien);
        break;
      case 3:
        start_path(5, alien);
        break;
      case 4:
        start_path(6, alien);
        break;
      case 5:
        start_path(7, alien);
        break;
      case 6:
        start_path(8, alien);
        break;
      case 7:
        start_path(9, alien);
        break;
      default:
        // no path
        alien.steer = turnSpeed;
        alien.path = -1;
        break;
    }
  }

  /**
   * Scans the path for the first entry whose direction matches the alien's heading, stopping at a
   * negative end marker or after 50 entries, and resumes the path from that entry with its
   * duration.
   */
  private void start_path(int path, Alien alien) {
    // start preprogrammed path at current heading position
    int i;
    for (i = 0; (i < 50) && (AlienPaths.paths[path][i][0] >= 0)
        && (AlienPaths.paths[path][i][0] != alien.direction); i++) {
      if (AlienPaths.paths[path][i][0] < 0) {
        // no path
        alien.steer = turnSpeed;
        alien.path = -1;
        return;
      }
    }
    // If 50 entries pass without a stop, the alien gets no path and a turnSpeed hold, and the
    // caller's loop retries.
    if (i >= 50) {
      alien.steer = turnSpeed;
      alien.path = -1;
    } else {
      alien.path = path;
      alien.pathPos = i;
      alien.steer = AlienPaths.paths[path][i][1];
    }
  }

  /**
   * For example, slot 23 is in column 3, so x = convoyX + 60.
   */
  public int convoy_x_pos(int i) {
    return convoyX + (i % convoyColumns) * 20;
  }

  /**
   * For example, slot 23 is in row 2, so y = 2 * 20 + 40 = 80.
   */
  public int convoy_y_pos(int i) {
    return i / convoyColumns * 20 + 40;
  }

  private void refreshCounts() {
    for (int i = 0; i < maxAliens; i++) {
      Alien alien = (Alien) sprites[i];
      if (alien.isAlive) {
        numSprites++;
        // Only diving aliens that are neither drones nor entering count toward the attacker cap.
        if (alien.direction >= 0 && alien.escorting < 0 && !alien.entering) {
          numAttacking++;
        }
        if (alien.entering) {
          numEntering++;
        }
      }
    }
  }

  /**
   * Each Alien holds its own index, which the convoy, escort and drone-slot arithmetic rely on.
   */
  protected void createSprites() {
    sprites = new Alien[maxAliens];
    for (int i = 0; i < maxAliens; i++) {
      sprites[i] = new Alien(resourceMgr, i);
    }
  }

  private void createAliens() {
    levelLoader.readLevel(level);
    for (int i = 0; i < maxAliens; i++) {
      numSprites++;
      Alien alien = (Alien) sprites[i];
      updateAlien(alien);
    }
  }

  /**
   * Slots whose shape is -1 stay inactive for the level; the others start entering at path
   * position 0 with no escort.
   */
  private void updateAlien(Alien alien) {
    int aType = levelLoader.get_shape(alien.alienNum);
    if (aType != -1) {
      levelLoader.updateAlien(alien);
      alien.isAlive = true;
      alien.entering = true;
      alien.pathPos = 0;
      alien.escorting = -1;
      alien.bitmap = getImage(aType);
    }
  }

  /**
   * Decodes each shape's drawable on first use and reuses it afterwards; idx must be 0 to 16 to
   * fit the cache.
   */
  private Bitmap getImage(int idx) {
    if (bitmaps[idx] != null) {
      return bitmaps[idx];
    }

    int resId;
    switch (idx) {
      default:
      case 0:
        resId = R.drawable.alien1;
        break;
      case 1:
        resId = R.drawable.alien2;
        break;
      case 2:
        resId = R.drawable.alien3;
        break;
      case 3:
        resId = R.drawable.alien4;
        break;
      case 4:
        resId = R.drawable.alien5;
        break;
      case 5:
        resId = R.drawable.alien6;
        break;
      case 6:
        resId = R.drawable.alien7;
        break;
      case 7:
        resId = R.drawable.alien8;
        break;
      case 8:
        resId = R.drawable.alien9;
        break;
      case 9:
        resId = R.drawable.alien10;
        break;
      case 10:
        resId = R.drawable.alien11;
        break;
      case 11:
        resId = R.drawable.alien12;
        break;
      case 12:
        resId = R.drawable.alien13;
        break;
      case 13:
        resId = R.drawable.alien14;
        break;
      case 14:
        resId = R.drawable.alien15;
        break;
      case 15:
        resId = R.drawable.alien16;
        break;
      case 16:
        resId = R.drawable.alien17;
        break;
    }

    bitmaps[idx] = BitmapFactory.decodeResource(resources, resId);
    return bitmaps[idx];
  }

  public void release() {
    super.release();
    levelLoader.release();
    player = null;
    random = null;
    for (int i = 0; i < numAliens; i++) {
      bitmaps[i] = null;
    }
    alienTorps.release();
  }

}
