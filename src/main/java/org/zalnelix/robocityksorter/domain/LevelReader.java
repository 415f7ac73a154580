/*
 * Turns a raw JSON resource into Level objects. read loads the resource as one JSON array and
 * passes each element to buildFromJson. buildFromJson copies the scalar fields, resolves the
 * allowed-item and task strings against the two Item lists given to the constructor, and collects
 * the hints. Allowed items are looked up in items and task items in targetItems, so the same type
 * and color can resolve to different Item instances in each.
 */
package org.zalnelix.robocityksorter.domain;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelReader {
    private Context ctx;

    private static final String NUMBER_FIELD = "number";
    private static final String DIFFICULTY_FIELD = "difficulty";
    private static final String LIFES_FIELD = "lifes";
    private static final String FINISH_IF_ANY_FIELD = "finishIfAny";
    private static final String ALLOWED_ITEMS_FIELD = "allowedItems";
    private static final String TASKS_FIELD = "tasks";
    private static final String HINTS_FIELD = "hints";
    private static final String LANGUAGE_FIELD = "language";
    private static final String HINT_FIELD = "hint";

    private List<Item> items;
    private List<Item> targetItems;

    public LevelReader(Context ctx, List<Item> items, List<Item> targetItems) {
        this.ctx = ctx;
        this.items = items;
        this.targetItems = targetItems;
    }

    /**
     * Any read or parse failure is caught and logged, and the levels built before it are still
     * returned. A broken resource therefore yields a shorter or empty list instead of an
     * exception.
     */
    public List<Level> read(int levelsSource) {
        List<Level> newLevels = new ArrayList<>();
        try {
            JSONArray levels = readJson(levelsSource);
            for (int i = 0; i < levels.length(); i++) {
                JSONObject singleLevel = levels.getJSONObject(i);
                newLevels.add(buildFromJson(singleLevel));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newLevels;
    }

    private JSONArray readJson(int levelsSource) throws JSONException, IOException {
        InputStream is = ctx.getResources().openRawResource(levelsSource);
        StringBuilder sb = new StringBuilder();
        // Try-with-resources closes the reader and the raw stream under it. Lines are joined
        // without separators, which JSON tolerates because newlines only occur as whitespace
        // between tokens.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        return new JSONArray(sb.toString());
    }

    private Level buildFromJson(JSONObject json) throws JSONException {
        Level level = new Level();
        level.setNumber(json.getInt(NUMBER_FIELD));
        level.setLifes(json.getInt(LIFES_FIELD));
        level.setDifficulty(json.getInt(DIFFICULTY_FIELD));
        level.setFinishIfAny(json.getBoolean(FINISH_IF_ANY_FIELD));

        // The keys number, lifes, difficulty, finishIfAny, allowedItems, tasks and hints are all
        // required; getInt, getBoolean and getJSONArray throw JSONException when a key is missing.
        level.setAllowedItems(buildAllowedItems(json.getJSONArray(ALLOWED_ITEMS_FIELD)));
        level.setTasks(buildTasks(json.getJSONArray(TASKS_FIELD)));

        JSONArray hints = json.getJSONArray(HINTS_FIELD);
        for (int i = 0; i < hints.length(); i++) {
            JSONObject hintObject = hints.getJSONObject(i);
            String language = hintObject.getString(LANGUAGE_FIELD);
            String hint = hintObject.getString(HINT_FIELD);
            level.addHint(language, hint);
        }

        return level;
    }

    private List<Item> buildAllowedItems(JSONArray allowedItemsSource) throws JSONException {
        List<Item> allowedItems = new ArrayList<>();

        for (int i = 0; i < allowedItemsSource.length(); i++) {
            // Each entry has the form TYPE_COLOR; for example, "SQUARE_RED" splits into SQUARE and
            // RED, which are then looked up in items.
            String[] params = allowedItemsSource.getString(i).split("_");
            allowedItems.add(getItemByTypeAndColor(items, params[0], params[1]));
        }
        return allowedItems;
    }

    private List<Task> buildTasks(JSONArray tasksSource) throws JSONException {
        List<Task> levelTasks = new ArrayList<>();

        for (int i = 0; i < tasksSource.length(); i++) {
            // Each entry has the form TYPE_COLOR_NUMBER. For example, "CIRCLE_BLUE_3" gives the
            // CIRCLE/BLUE target item and 3, which is passed as the Task's last constructor
            // argument. The Task copies the type, color and resource id from the matched item.
            String[] params = tasksSource.getString(i).split("_");
            Item taskItem = getItemByTypeAndColor(targetItems, params[0], params[1]);
            Task task = new Task(taskItem.getType(), taskItem.getColor(), taskItem.getResourceId(), Integer.parseInt(params[2]));
            levelTasks.add(task);
        }
        return levelTasks;
    }

    /**
     * Returns the first item whose type and color both match, or null if none does; names that
     * of() does not recognise become null before the comparison.
     */
    private Item getItemByTypeAndColor(List<Item> sourceItems, String typeValue, String colorValue) {
        ItemType type = ItemType.of(typeValue);
        ItemColor color = ItemColor.of(colorValue);
        for (Item existingItem : sourceItems) {
            if (existingItem.getType() == type && existingItem.getColor() == color) {
                return existingItem;
            }
        }
        return null;
    }
}
