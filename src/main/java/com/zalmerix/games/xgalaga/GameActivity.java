package com.zalmerix.games.xgalaga;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows the game view, pauses the game when left, and offers the sound and vibration settings in
 * its options menu.
 */
public class GameActivity extends Activity {
  private GameView gameView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xgalaga_layout);
    gameView = findViewById(R.id.xgalaga);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Leaving the activity always pauses the game; a later key press resumes it.
    gameView.getThread().pause();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.settings, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Both menu callbacks go to the process-wide Preferences object, which titles and flips the
    // sound and vibration items.
    return Preferences.getSingletonObject(this).onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return Preferences.getSingletonObject(this).onOptionsItemSelected(item);
  }
}
