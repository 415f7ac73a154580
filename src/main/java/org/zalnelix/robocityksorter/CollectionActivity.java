/*
 * Displays the sticker collection: the layout's RecyclerView gets a vertical LinearLayoutManager
 * and the adapter held by SorterApp's collection manager, so the rows reflect whatever progress
 * that shared manager holds when the list binds.
 */
package org.zalnelix.robocityksorter;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the stickers of the collection with their progress
 */
public class CollectionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);

		RecyclerView rvCollection = findViewById(R.id.rvCollection);
		rvCollection.setLayoutManager(new LinearLayoutManager(this));
		rvCollection.setAdapter(SorterApp.getCollectionManager().getAdapter());
	}
}
