/*
 * Singleton keeping the sound and vibration switches in a SharedPreferences file, both defaulting
 * to on. It builds the options menu titles from string resources, and each menu toggle saves at
 * once with commit. Only the Context given on the first getSingletonObject call is kept; later
 * calls reuse it.
 */
package com.zalmerix.games.xgalaga;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

class Preferences {
  private static final String PREF_SOUNDON = "PREF_SOUNDON";
  private static final String PREF_VIBEON = "PREF_VIBEON";
  private static final String USER_PREFERENCE = "XGALAGA_PREFERENCES";
  private static Preferences ref;
  private SharedPreferences prefs;
  private boolean isSoundOn;
  private boolean isVibeOn;
  private Context context;

  private Preferences(Context context)
  {
    this.context=context;
    load();
  }

  public static synchronized Preferences getSingletonObject(Context context)
  {
    if(ref == null) ref = new Preferences(context);
    return ref;
  }

  /**
   * Throwing keeps the singleton from being duplicated by cloning.
   */
  public Object clone() throws CloneNotSupportedException
  {
      throw new CloneNotSupportedException();
  } 

  public void release()
  {
    // This instance's save() and getPreferences() have no SharedPreferences after release, so the
    // singleton is dropped and the next getSingletonObject call loads a new instance.
    prefs=null;
    ref=null;
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
	
    String soundToggle=context.getString(R.string.sound);
    String vibeToggle=context.getString(R.string.vibe);
    // Titles are the label followed by the on or off string for the current state.
    soundToggle+= isSoundOn ? context.getString(R.string.on):context.getString(R.string.off);
    vibeToggle+= isVibeOn ? context.getString(R.string.on):context.getString(R.string.off);
    menu.findItem(R.id.menu_sound).setTitle(soundToggle);
    menu.findItem(R.id.menu_vibration).setTitle(vibeToggle);
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
	// Returns false for any other item so the caller can handle it.
	boolean processed=false;
    switch (item.getItemId()) {
      case R.id.menu_sound:
    	toggleSound();
        processed=true;
        break;
      case R.id.menu_vibration:
    	toggleVibe();
        processed=true;
        break;
    }
    return processed;
  }

  public SharedPreferences getPreferences()
  {
    return prefs;
  }
  public boolean isSoundOn()
  {
    return isSoundOn;
  }
  public void toggleSound()
  {
    isSoundOn=!isSoundOn;
    save();
  }
  public boolean isVibeOn()
  {
    return isVibeOn;
  }
  public void toggleVibe()
  {
    isVibeOn=!isVibeOn;
    save();
  }
  public void save()
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(PREF_SOUNDON, isSoundOn);
    editor.putBoolean(PREF_VIBEON, isVibeOn);
    editor.commit();
  }

  private void load()
  {
    // Mode 0 is a private file; keys not yet stored read as true.
    prefs=context.getSharedPreferences(USER_PREFERENCE, 0);    
    isSoundOn=prefs.getBoolean(PREF_SOUNDON,true);
    isVibeOn=prefs.getBoolean(PREF_VIBEON,true);
  }
}
