/*
 * Builds game missions and holds the item catalogues they draw from. The static initializer fills
 * sixteen shape-and-colour items and nine partial targets: four shape-only, four colour-only and
 * one with neither. It also fills their combined list, four default positions and a map from
 * level-file number to raw resource. Random missions draw tasks from the combined list until a
 * task count or an item total is reached. Adventure missions come from level files, which are read
 * one file at a time into a cache keyed by level number.
 */
package org.zalnelix.robocityksorter.domain;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.zalnelix.robocityksorter.R;
import org.zalnelix.robocityksorter.util.SettingUtil;

public class PlayFactory {

    public static final int BEGINNER = 100;
    public static final int EASY = 75;
    public static final int MEDIUM = 60;
    public static final int HARD = 50;
    /**
     * Order matters because both random missions and adventure levels pick a difficulty by index
     * into this array: 0 is BEGINNER and 3 is HARD.
     */
    public static final int[] DIFFICULTIES = new int[]{BEGINNER, EASY, MEDIUM, HARD};

    public static final int DEFAULT_LIFE_COUNT = 3;

    /**
     * Each random task asks for 5 to 20 items inclusive.
     */
    public static final int MIN_SIMPLE_ITEM_PER_TASK = 5;
    public static final int MAX_SIMPLE_ITEM_PER_TASK = 20;
    /**
     * Generation stops once the tasks' counts reach this total, so a mission can exceed it; for
     * example, tasks of 20, 19 and 15 stop at 54.
     */
    public static final int MAX_ITEM_COUNT_PER_MISSION = 50;
    /**
     * Random missions get between 1 and this many tasks.
     */
    public static final int MAX_TASKS_PER_MISSION = 5;
    public static final int MINIGAME_REQUIRED_LEVEL = 30;
    /**
     * Level n lives in file (n - 1) / 10 + 1, so levels 1 to 10 share file 1.
     */
    private static final int LEVELS_PER_FILE = 10;

    /**
     * The sixteen full items, passed as the allowed items of every random mission and to the level
     * reader.
     */
    private static List<Item> items = new ArrayList<>();
    private static List<Item> specialTargetItems = new ArrayList<>();
    private static List<Item> targetItems = new ArrayList<>();
    private static List<ItemPosition> defaultPositions = new ArrayList<>();
    private static Random randomizer = new Random();

    /**
     * Holds only the levels of the most recently read file, keyed by level number; it is cleared
     * before each read.
     */
    private static SparseArray<Level> adventureLevels = new SparseArray<>(LEVELS_PER_FILE);
    /**
     * Maps a file number to its raw resource; its size times LEVELS_PER_FILE gives the total level
     * count.
     */
    private static Map<Integer, Integer> levelResources = new HashMap<>();

    static {
        // initTargetItems copies both of the other lists, so it must run after them.
        initialItems();
        initSpecialTargetItems();
        initTargetItems();
        defaultPositions.add(ItemPosition.LEFT_UP);
        defaultPositions.add(ItemPosition.RIGHT_UP);
        defaultPositions.add(ItemPosition.LEFT_DOWN);
        defaultPositions.add(ItemPosition.RIGHT_DOWN);
        levelResources.put(1, R.raw.adv_1);
        levelResources.put(2, R.raw.adv_2);
        levelResources.put(3, R.raw.adv_3);
        levelResources.put(4, R.raw.adv_4);
        levelResources.put(5, R.raw.adv_5);
        levelResources.put(6, R.raw.adv_6);
        levelResources.put(7, R.raw.adv_7);
        levelResources.put(8, R.raw.adv_8);
        levelResources.put(9, R.raw.adv_9);
        levelResources.put(10, R.raw.adv_10);
    }

