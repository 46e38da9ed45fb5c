package com.zalmerix.games.xgalaga;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.util.function.Consumer;

/** Reads and sets the game's private state for the tests, and records the text it draws. */
final class Internals {
  private Internals() {
  }

  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) {
    try {
      // find walks superclasses too, so fields inherited from Sprite or SpriteMgr resolve.
      return (T) find(owner.getClass(), name).get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static void set(Object owner, String name, Object value) {
    try {
      // A Class owner means a static field, set with a null receiver.
      find(owner instanceof Class ? (Class<?>) owner : owner.getClass(), name)
          .set(owner instanceof Class ? null : owner, value);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static Field find(Class<?> type, String name) throws NoSuchFieldException {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        // Needed because the game's fields are private.
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** Preferences is a process-wide singleton: each test starts from the saved settings anew. */
  static void forgetPreferences() {
    set(Preferences.class, "ref", null);
  }

  /** How many of a manager's sprites are alive. */
  static int alive(Object[] sprites) {
    int n = 0;
    for (Object s : sprites) {
      // Every element must be a Sprite, else this throws ClassCastException.
      n += ((Sprite) s).isAlive ? 1 : 0;
    }
    return n;
  }

  static MotionEvent motion(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // Down time and event time are both now; no meta keys.
    return MotionEvent.obtain(now, now, action, x, y, 0);
  }

  /** The lines of text that draw writes on a canvas. */
  static String text(Consumer<Canvas> draw) {
    StringBuilder out = new StringBuilder();
    // Both drawText forms are recorded, one line per call ending in "\n", so "" means nothing was
    // drawn; other drawing goes to a throwaway bitmap.
    draw.accept(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        out.append(text.subSequence(start, end)).append('\n');
      }

      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        out.append(text).append('\n');
      }
    });
    return out.toString();
  }
}
