package com.zalmerix.games.xgalaga;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.SurfaceView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start under Robolectric, doing the host's part and no more: launches the activity, creates
 * a 320x480 surface, presses the keys of -Dkeys (KeyEvent names, NAME*N for N presses a frame
 * apart), lets the game run for -Dseconds, delivers the game's messages, then writes the screen to
 * target/screen.png and prints any toast.
 *
 * mvn test -Dtest=Play -Dkeys="DPAD_LEFT*10 SPACE" -Dseconds=3
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
  @Test
  public void play() throws Exception {
    GameActivity activity = Robolectric.setupActivity(GameActivity.class);
    SurfaceView view = activity.findViewById(R.id.xgalaga);
    ShadowScreen.Screen screen = (ShadowScreen.Screen) view.getHolder();
    screen.create(320, 480);
    for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
      if (key.isEmpty()) {
        continue;
      }
      String[] press = key.split("\\*");
      int code = KeyEvent.class.getField("KEYCODE_" + press[0]).getInt(null);
      for (int n = press.length > 1 ? Integer.parseInt(press[1]) : 1; n > 0; n--) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Thread.sleep(25);
      }
    }
    Thread.sleep((long) (Double.parseDouble(System.getProperty("seconds", "2")) * 1000));
    shadowOf(getMainLooper()).idle();
    synchronized (screen) {
      try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
        screen.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
    screen.destroy();
    if (ShadowToast.getLatestToast() != null) {
      System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
  }
}
