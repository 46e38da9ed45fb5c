/*
 * Holds the resources the game shares: canvas size, one Random, four Paints and the sound and
 * vibration services. The constructor builds three white anti-aliased text paints (sizes 15, 10
 * and 30) and a black fill paint for sprites. It then gets the Vibrator, calls loadSounds and
 * finally loadSettings. vibrate and playSound both need the prefs object that loadSettings sets.
 * The SOUND_ fields hold the IDs that callers pass to playSound, and release frees the SoundPool.
 */
package com.zalmerix.games.xgalaga;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.Random;

class ResourceMgr {
    public Context context;
    public Resources resources;
    public Paint scorePaint;
    public Paint spritePaint;
    public Paint generalPaint;
    public Paint resetPaint;
    public Random random;
    public int canvasHeight;
    public int canvasWidth;

    private Vibrator vibrator;
    private Preferences prefs;
    private SoundPool soundPool;
    /**
     * Sound IDs returned by SoundPool.load; they are only meaningful for this soundPool.
     */
    public int SOUND_EXPLOSION;
    public int SOUND_TORPHIT;
    public int SOUND_FIRETORP;
    public int SOUND_PRIZE;
    public int SOUND_SHIELD;
    public int SOUND_SMART;
    public int SOUND_WARP;
    private float streamVolumeCurrent;
    private float streamVolumeMax;
    private float volume;
    private AudioManager mgr;
    private boolean soundOn;
    private boolean vibeOn;

    /**
     * ResourceMgr
     */
    public ResourceMgr(Context context, Resources res, int canvasWidth,
            int canvasHeight) {
        this.context = context;
        this.resources = res;
        this.canvasHeight = canvasHeight;
        this.canvasWidth = canvasWidth;
        this.random = new Random();
        this.scorePaint = new Paint();
        this.scorePaint.setARGB(255, 255, 255, 255);
        this.scorePaint.setTextSize(15);
        this.scorePaint.setAntiAlias(true);
        this.scorePaint.setStyle(Style.FILL_AND_STROKE);
        this.resetPaint = new Paint();
        this.resetPaint.setARGB(255, 255, 255, 255);
        this.resetPaint.setTextSize(10);
        this.resetPaint.setAntiAlias(true);
        this.resetPaint.setStyle(Style.FILL_AND_STROKE);
        this.generalPaint = new Paint();
        this.generalPaint.setARGB(255, 255, 255, 255);
        this.generalPaint.setTextSize(30);
        this.generalPaint.setAntiAlias(true);
        this.generalPaint.setStyle(Style.FILL_AND_STROKE);
        this.spritePaint = new Paint();
        this.spritePaint.setColor(Color.BLACK);
        this.spritePaint.setStyle(Style.FILL);
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);

        // loadSounds creates soundPool and mgr, and loadSettings sets prefs, so both must finish
        // before any vibrate or playSound call.
        loadSounds();
        loadSettings();
    }

    /** vibrate() */
    public void vibrate(long ms) {
        // Checks the Preferences object on every call, not the vibeOn copy taken in loadSettings.
        if (this.prefs.isVibeOn()) {
            vibrator.vibrate(ms);
        }
    }

    /** playSound() **/
    public void playSound(int sound) {
        if (this.prefs.isSoundOn()) {
            streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Both operands are floats, so this is a fraction rather than integer division: a
            // level of 9 out of a maximum of 15 gives 0.6.
            volume = streamVolumeCurrent / streamVolumeMax;

            // Same volume for left and right, priority 1, no looping (0) and normal playback rate
            // (1f).
            soundPool.play(sound, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * loadSounds()
     */
    private void loadSounds() {
        // At most four sounds play at once on the music stream, whose volume playSound reads.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        SOUND_EXPLOSION = soundPool.load(context, R.raw.explosion, 1);
        SOUND_PRIZE = soundPool.load(context, R.raw.ddloo, 1);
        SOUND_FIRETORP = soundPool.load(context, R.raw.firetorp, 1);
        SOUND_SHIELD = soundPool.load(context, R.raw.shield, 1);
        SOUND_TORPHIT = soundPool.load(context, R.raw.torphit, 1);
        SOUND_SMART = soundPool.load(context, R.raw.smart, 1);
        SOUND_WARP = soundPool.load(context, R.raw.warp, 1);
        mgr = (AudioManager) this.context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * loadSettings()
     */
    private void loadSettings() {
        // A shared Preferences instance that vibrate and playSound read on each call.
        this.prefs = Preferences.getSingletonObject(this.context);
        this.soundOn = this.prefs.isSoundOn();
        this.vibeOn = this.prefs.isVibeOn();
    }

    /**
     * release()
     */
    public void release() {
        this.scorePaint = null;
        this.spritePaint = null;
        this.generalPaint = null;
        this.resetPaint = null;
        this.random = null;
        this.mgr = null;
        // mgr is null and the pool is released after this, so playSound must not be called
        // afterwards.
        this.soundPool.release();
    }
}