    private static void initialItems() {
        Item sample;
        sample = new Item(ItemType.SQUARE, ItemColor.BLUE, R.drawable.classic_1_1);
        items.add(sample);
        sample = new Item(ItemType.SQUARE, ItemColor.GREEN, R.drawable.classic_1_2);
        items.add(sample);
        sample = new Item(ItemType.SQUARE, ItemColor.YELLOW, R.drawable.classic_1_3);
        items.add(sample);
        sample = new Item(ItemType.SQUARE, ItemColor.RED, R.drawable.classic_1_4);
        items.add(sample);
        sample = new Item(ItemType.RHOMBUS, ItemColor.BLUE, R.drawable.classic_2_1);
        items.add(sample);
        sample = new Item(ItemType.RHOMBUS, ItemColor.GREEN, R.drawable.classic_2_2);
        items.add(sample);
        sample = new Item(ItemType.RHOMBUS, ItemColor.YELLOW, R.drawable.classic_2_3);
        items.add(sample);
        sample = new Item(ItemType.RHOMBUS, ItemColor.RED, R.drawable.classic_2_4);
        items.add(sample);
        sample = new Item(ItemType.CIRCLE, ItemColor.BLUE, R.drawable.classic_3_1);
        items.add(sample);
        sample = new Item(ItemType.CIRCLE, ItemColor.GREEN, R.drawable.classic_3_2);
        items.add(sample);
        sample = new Item(ItemType.CIRCLE, ItemColor.YELLOW, R.drawable.classic_3_3);
        items.add(sample);
        sample = new Item(ItemType.CIRCLE, ItemColor.RED, R.drawable.classic_3_4);
        items.add(sample);
        sample = new Item(ItemType.TRIANGLE, ItemColor.BLUE, R.drawable.classic_4_1);
        items.add(sample);
        sample = new Item(ItemType.TRIANGLE, ItemColor.GREEN, R.drawable.classic_4_2);
        items.add(sample);
        sample = new Item(ItemType.TRIANGLE, ItemColor.YELLOW, R.drawable.classic_4_3);
        items.add(sample);
        sample = new Item(ItemType.TRIANGLE, ItemColor.RED, R.drawable.classic_4_4);
        items.add(sample);
    }

    /**
     * A null type or colour is carried into tasks, where Task.isItemSuitable treats it as matching
     * any value, so these targets accept every colour of one shape or every shape of one colour.
     */
    private static void initSpecialTargetItems() {
        Item sample;
        sample = new Item(ItemType.SQUARE, null, R.drawable.classic_1_white);
        specialTargetItems.add(sample);
        sample = new Item(ItemType.RHOMBUS, null, R.drawable.classic_2_white);
        specialTargetItems.add(sample);
        sample = new Item(ItemType.CIRCLE, null, R.drawable.classic_3_white);
        specialTargetItems.add(sample);
        sample = new Item(ItemType.TRIANGLE, null, R.drawable.classic_4_white);
        specialTargetItems.add(sample);
        sample = new Item(null, ItemColor.BLUE, R.drawable.star_1);
        specialTargetItems.add(sample);
        sample = new Item(null, ItemColor.GREEN, R.drawable.star_2);
        specialTargetItems.add(sample);
        sample = new Item(null, ItemColor.YELLOW, R.drawable.star_3);
        specialTargetItems.add(sample);
        sample = new Item(null, ItemColor.RED, R.drawable.star_4);
        specialTargetItems.add(sample);
        // With both fields null, a task built from this target accepts any item.
        sample = new Item(null, null, R.drawable.star_white);
        specialTargetItems.add(sample);
    }

    /**
     * 16 + 9 = 25 targets, drawn uniformly by getRandomTask.
     */
    private static void initTargetItems() {
        targetItems.addAll(items);
        targetItems.addAll(specialTargetItems);
    }

    /**
     * With EV3 enabled, only positions whose sensor setting is on are returned, so the list can be
     * shorter than four or empty. Without EV3, the shared default list instance is returned.
     */
    public static List<ItemPosition> getAllowedPositions() {
        if (SettingUtil.getInstance().isUseEV3()) {
            List<ItemPosition> result = new ArrayList<>(4);
            if (SettingUtil.getInstance().isLeftUpSensor()) {
                result.add(ItemPosition.LEFT_UP);
            }
            if (SettingUtil.getInstance().isLeftDownSensor()) {
                result.add(ItemPosition.LEFT_DOWN);
            }
            if (SettingUtil.getInstance().isRightUpSensor()) {
                result.add(ItemPosition.RIGHT_UP);
            }
            if (SettingUtil.getInstance().isRightDownSensor()) {
                result.add(ItemPosition.RIGHT_DOWN);
            }
            return result;
        }
        return getDefaultPositions();
    }

