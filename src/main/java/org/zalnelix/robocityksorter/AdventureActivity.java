/*
 * Shows the adventure menu, with three buttons that each open another screen for a result and a
 * label giving the stored level count against the total adventure levels. The label is filled
 * during init and refreshed only when the play screen returns, since onActivityResult reacts to
 * PLAY_START alone. Play starts only while the stored count is below the total; otherwise a toast
 * is shown.
 */
package org.zalnelix.robocityksorter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.zalnelix.robocityksorter.domain.PlayFactory;
import org.zalnelix.robocityksorter.util.SettingUtil;

public class AdventureActivity extends Activity implements View.OnClickListener {

	// Play start
	private static final int PLAY_START = 450;

	// Collection start
	private static final int COLLECTION_START = 550;

	// Achievements start
	private static final int ACHIEVEMENTS_START = 650;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adventure);
		// init looks up views in this layout, so it must run after setContentView.
		init();
	}

	private void init() {

		Button bPlay = findViewById(R.id.bAdventurePlay);
		bPlay.setOnClickListener(this);

		Button bCollection = findViewById(R.id.bCollection);
		bCollection.setOnClickListener(this);

		Button bAchievements = findViewById(R.id.bAchievements);
		bAchievements.setOnClickListener(this);

		updateLevelsStatus();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.bAdventurePlay:
			play();
			break;

		case R.id.bCollection:
			showCollection();
			break;

		case R.id.bAchievements:
			showAchievements();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode and data are ignored; returns from collection or achievements match no case
		// and change nothing.
		switch (requestCode) {
		case PLAY_START:
			updateLevelsStatus();
			break;
		}

	}

	private void play() {

		int passedLevels = SettingUtil.getInstance().getAdvLastLevel();
		int totalLevels = PlayFactory.getTotalAdventureLevels();

		// With 10 total levels and a stored count of 10 the test fails, so the toast shows instead
		// of starting play.
		if (passedLevels < totalLevels) {
			Intent intent = new Intent(this, PlayActivity.class);
			intent.putExtra(CommonConstants.MODE_GAME_KEY,
					CommonConstants.MODE_ADVENTURE);
			startActivityForResult(intent, PLAY_START);
		} else {
			Toast.makeText(this, R.string.adventure_new_levels,
					Toast.LENGTH_LONG).show();
		}
	}

	private void showCollection() {
		Intent intent = new Intent(this, CollectionActivity.class);
		startActivityForResult(intent, COLLECTION_START);
	}

	private void showAchievements() {
		Intent intent = new Intent(this, AchievementsActivity.class);
		startActivityForResult(intent, ACHIEVEMENTS_START);
	}

	private void updateLevelsStatus() {

		TextView tvLevelsStatus = findViewById(R.id.tvAdvLevelsStatus);

		// Builds a format pattern from the localized label plus ": %d/%d", so a count of 3 out of
		// 10 reads as the label followed by ": 3/10".
		String levelStatus = getResources().getString(R.string.levels_label)
				+ ": %d/%d";

		int passedLevels = SettingUtil.getInstance().getAdvLastLevel();
		int totalLevels = PlayFactory.getTotalAdventureLevels();

		tvLevelsStatus.setText(String
				.format(levelStatus, passedLevels, totalLevels));
	}

}
