/*
 * Drives the game through GameActivity and GameView under Robolectric, with the view's holder cast
 * to ShadowScreen.Screen so a test can create, resize and destroy the surface itself. Tests that
 * call screen.create start the real loop thread and read its drawn frames from the holder's
 * bitmap. Tests that only emit surfaceChanged give the game its size without ever starting the
 * thread, then step it by calling GameThread methods on the test thread. Internals reads and sets
 * private fields, and the Preferences singleton is dropped before each launch so one test's
 * settings do not carry into the next.
 */
package com.zalmerix.games.xgalaga;

import static com.zalmerix.games.xgalaga.Internals.alive;
import static com.zalmerix.games.xgalaga.Internals.field;
import static com.zalmerix.games.xgalaga.Internals.motion;
import static com.zalmerix.games.xgalaga.Internals.set;
import static com.zalmerix.games.xgalaga.Internals.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The game as the activity and its view join it, on the screen stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
  /**
   * The colour that the ship pixels must have, both for the mini ships in the score line and for
   * the player's ship.
   */
  private static final int SHIP = 0xFF00DCFF;
  private static final int WHITE = 0xFFFFFFFF;
  private ActivityController<GameActivity> controller;
  private GameActivity activity;
  private GameView view;
  /**
   * The view's holder, used to create and destroy the surface and to read the frames the loop
   * draws.
   */
  private ShadowScreen.Screen screen;

  @Before
  public void launch() {
    // This has to happen before setup, because the activity reaches the singleton as soon as its
    // menu is prepared.
    Internals.forgetPreferences();
    controller = Robolectric.buildActivity(GameActivity.class).setup();
    activity = controller.get();
    view = activity.findViewById(R.id.xgalaga);
    screen = (ShadowScreen.Screen) view.getHolder();
  }

  @After
  public void leave() {
    // Only tests that called create have a running loop, and destroy joins it and calls cleanUp,
    // so no loop outlives its test.
    if (view.getThread().isAlive()) {
      screen.destroy();
    }
  }

  private Player player() {
    // Read from the view's current thread on each call, because surfaceCreated replaces a
    // terminated GameThread with a new one and its own player.
    return field(view.getThread(), "player");
  }

  private int torpedoes() {
    return alive(player().getTorps().getSprites());
  }

  private void key(int code) {
    // Dispatching through the activity sends the key to the focused GameView, as on a device. Only
    // ACTION_DOWN is sent, and GameView handles only onKeyDown.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
  }

  /** Waits for the loop to draw a frame that shows the first mini ship. */
  private Bitmap awaitFrame() throws InterruptedException {
    // Polls up to 500 times, 10 ms apart, which is about five seconds. The lock and the copy mean
    // the frame under test is whole and is not changed by later frames.
    for (int i = 0; i < 500; i++) {
      synchronized (screen) {
        Bitmap frame = screen.getBitmap();
        if (frame != null && frame.getPixel(13, 16) == SHIP) {
          return frame.copy(Bitmap.Config.ARGB_8888, false);
        }
      }
      Thread.sleep(10);
    }
    // fail throws, so the return below is never reached; Java still needs it.
    fail("no frame drawn");
    return null;
  }

  /**
   * The rectangle is half-open: x from left to right-1 and y from top to bottom-1.
   */
  private static boolean hasPixel(Bitmap frame, int color, int left, int top, int right, int bottom) {
    for (int y = top; y < bottom; y++) {
      for (int x = left; x < right; x++) {
        if (frame.getPixel(x, y) == color) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void launchRunsTheLoopThatDrawsScoreLineShipsAndSprites() throws Exception {
    // create makes the bitmap first, so the thread started in surfaceCreated has a canvas from its
    // first frame.
    screen.create(320, 480);
    Bitmap frame = awaitFrame();
    assertTrue(view.getThread().isAlive());
    // The mini ships sit 9 pixels apart, at x 13, 22 and 31, one for each of the three lives. A
    // ship at x 40 would fall inside the empty box checked next.
    assertEquals(SHIP, frame.getPixel(22, 16)); // three mini ships, no fourth
    assertEquals(SHIP, frame.getPixel(31, 16));
    assertFalse(hasPixel(frame, SHIP, 37, 10, 44, 18));
    // This only shows that white text was drawn in the score band; which characters were drawn is
    // not checked.
    assertTrue(hasPixel(frame, WHITE, 135, 5, 300, 22)); // "Score: 0     Level: 1"
    // x 160 is the middle of the 320-pixel width.
    assertEquals(SHIP, frame.getPixel(160, 465)); // the player's ship
    assertEquals(0xFF000028, frame.getPixel(5, 300)); // the background
  }

  @Test
  public void keysTrackballAndTouchSentToTheActivityMoveTheShipAndFire() {
    // The loop is not started here, so each input is handled at once on this thread and the
    // position can be read straight after it.
    screen.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 480);
    // Pairs of key and expected x: each of LEFT and Q steps 8 pixels left of the start at 160
    // (160, 152, 144), and RIGHT and W step back (152, 160).
    int[][] moves = {{KeyEvent.KEYCODE_DPAD_LEFT, 152}, {KeyEvent.KEYCODE_Q, 144},
        {KeyEvent.KEYCODE_DPAD_RIGHT, 152}, {KeyEvent.KEYCODE_W, 160}};
    for (int[] move : moves) {
      key(move[0]);
      assertEquals(move[1], player().x);
    }
    activity.dispatchTrackballEvent(motion(MotionEvent.ACTION_MOVE, -1, 0));
    assertEquals(152, player().x);

    // Three shots still fit under the single-shot weapon's limit, so each key adds exactly one
    // torpedo.
    int[] fire = {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_SEARCH};
    for (int i = 0; i < fire.length; i++) {
      key(fire[i]);
      assertEquals(i + 1, torpedoes());
    }
    // Clearing the torpedoes lets the touch and the trackball press each be counted from zero.
    player().getTorps().resetAll();
    activity.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, 100, 100));
    assertEquals(1, torpedoes());
    // A trackball press fires, while a trackball move (as above) steers.
    activity.dispatchTrackballEvent(motion(MotionEvent.ACTION_DOWN, 0, 0));
    assertEquals(2, torpedoes());
  }

  @Test
  public void gameOverShowsTheFinalScoreOnce() {
    screen.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 480);
    GameThread game = view.getThread();
    set(game, "score", 1234);
    player().setShips(1);
    Aliens aliens = field(game, "aliens");
    // An alien torpedo placed on the ship, so the next collision pass destroys the last ship.
    aliens.getTorpedos().createSprite(player().x, player().y, 0, 0);
    game.updateCollisions();
    // Several frames let the game reach game over and post its message more than once if it were
    // going to; the count below must stay at 1.
    for (int i = 0; i < 5; i++) {
      game.updateSprites();
    }
    // Idling the main looper delivers the message to GameView's handler, which shows the toast.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals("Game over. Score: 1234", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void leavingTheActivityOrItsWindowPausesAndAKeyResumes() {
    screen.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 480);
    GameThread game = view.getThread();
    // onPause pauses the thread, and the paused text shows it.
    controller.pause();
    assertEquals("Paused\nPress any key to continue\n", text(game::drawPaused));
    // The first key after a pause only resumes the game, so the ship stays at 160.
    key(KeyEvent.KEYCODE_DPAD_LEFT);
    assertFalse(game.gamePaused());
    assertEquals(160, player().x);

    // Losing focus reaches GameView.onWindowFocusChanged, which pauses the thread.
    activity.getWindow().getDecorView().dispatchWindowFocusChanged(false);
    assertTrue(game.gamePaused());
  }

  @Test
  public void settingsMenuFlipsSavesAndAppliesSoundAndVibration() {
    screen.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 480);
    Menu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    // With no saved settings, both options start on.
    assertEquals("Sound: On", menu.findItem(R.id.menu_sound).getTitle().toString());
    assertEquals("Vibration: On", menu.findItem(R.id.menu_vibration).getTitle().toString());

    shadowOf(activity).clickMenuItem(R.id.menu_sound);
    shadowOf(activity).clickMenuItem(R.id.menu_vibration);
    // The titles are set in onPrepareOptionsMenu, so it is called again to read the flipped state.
    activity.onPrepareOptionsMenu(menu);
    assertEquals("Sound: Off", menu.findItem(R.id.menu_sound).getTitle().toString());
    assertEquals("Vibration: Off", menu.findItem(R.id.menu_vibration).getTitle().toString());
    assertFalse(activity.getSharedPreferences("XGALAGA_PREFERENCES", 0)
        .getBoolean("PREF_SOUNDON", true));

    ResourceMgr resources = field(view.getThread(), "resourceMgr");
    SoundPool sounds = field(resources, "soundPool");
    // With sound off, firing plays no sound, and a vibration request leaves the vibrator at 0 ms.
    key(KeyEvent.KEYCODE_SPACE);
    assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.firetorp));
    resources.vibrate(125);
    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    assertEquals(0, shadowOf(vibrator).getMilliseconds());

    shadowOf(activity).clickMenuItem(R.id.menu_sound);
    key(KeyEvent.KEYCODE_SPACE);
    assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.firetorp));

    // Even after release, flipping vibration back on is still written to the shared preferences.
    Preferences.getSingletonObject(activity).release();
    shadowOf(activity).clickMenuItem(R.id.menu_vibration);
    assertTrue(activity.getSharedPreferences("XGALAGA_PREFERENCES", 0)
        .getBoolean("PREF_VIBEON", false));
  }

  @Test
  public void aDestroyedSurfaceEndsTheLoopAndANewOneStartsANewGame() throws Exception {
    screen.create(320, 480);
    awaitFrame();
    GameThread first = view.getThread();
    // destroy returns only after joining the thread, so the thread is already dead when checked,
    // and cleanUp has dropped its background bitmap.
    screen.destroy();
    assertFalse(first.isAlive());
    assertNull(field(first, "backgroundImage"));

    // surfaceCreated finds the old thread TERMINATED and starts a new GameThread.
    screen.create(320, 480);
    awaitFrame();
    assertNotSame(first, view.getThread());
    assertTrue(view.getThread().isAlive());
  }
}
