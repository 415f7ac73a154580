/*
 * Keeps five stickers in a fixed order with rising point targets, restores their progress from
 * SharedPreferences when constructed, and spends incoming progress on them in order. Progress
 * beyond what an unfinished sticker needs carries over to the next unfinished one, and all values
 * are saved after every call.
 */
package org.zalnelix.robocityksorter.domain.collection;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.zalnelix.robocityksorter.R;

public class CollectionManager {
    private static final String SHARED_PREF_NAME = "SP_R_S_COLLECTION";

    private List<CollectionItem> collection;
    private CollectionAdapter adapter;
    private Context context;

    public CollectionManager(final Context context) {
        this.context = context;

        prepareCollection();
    }

    public CollectionAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CollectionAdapter(collection);
        }
        return adapter;
    }

    /**
     * Example: with the first sticker at 60/70, progress(25) fills it to 70 and carries 15 into
     * the second. Finished stickers are skipped, so the result is true only if a sticker completed
     * during this call. Once the remainder is used up, later stickers get doProgress(0), which
     * leaves them unchanged.
     */
    public boolean progress(final int progress) {
        boolean newStickerReady = false;
        int progressRemaing = progress;

        for (CollectionItem item : collection) {
            if (!item.isDone()) {
                progressRemaing = item.doProgress(progressRemaing);
                // The non-short-circuit OR keeps the flag true once any sticker completes.
                newStickerReady = newStickerReady | item.isDone();
            }
        }

        saveProgress();
        return newStickerReady;
    }

    private void prepareCollection() {
        collection = new ArrayList<>();

        // List order decides which sticker fills first; the targets rise 70, 140, 210, 280, 350.
        CollectionItem item = new CollectionItem("kegle", 70, R.drawable.sticker_kegle);
        collection.add(item);
        item = new CollectionItem("slalom", 140, R.drawable.sticker_slalom);
        collection.add(item);
        item = new CollectionItem("sumo", 210, R.drawable.sticker_sumo);
        collection.add(item);
        item = new CollectionItem("smart", 280, R.drawable.sticker_smart);
        collection.add(item);
        item = new CollectionItem("eco", 350, R.drawable.sticker_eco);
        collection.add(item);

        readProgress();
    }

    private void readProgress() {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        for (CollectionItem sticker : collection) {
            // A missing key yields 0, so on first run every sticker starts empty.
            int progress = sp.getInt(sticker.getCode(), 0);
            sticker.setProgress(progress);
        }
    }

    private void saveProgress() {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (CollectionItem sticker : collection) {
            editor.putInt(sticker.getCode(), sticker.getProgress());
        }
        editor.apply();
    }

}
