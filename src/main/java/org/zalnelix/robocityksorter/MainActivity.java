/*
 * Runs the main menu. A fresh launch posts a task that opens the splash screen for a result, and
 * the menu buttons get their listeners only when that splash result arrives. A recreated activity
 * finds the running flag in its saved state and wires the buttons at once. The buttons open the
 * adventure screen, the mini games (locked until enough adventure levels are stored), the splash
 * screen in about mode, and settings, whose return triggers a settings save.
 */
package org.zalnelix.robocityksorter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.zalnelix.robocityksorter.domain.PlayFactory;
import org.zalnelix.robocityksorter.util.SettingUtil;

public class MainActivity extends Activity implements View.OnClickListener {

	private static final String IS_RUNNING_FLAG = "isrunning";

	// Splash start
	private static final int SPLASH_START = 350;
	private static final int ABOUT_START = 360;

	// Adventure start
	private static final int ADVENTURE_START = 460;

	// Mini games start
	private static final int MINI_GAMES_START = 470;

	// Play start
	private static final int PLAY_START = 450;

	// Setting start
	private static final int SETTING_START = 550;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// savedInstanceState is null on a fresh launch, so the flag stays false and the splash
		// path runs.
		boolean isRunning = false;
		
		if (savedInstanceState != null) {
			isRunning = savedInstanceState.getBoolean(IS_RUNNING_FLAG);
		}
		
		if (!isRunning) {
			// splash in here
			Handler handler = new Handler();
			// Posting defers the launch until the main thread's message loop runs the task after
			// onCreate returns.
			handler.post(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(MainActivity.this, SplashActivity.class);
					intent.putExtra(SplashActivity.MODE, SplashActivity.SPLASH_MODE);
					startActivityForResult(intent, SPLASH_START);
				}

			});

		} else {
			init();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always true, so any recreation after a state save skips the splash and calls init
		// directly.
		outState.putBoolean(IS_RUNNING_FLAG, true);
	}

	private void init() {

		Button bAdventure = findViewById(R.id.bAdventure);
		bAdventure.setOnClickListener(this);

		Button bMiniGames = findViewById(R.id.bMiniGames);
		bMiniGames.setOnClickListener(this);

		Button bSettings = findViewById(R.id.bSettings);
		bSettings.setOnClickListener(this);

		Button bAbout = findViewById(R.id.bAbout);
		bAbout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Any result code from the splash counts, and without this call the buttons would have no
		// listeners. ABOUT_START has no case, so closing the about screen changes nothing.
		case SPLASH_START:
			init();
			break;
		case PLAY_START:
			break;
		case SETTING_START:
			// Runs whenever settings returns, whatever its result code.
			SettingUtil.getInstance().saveSettings();
			break;

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bAdventure:
			showAdventure();
			break;

		case R.id.bMiniGames:
			startMiniGame();
			break;

		case R.id.bAbout:
			showAbout();
			break;

		case R.id.bSettings:
			showSettings();
			break;
		}
	}

	private void showAbout() {

		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra(SplashActivity.MODE, SplashActivity.ABOUT_MODE);
		startActivityForResult(intent, ABOUT_START);
	}

	private void showAdventure() {

		Intent intent = new Intent(MainActivity.this, AdventureActivity.class);
		startActivityForResult(intent, ADVENTURE_START);

	}

	private void startMiniGame() {

		int passedLevels = SettingUtil.getInstance().getAdvLastLevel();

		// Mini games unlock after MINIGAME_REQUIRED_LEVEL adventure levels, the number the message
		// shows.
		if (passedLevels >= PlayFactory.MINIGAME_REQUIRED_LEVEL) {
			Intent intent = new Intent(this, PlayActivity.class);
			intent.putExtra(CommonConstants.MODE_GAME_KEY,
					CommonConstants.MODE_MINI);
			startActivityForResult(intent, PLAY_START);
		} else {
			// The required level fills the string's format argument.
			String msg = getResources().getString(R.string.minigame_required_level, PlayFactory.MINIGAME_REQUIRED_LEVEL);
			Toast.makeText(this, msg , Toast.LENGTH_LONG).show();
		}

	}

	private void showSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivityForResult(intent, SETTING_START);

	}
}
