/*
 * Displays the achievement list: the layout's RecyclerView gets a vertical LinearLayoutManager and
 * the adapter held by SorterApp's achievement manager, so rows, progress and ranks all come from
 * that shared manager and the activity keeps no state.
 */
package org.zalnelix.robocityksorter;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the achievements with their progress and rank
 */
public class AchievementsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievements);

		RecyclerView rvAchievements = findViewById(R.id.rvAchievements);
		rvAchievements.setLayoutManager(new LinearLayoutManager(this));
		rvAchievements.setAdapter(SorterApp.getAchievementManager().getAdapter());
	}
}
