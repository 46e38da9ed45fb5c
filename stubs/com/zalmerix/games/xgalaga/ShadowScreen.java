package com.zalmerix.games.xgalaga;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's screen under Robolectric, whose SurfaceView holder hands out no
 * canvas. This holder keeps the view's callbacks and lets the host create and destroy the
 * surface. As on a device, a surface is created with its size: the bitmap is made first, then
 * surfaceCreated and surfaceChanged follow, and until the surface is destroyed lockCanvas hands out
 * a canvas over that bitmap. Frames are drawn under the holder's lock, so a reader holding it sees
 * whole frames.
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

    public void create(int width, int height) {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      for (Callback callback : getCallbacks()) {
        callback.surfaceCreated(this);
      }
      emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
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