    public static List<ItemPosition> getDefaultPositions() {
        return defaultPositions;
    }


    /**
     * Task equality uses only type and colour, so drawing a target already in the set adds
     * nothing, and the loop keeps drawing until the distinct-task or item-total limit is hit.
     * Example: with countTasks 5 and counts 20, 19 and 12, the total of 51 ends generation at
     * three tasks.
     */
    public static Mission getRandomMission() {
        Set<Task> tasks = new HashSet<>();
        // nextInt(5) yields 0 to 4, so the mission wants 1 to 5 tasks.
        int countTasks = randomizer.nextInt(MAX_TASKS_PER_MISSION) + 1;
        Task newTask;
        do {
            newTask = getRandomTask();
            tasks.add(newTask);
        } while (isNotGeneratedFully(tasks, countTasks));
        boolean finishIfAny = randomizer.nextBoolean();
        int difficulty = randomizer.nextInt(DIFFICULTIES.length);
        // The set is copied into a list because Mission takes a list, and the shared items list is
        // passed as the allowed items.
        return new Mission(items, new ArrayList<>(tasks), finishIfAny, DIFFICULTIES[difficulty], DEFAULT_LIFE_COUNT);
    }

    /**
     * A cache miss reads the whole file containing the level, replacing the cache. The level must
     * be between 1 and getTotalAdventureLevels, and its stored difficulty is used as an index into
     * DIFFICULTIES, so it must be 0 to 3.
     */
    public static Mission getAdventureMission(Context ctx, int level) {
        Level currentLevel = adventureLevels.get(level);
        if (currentLevel == null) {
            readLevelsIncludingNumber(ctx, level);
            currentLevel = adventureLevels.get(level);
        }
        Mission mission = new Mission(currentLevel.getAllowedItems(), currentLevel.getTasks(), currentLevel.isFinishIfAny(),
                DIFFICULTIES[currentLevel.getDifficulty()], currentLevel.getLifes());
        mission.setHints(currentLevel.getHints());
        return mission;
    }

    public static int getTotalAdventureLevels() {
        // 10 files times 10 levels gives 100.
        return levelResources.size()*LEVELS_PER_FILE;
    }

    private static void readLevelsIncludingNumber(Context ctx, int requiredLevel) {
        adventureLevels.clear();
        // Example: level 23 gives 22 / 10 + 1 = 3, so file adv_3; level 10 gives file 1 and level
        // 11 gives file 2.
        int level = (requiredLevel - 1) / LEVELS_PER_FILE + 1;
        LevelReader levelReader = new LevelReader(ctx, items, targetItems);
        List<Level> levels = levelReader.read(levelResources.get(level));
        // Levels are keyed by the number each Level reports, not by their position in the list.
        for (Level newLlevel : levels) {
            adventureLevels.put(newLlevel.getNumber(), newLlevel);
        }
    }

    private static Task getRandomTask() {
        int itemIndex = randomizer.nextInt(targetItems.size());
        // nextInt(16) + 5 gives 5 to 20.
        int itemCount = randomizer.nextInt(MAX_SIMPLE_ITEM_PER_TASK - MIN_SIMPLE_ITEM_PER_TASK + 1) + MIN_SIMPLE_ITEM_PER_TASK;
        Item item = targetItems.get(itemIndex);
        // The target's type and colour, including null wildcards, become the task's matching rule.
        return new Task(item.getType(), item.getColor(), item.getResourceId(), itemCount);
    }

    /**
     * Returns true while more drawing is needed, that is, while there are fewer distinct tasks
     * than requested and the summed counts are still below 50.
     */
    private static boolean isNotGeneratedFully(Set<Task> tasks, int maxTasksCount) {
        int sumItems = 0;
        for (Task task : tasks) {
            sumItems += task.getCount();
        }
        return !(tasks.size() >= maxTasksCount || sumItems >= MAX_ITEM_COUNT_PER_MISSION);
    }
}
