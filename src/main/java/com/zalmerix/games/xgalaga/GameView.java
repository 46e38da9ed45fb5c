package com.zalmerix.games.xgalaga;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

/**
 * The game's view: runs GameThread on its surface and hands it the surface size and the
 * player's input.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
  private GameThread thread;
  private final Handler handler;

  public GameView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getHolder().addCallback(this);
    // GameThread sends its one message when the game is over, with the final score.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        Toast.makeText(getContext(), "Game over. Score: " + msg.getData().getInt("score"),
            Toast.LENGTH_LONG).show();
      }
    };
    // The thread is made here but started only in surfaceCreated, once the surface exists.
    thread = new GameThread(getHolder(), context, handler);
    // Focusable in touch mode too, so that keys reach the game from the start.
    setFocusableInTouchMode(true);
  }

  public GameThread getThread() {
    return thread;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
    return thread.doKeyDown(keyCode, msg);
  }

  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    return thread.doTrackball(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return thread.doTouchMotion(event);
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // Only losing focus acts; regaining it leaves the game paused until a key.
    if (!hasWindowFocus) {
      thread.pause();
    }
  }

  public void surfaceCreated(SurfaceHolder holder) {
    // A thread starts only once, so a new surface after the last loop ended gets a new game.
    if (thread.getState() == Thread.State.TERMINATED) {
      thread = new GameThread(holder, getContext(), handler);
    }
    thread.setRunning(true);
    // A Thread can be started once only; the TERMINATED check above swaps in a fresh one after a
    // destroyed surface.
    thread.start();
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Arrives after surfaceCreated and again on every resize.
    thread.setSurfaceSize(width, height);
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    thread.setRunning(false);
    boolean retry = true;
    // Waits until the loop really ends before the surface goes; an interrupt does not end the
    // wait.
    while (retry) {
      try {
        thread.join();
        retry = false;
      } catch (InterruptedException e) {
        // keep waiting for the loop to end
      }
    }
    // Runs only after join returns, so cleanUp never overlaps a frame being drawn.
    thread.cleanUp();
  }
}
