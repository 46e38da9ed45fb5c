package com.zalmerix.games.xgalaga;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's screen under Robolectric, whose SurfaceView holder hands out no
 * canvas. This holder keeps the view's callbacks, lets the host create, size and destroy the
 * surface, and once surfaceChanged has given a size, hands lockCanvas a canvas over a bitmap of
 * that size. Frames are drawn under the holder's lock, so a reader holding it sees whole frames.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {
  private final Screen screen = new Screen();

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    return screen;
  }

  public static class Screen extends FakeSurfaceHolder {
    private volatile Bitmap bitmap;

    public void create() {
      for (Callback callback : getCallbacks()) {
        callback.surfaceCreated(this);
      }
    }

    @Override
    public void emitSurfaceChanged(int format, int width, int height) {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      super.emitSurfaceChanged(format, width, height);
    }

    public void destroy() {
      for (Callback callback : getCallbacks()) {
        callback.surfaceDestroyed(this);
      }
      bitmap = null;
    }

    @Override
    public Canvas lockCanvas() {
      return lockCanvas(null);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
      Bitmap screen = bitmap;
      return screen == null ? null : new Canvas(screen);
    }

    public Bitmap getBitmap() {
      return bitmap;
    }
  }
}
