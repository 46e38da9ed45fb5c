/*
 * Builds a GameThread directly on a plain SurfaceView holder, gives it a 320x480 field, and never
 * starts it. Each test moves the game forward itself with updateSprites and updateCollisions, so
 * everything runs on the test thread. The handler keeps copies of the messages the game sends
 * instead of showing a toast. The helpers place a torpedo or a prize right on its target, so a
 * single updateCollisions call settles the hit. slots is the Aliens manager's sprite array,
 * indexed by convoy slot.
 */
package com.zalmerix.games.xgalaga;

import static com.zalmerix.games.xgalaga.Internals.alive;
import static com.zalmerix.games.xgalaga.Internals.field;
import static com.zalmerix.games.xgalaga.Internals.motion;
import static com.zalmerix.games.xgalaga.Internals.set;
import static com.zalmerix.games.xgalaga.Internals.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game as GameThread joins it, stepped frame by frame with its own update methods. */
@RunWith(RobolectricTestRunner.class)
public class GameThreadTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Each message is copied with Message.obtain because the looper recycles the original once
   * handleMessage returns.
   */
  private final List<Message> messages = new ArrayList<>();
  private GameThread game;
  private Player player;
  private Aliens aliens;
  private Alien[] slots;

  @Before
  public void startGame() {
    Internals.forgetPreferences();
    Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        messages.add(Message.obtain(msg));
      }
    };
    game = new GameThread(new SurfaceView(context).getHolder(), context, handler);
    // Positions below follow from this size: the ship's middle is at x 160, and after a warp the
    // ship sits at y 460.
    game.setSurfaceSize(320, 480);
    player = field(game, "player");
    aliens = field(game, "aliens");
    // The manager's array holds Alien objects, one per convoy slot.
    slots = (Alien[]) aliens.sprites;
  }

  /**
   * Sprites are moved before collisions are checked, once per frame.
   */
  private void frames(int n) {
    for (int i = 0; i < n; i++) {
      game.updateSprites();
      game.updateCollisions();
    }
  }

  /**
   * Steps until no alien is entering, then checks that each sits in its convoy slot; parked aliens
   * run up to 2 pixels off their column after the convoy turns at an edge.
   */
  private void settle() {
    // Only updateSprites runs here, so no collisions happen and every alien stays alive while the
    // wave settles.
    for (int frame = 0; frame < 1000; frame++) {
      boolean entering = false;
      for (Alien a : slots) {
        entering |= a.isAlive && a.entering;
      }
      if (!entering) {
        for (int i = 0; i < slots.length; i++) {
          if (slots[i].isAlive) {
            assertEquals(-1, slots[i].direction);
            assertEquals(aliens.convoy_x_pos(i), slots[i].x, 2);
            assertEquals(aliens.convoy_y_pos(i), slots[i].y);
          }
        }
        return;
      }
      game.updateSprites();
    }
    fail("aliens still entering after 1000 frames");
  }

  private void shoot(Alien alien) {
    // A player torpedo placed at the alien's position is a certain hit.
    player.getTorps().createSprite(alien.x, alien.y, 0, 0);
    game.updateCollisions();
    assertFalse(alien.isAlive);
  }

  private void hitPlayer() {
    // An alien torpedo placed at the ship's position is a hit unless the ship is shielded,
    // warping, destroyed or flashing.
    aliens.getTorpedos().createSprite(player.x, player.y, 0, 0);
    game.updateCollisions();
  }

  /**
   * Prize slot 0 is reused for each catch. x is set 10 pixels right of the ship, and y decides
   * whether the ship reaches it.
   */
  private void catchPrize(int type, int y) {
    Prize prize = (Prize) ((Prizes) field(game, "prizes")).sprites[0];
    prize.setType(type);
    prize.x = player.x + 10;
    prize.y = y;
    prize.setAlive(true);
    game.updateCollisions();
  }

  @Test
  public void wavesFlyInAfterTheirDelaysSettleAndAttackersRejoinTheConvoy() {
    // Level 1 fills 28 convoy slots.
    assertEquals(28, alive(slots));
    // Slot 5 starts at once on path 1 (300,-10 on the 400x500 grid); slot 13 waits 24 frames.
    assertEquals(240, slots[5].x);
    // Scaled onto the 320x480 field: 300 * 320 / 400 = 240, and -10 * 480 / 500 = -9.6, which
    // truncates to -9.
    assertEquals(-9, slots[5].y);
    int lateY = slots[13].y;
    frames(1);
    assertEquals(-3, slots[5].y);
    // Slot 13's y is unchanged after one frame because its delay has not run out.
    assertEquals(lateY, slots[13].y);
    settle();

    Alien diver = null;
    boolean fellOff = false;
    for (int frame = 0; frame < 3000; frame++) {
      game.updateSprites();
      for (Alien a : slots) {
        // The first alien with a heading that is not escorting anyone is taken as the attacker to
        // follow.
        if (diver == null && a.isAlive && a.direction >= 0 && a.escorting < 0) {
          diver = a;
        }
      }
      if (diver != null) {
        // Direction -2 means it has left the screen and is dropping back in. It must then park
        // (-1) exactly on its convoy row.
        fellOff |= diver.direction == -2;
        if (fellOff && diver.direction == -1) {
          assertEquals(aliens.convoy_y_pos(diver.alienNum), diver.y);
          return;
        }
      }
    }
    fail("no attacker came back to the convoy");
  }

  @Test
  public void torpedoKillsScoreByAlienRowFlagshipEscortsAndDive() {
    settle();
    int score = 0;
    // The points asserted below are 50 for a drone in the convoy, 400 for a diving drone of row 2,
    // 200 for a flagship in the convoy and 2000 for a diving flagship with two escorts.
    shoot(slots[23]); // drone in convoy
    assertEquals(score += 50, (int) field(game, "score"));
    assertEquals(1, alive(((Explosions) field(game, "explosions")).sprites));
    assertEquals("Score: 50     Level: 1\n", text(game::drawScore));

    slots[24].direction = 8; // diving drone of row 2
    shoot(slots[24]);
    assertEquals(score += 400, (int) field(game, "score"));

    shoot(slots[3]); // flagship in convoy
    assertEquals(score += 200, (int) field(game, "score"));

    slots[4].direction = 8; // diving flagship with two escorts
    slots[13].escorting = 4;
    slots[14].escorting = 4;
    shoot(slots[4]);
    assertEquals(score += 2000, (int) field(game, "score"));
    // The 2000-point kill also shows one bubble.
    assertEquals(1, alive(((Bubbles) field(game, "bubbles")).sprites));
  }

  @Test
  public void extraShipsComeAt20000Then50000AndEach50000After() {
    settle();
    // Each score is 10 short of a threshold (20000, 50000, 100000), so the next kill crosses it,
    // adds a ship (3 to 4, 5, 6) and moves nextBonus 50000 on.
    int[] before = {19990, 49990, 99990};
    int[] next = {50000, 100000, 150000};
    for (int i = 0; i < before.length; i++) {
      set(game, "score", before[i]);
      shoot(slots[31 + i]);
      assertEquals(4 + i, player.getShips());
      assertEquals(next[i], (int) field(game, "nextBonus"));
    }
    assertTrue(((Bonus) field(game, "bonusShip")).isAlive);
    set(game, "score", 100100);
    shoot(slots[35]);
    assertEquals(6, player.getShips());
  }

  @Test
  public void caughtPrizesChangeTheWeaponRaiseTheShieldAndTheSmartBombClearsTheWave() {
    // A prize at y 400 is above the ship at 460 and is missed; one at y 470 is caught.
    catchPrize(1, 400); // too high up to catch
    assertEquals(0, player.getWeapon());
    catchPrize(1, 470);
    assertEquals(1, player.getWeapon());
    assertEquals(4, player.getMaxTorps());
    // Repeating weapon 1 raises the limit from 4 to 5. Going back to type 0 keeps 5, and type 5
    // raises it to 6.
    catchPrize(1, 470); // the same weapon again adds a torpedo
    assertEquals(5, player.getMaxTorps());
    catchPrize(0, 470); // back to single shot keeps the count
    assertEquals(0, player.getWeapon());
    assertEquals(5, player.getMaxTorps());
    catchPrize(5, 470);
    assertEquals(6, player.getMaxTorps());
    catchPrize(3, 470);
    assertTrue(player.isShieldEnabled);
    // The shield takes this hit, so the ship count stays at 3.
    hitPlayer();
    assertEquals(3, player.getShips());

    // The smart bomb kills all 28 aliens, each with an explosion, and scores them.
    catchPrize(4, 470);
    assertEquals(0, alive(slots));
    assertEquals(28, alive(((Explosions) field(game, "explosions")).sprites));
    assertTrue((int) field(game, "score") > 0);
  }

  @Test
  public void alienTorpedoCostsALifeAndTheLastEndsTheGameUntilAKey() {
    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    // The first hit costs a ship (3 to 2), marks the ship destroyed and vibrates for 125 ms.
    hitPlayer();
    assertEquals(2, player.getShips());
    assertTrue(player.isDestroyed);
    assertEquals(125, shadowOf(vibrator).getMilliseconds());
    hitPlayer(); // a destroyed, then flashing, ship can't be hit
    assertEquals(2, player.getShips());

    player.setShips(1);
    player.isDestroyed = false;
    player.isFlashing = false;
    hitPlayer();
    assertEquals(0, player.getShips());
    assertFalse(player.isAlive);
    // Frames let the game notice that no ships are left and post its one message carrying the
    // score.
    frames(5);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, messages.size());
    assertEquals((int) field(game, "score"), messages.get(0).getData().getInt("score"));
    assertTrue(text(game::drawGameOver).startsWith("Game Over\n"));
    game.pauseGame(); // a finished game never pauses, so the key starts a new game
    assertFalse(game.gamePaused());

    // Any key after game over restarts with 3 ships and clears the game-over text.
    game.doKeyDown(KeyEvent.KEYCODE_A, null);
    assertEquals(3, player.getShips());
    assertTrue(player.isAlive);
    assertEquals("", text(game::drawGameOver));
  }

  @Test
  public void clearedWaveLoadsTheNextLevelWhileTheShipWarps() {
    // Marking every alien dead leaves the wave empty, and two frames are enough to load level 2
    // and its 28 aliens.
    for (Alien a : slots) {
      a.isAlive = false;
    }
    frames(2);
    assertEquals(2, (int) field(game, "currentLevel"));
    assertEquals(28, alive(slots));
    assertTrue(player.isWarping);
    assertEquals("     Level: 2\n", text(game::drawLevel));
    hitPlayer(); // a warping ship can't be hit
    assertEquals(3, player.getShips());
    int y = slots[3].y;
    // Up to 200 frames are allowed for the warp to end; the ship then rests at y 460, and slot 3's
    // y must not have moved.
    for (int frame = 0; player.isWarping && frame < 200; frame++) {
      frames(1);
    }
    assertFalse(player.isWarping);
    assertEquals(460, player.y);
    assertEquals(y, slots[3].y); // aliens wait for the warp
    assertEquals("", text(game::drawLevel));
  }

  @Test
  public void keysTrackballAndTouchFollowThePauseAndTheEdges() {
    game.pause();
    // The key is consumed (true) but only resumes; the move is dropped.
    assertTrue(game.doKeyDown(KeyEvent.KEYCODE_Q, null));
    assertFalse(game.gamePaused());
    assertEquals(160, player.x); // the key only resumed
    assertTrue(text(game::drawPaused).isEmpty());

    game.pause();
    game.doTouchMotion(motion(MotionEvent.ACTION_DOWN, 0, 0));
    // numSprites is read after updateAll, which brings the count up to date.
    player.getTorps().updateAll();
    assertEquals(1, player.getTorps().numSprites); // a touch fires even while paused
    // A trackball move while paused is not handled and returns false.
    assertFalse(game.doTrackball(motion(MotionEvent.ACTION_MOVE, -1, 0)));
    game.resumeGame();

    assertTrue(game.doTrackball(motion(MotionEvent.ACTION_MOVE, -1, 0)));
    assertEquals(152, player.x);
    assertTrue(game.doTrackball(motion(MotionEvent.ACTION_MOVE, 1, 0)));
    assertEquals(160, player.x);
    // 30 steps of 8 pixels would reach 400, but x stops at 310 on the 320-wide field.
    for (int i = 0; i < 30; i++) {
      game.doKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }
    assertEquals(310, player.x);
    // A key the game does not use returns false.
    assertFalse(game.doKeyDown(KeyEvent.KEYCODE_A, null));
  }

  @Test
  public void eachWeaponFiresOnlyWhileItsTorpedoesFitUnderTheLimit() {
    // Pairs of weapon and the number of torpedoes in flight after ten attempts. The limits set are
    // 3, 5 and 7, and weapons 1 and 2 stop one below theirs, as the test's name describes.
    int[][] weaponShots = {{0, 3}, {1, 4}, {2, 6}};
    for (int[] w : weaponShots) {
      player.reset();
      player.isAlive = true;
      player.setWeapon(w[0]);
      player.setMaxTorps(w[0] == 0 ? 3 : w[0] == 1 ? 5 : 7);
      for (int i = 0; i < 10; i++) {
        player.fireTorpedo();
        player.getTorps().updateAll();
      }
      assertEquals(w[1], player.getTorps().numSprites);
    }
    // A destroyed ship fires nothing.
    player.destroyShip();
    player.getTorps().resetAll();
    player.fireTorpedo();
    player.getTorps().updateAll();
    assertEquals(0, player.getTorps().numSprites);
  }

  @Test
  public void everyLevelFileLoadsAndPathLinesParseToSteps() throws Exception {
    for (int n = 1; n <= 15; n++) {
      // Each of levels 1 to 15 must fill at least 28 slots and settle into its convoy.
      aliens.loadLevel(n);
      assertTrue(alive(slots) >= 28);
      settle();
    }
    Level level = field(aliens, "levelLoader");
    // Level 16 maps back to the first level's resource.
    assertEquals(R.raw.level1, level.get_LevelIdx(16));
    // The test expects path k to be stored in slot 20. Headings use the compass numbering of
    // AlienPaths: nne 1, wsw 11, s 8, e 4. The last heading, e, has no count of its own and reads
    // back as 7 here.
    level.readLine("path.k: -20,100: nne 3 wsw 12 s 7 e");
    // The step after the last one is the {-1, -1} end mark, which is why len is 4.
    int[][] steps = {{1, 3}, {11, 12}, {8, 7}, {4, 7}, {-1, -1}};
    for (int i = 0; i < steps.length; i++) {
      assertEquals(steps[i][0], level.get_dir(20, i));
      assertEquals(steps[i][1], level.get_duration(20, i));
    }
    assertEquals(4, level.pathinfo[20].len);
    assertEquals(-20, level.pathinfo[20].startx);
    assertEquals(100, level.pathinfo[20].starty);
  }

  @Test
  public void everyAttackPathEndsOnAHeadingThatPathsTwoToNineGoOnFrom() {
    // For every path, the last real step's heading must appear in some step of paths 2 to 9, so an
    // alien that finishes any path has a step to go on from.
    for (int[][] path : AlienPaths.paths) {
      assertEquals(-1, path[path.length - 1][0]);
      int last = path[path.length - 2][0];
      boolean continues = false;
      for (int p = 2; p <= 9; p++) {
        for (int[] step : AlienPaths.paths[p]) {
          continues |= step[0] == last;
        }
      }
      assertTrue(continues);
    }
  }
}
