/*
 * Drives one play session over a Mission as a timed loop that alternates showing an item and
 * pausing. The caller calls start, then polls pollAction. On SHOW_ITEM it asks for a random
 * position and the next item, then reports the player's chosen position through action.
 * currentPosition and currentItem link these calls and are cleared after each matching response
 * and at each pause, so an item can be answered only once.
 */
package org.zalnelix.robocityksorter.domain;

import java.util.List;
import java.util.Random;

import org.zalnelix.robocityksorter.SorterApp;
import org.zalnelix.robocityksorter.domain.achievements.AchievementRank;

public class PlayManager {

    /**
     * Times are in milliseconds: one second of pause before each item, and up to two seconds for
     * it to be shown.
     */
    private static final int PAUSE_TIME = 1000;
    private static final int ACTION_TIME = 2000;

    private Random positionRandomizer = new Random();
    private Action nextAction;
    /**
     * pollAction returns nextAction only once the clock reaches this moment.
     */
    private long actionTime;
    private Mission mission;
    private ItemPosition currentPosition;
    private Item currentItem;

    private List<ItemPosition> allowedPositions;

    public PlayManager(Mission mission, List<ItemPosition> allowedPositions) {
        this.mission = mission;
        this.allowedPositions = allowedPositions;
    }

    /**
     * Must be called before pollAction, which switches on nextAction. The first item is due one
     * PAUSE_TIME from now.
     */
    public void start() {
        nextAction = Action.SHOW_ITEM;
        actionTime = System.currentTimeMillis() + PAUSE_TIME;
    }

    public ItemPosition getNewPosition() {
        // Picks uniformly from the allowed positions, so the list must not be empty.
        currentPosition = allowedPositions.get(positionRandomizer.nextInt(allowedPositions.size()));
        return currentPosition;
    }

    public Item getNewItem() {
        currentItem = mission.getNextItem();
        return currentItem;
    }

    public boolean action(ItemPosition position) {
        // A non-matching position, or one reported after the pause cleared currentPosition,
        // returns false and leaves the mission untouched. After a failed check, nextAction is left
        // unchanged, so the item stays up until its ACTION_TIME runs out.
        if (currentPosition == position) {
            // Achievements are processed before the mission check, while currentItem is still set.
            // The check clears it right after, whatever its result, so one item counts once.
            processAchievements();
            boolean actionSuccess = checkMission();
            if (actionSuccess) {
                nextAction = Action.PAUSE;
                // Setting the time one millisecond in the past makes the next poll return PAUSE at
                // once, cutting the show short after a correct answer.
                actionTime = System.currentTimeMillis() - 1;
            }
            currentPosition = null;
            currentItem = null;
            return actionSuccess;
        }
        return false;
    }

    public List<Task> getTargetTasks() {
        return mission.getTasks();
    }

    public Action pollAction() {
        // Completion is checked before the timer, so COMPLETE is returned as soon as the mission
        // ends, whatever is scheduled.
        if (mission.isMissionCompleted()) {
            return Action.COMPLETE;
        }
        // null means nothing is due yet, and the caller keeps polling.
        if (actionTime > System.currentTimeMillis()) {
            return null;
        }
        Action resultAction = nextAction;
        switch (resultAction) {
            case PAUSE:
                nextAction = Action.SHOW_ITEM;
                actionTime = System.currentTimeMillis() + PAUSE_TIME;
                // Clearing these during the pause makes any response in that window return false.
                currentPosition = null;
                currentItem = null;
                break;
            case SHOW_ITEM:
                nextAction = Action.PAUSE;
                actionTime = System.currentTimeMillis() + ACTION_TIME;
                break;
        }
        return resultAction;
    }

    public int getDifficulty() {
        return mission.getDifficulty();
    }

    /**
     * Maps each difficulty constant to progress points, for example 9 for HARD; any other
     * difficulty value gives 0.
     */
    public int getCollectionProgressForDifficulty() {
        int difficultyProgress = 0;
        switch (mission.getDifficulty()) {
            case PlayFactory.BEGINNER:
                difficultyProgress = 3;
                break;
            case PlayFactory.EASY:
                difficultyProgress = 5;
                break;
            case PlayFactory.MEDIUM:
                difficultyProgress = 7;
                break;
            case PlayFactory.HARD:
                difficultyProgress = 9;
                break;
        }
        return difficultyProgress;
    }

    public int getLifes() {
        return mission.getLifes();
    }

    public boolean isFinishIfAny() {
        return mission.isFinishIfAny();
    }

    public void setDifficulty(int targetItemProbability) {
        this.mission.setDifficulty(targetItemProbability);
    }

    public MissionResult getMissionResult() {
        return mission.getMissionResult();
    }

    public String getHint(String language) {
        return mission.getHint(language);
    }

    private boolean checkMission() {
        return mission.checkAction(currentItem);
    }

    private void processAchievements() {
        // Each rank returned for the current item adds its points to collection progress.
        List<AchievementRank> achievements = SorterApp.getAchievementManager().process(currentItem);
        for(AchievementRank rank : achievements) {
            SorterApp.getCollectionManager().progress(rank.getPoints());
        }
    }
}
