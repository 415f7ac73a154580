/*
 * Holds every app setting in one lazily created instance whose fields are filled from a private
 * SharedPreferences file on the first getInstance, so SorterApp.getContext() must already return a
 * context then. Getters and setters touch only these fields; nothing reaches storage until
 * saveSettings writes all eleven back in one edit. Values set but never saved are lost when the
 * process ends.
 */
package org.zalnelix.robocityksorter.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.zalnelix.robocityksorter.SorterApp;

public class SettingUtil {
	/**
	 * These key strings are the stored format; renaming one makes its saved value unreadable and
	 * the load default is used instead.
	 */
	private static final String SHARED_PREF_NAME = "SP_R_S";
	private static final String SP_EV3_NAME = "EV3_NAME";
	private static final String SP_USE_EV3 = "USE_EV3";
	private static final String SP_BACKGROUND_IMAGE = "BACKGROUND_IMAGE";
	private static final String SP_MINIGAME_DIFFICULTY = "MINI_GAME_DIFFICULTY";
	private static final String SP_ADVENTURE_LAST_LEVEL = "ADV_LAST_LEVEL";
	private static final String SP_SOUND = "SOUND";
	private static final String SP_MUSIC = "MUSIC";
	private static final String SP_LEFT_UP_SENSOR = "LEFT_UP_SENSOR";
	private static final String SP_LEFT_DOWN_SENSOR = "LEFT_DOWN_SENSOR";
	private static final String SP_RIGHT_UP_SENSOR = "RIGHT_UP_SENSOR";
	private static final String SP_RIGHT_DOWN_SENSOR = "RIGHT_DOWN_SENSOR";

	private static SettingUtil settingUtil;

	private String ev3Name;
	private boolean useEV3;
	private String backgroundImage;
	private int miniGameDifficulty;
	private int advLastLevel;
	private boolean soundOn;
	private boolean musicOn;
	private boolean leftUpSensor;
	private boolean leftDownSensor;
	private boolean rightUpSensor;
	private boolean rightDownSensor;

	/**
	 * Only the first call loads from storage; every later call returns the same object, so a
	 * setter's change is seen by all callers.
	 */
	public static SettingUtil getInstance(){
		if(settingUtil == null){
			settingUtil = new SettingUtil();
			settingUtil.loadSettings();
		}

		return settingUtil;
	}

	public String getEv3Name() {
		return ev3Name;
	}

	/**
	 * Like every setter here, this changes memory only until saveSettings runs.
	 */
	public void setEv3Name(String ev3Name) {
		this.ev3Name = ev3Name;
	}

	public boolean isUseEV3() {
		return useEV3;
	}

	public void setUseEV3(boolean useEV3) {
		this.useEV3 = useEV3;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public int getMiniGameDifficulty() {
		return miniGameDifficulty;
	}

	public void setMiniGameDifficulty(int miniGameDifficulty) {
		this.miniGameDifficulty = miniGameDifficulty;
	}

	public int getAdvLastLevel() {
		return advLastLevel;
	}

	public void setAdvLastLevel(int advLastLevel) {
		this.advLastLevel = advLastLevel;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public boolean isMusicOn() {
		return musicOn;
	}

	public void setMusicOn(boolean musicOn) {
		this.musicOn = musicOn;
	}

	public boolean isLeftUpSensor() {
		return leftUpSensor;
	}

	public void setLeftUpSensor(boolean leftUpSensor) {
		this.leftUpSensor = leftUpSensor;
	}

	public boolean isLeftDownSensor() {
		return leftDownSensor;
	}

	public void setLeftDownSensor(boolean leftDownSensor) {
		this.leftDownSensor = leftDownSensor;
	}

	public boolean isRightUpSensor() {
		return rightUpSensor;
	}

	public void setRightUpSensor(boolean rightUpSensor) {
		this.rightUpSensor = rightUpSensor;
	}

	public boolean isRightDownSensor() {
		return rightDownSensor;
	}

	public void setRightDownSensor(boolean rightDownSensor) {
		this.rightDownSensor = rightDownSensor;
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background without
	 * reporting failure. A null string is stored by removing its key, which loads back as the null
	 * default.
	 */
	public void saveSettings(){
		SharedPreferences sp = SorterApp.getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SP_EV3_NAME, ev3Name);
		editor.putBoolean(SP_USE_EV3, useEV3);
		editor.putString(SP_BACKGROUND_IMAGE, backgroundImage);
		editor.putInt(SP_MINIGAME_DIFFICULTY, miniGameDifficulty);
		editor.putInt(SP_ADVENTURE_LAST_LEVEL, advLastLevel);
		editor.putBoolean(SP_SOUND, soundOn);
		editor.putBoolean(SP_MUSIC, musicOn);
		editor.putBoolean(SP_LEFT_UP_SENSOR, leftUpSensor);
		editor.putBoolean(SP_LEFT_DOWN_SENSOR, leftDownSensor);
		editor.putBoolean(SP_RIGHT_UP_SENSOR, rightUpSensor);
		editor.putBoolean(SP_RIGHT_DOWN_SENSOR, rightDownSensor);
		editor.apply();
	}

	/**
	 * Absent keys fall back to defaults: no device name or image, EV3 off, difficulty 1, last
	 * level 0, sound and music on, both upper sensors on and both lower ones off.
	 */
	private void loadSettings() {
		SharedPreferences sp = SorterApp.getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

		ev3Name = sp.getString(SP_EV3_NAME, null);
		useEV3 = sp.getBoolean(SP_USE_EV3, false);
		backgroundImage = sp.getString(SP_BACKGROUND_IMAGE, null);
		miniGameDifficulty = sp.getInt(SP_MINIGAME_DIFFICULTY, 1);
		advLastLevel = sp.getInt(SP_ADVENTURE_LAST_LEVEL, 0);
		soundOn = sp.getBoolean(SP_SOUND, true);
		musicOn = sp.getBoolean(SP_MUSIC, true);
		leftUpSensor = sp.getBoolean(SP_LEFT_UP_SENSOR, true);
		leftDownSensor = sp.getBoolean(SP_LEFT_DOWN_SENSOR, false);
		rightUpSensor = sp.getBoolean(SP_RIGHT_UP_SENSOR, true);
		rightDownSensor = sp.getBoolean(SP_RIGHT_DOWN_SENSOR, false);
	}
}
