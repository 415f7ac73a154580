/*
 * Runs one round of the sorting game. It deals random items from the allowed list, credits each
 * player action to matching unfinished tasks, takes a life when nothing matches, and decides when
 * the round is over. getNextItem and isItemSuitsMission read task completion, and checkAction
 * changes it. isMissionCompleted caches its first SUCCESS or FAIL verdict in missionResult.
 */
package org.zalnelix.robocityksorter.domain;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class Mission {
    private static final String DEFAULT_LANGUAGE = "en";
    private List<Item> allowedItems;
    private List<Task> tasks;
    private int lifes;

    // percentage chance that the next item suits an unfinished task
    private int targetItemProbability;
    private Map<String, String> hints;

    private Random randomizer;
    private boolean finishIfAny;
    private MissionResult missionResult;

    public Mission(List<Item> allowedItems, List<Task> tasks, boolean finishIfAny, int targetItemProbability, int lifes) {
        this.allowedItems = allowedItems;
        this.finishIfAny = finishIfAny;
        this.tasks = tasks;
        this.targetItemProbability = targetItemProbability;
        this.lifes = lifes;

        randomizer = new Random();
    }

    public void setHints(Map<String, String> hints) {
        this.hints = hints;
    }

    /**
     * Falls back to the English hint when the given language has none; setHints must be called
     * before this.
     */
    public String getHint(String language) {
        String hint = hints.get(language);
        if (hint == null) {
            hint = hints.get(DEFAULT_LANGUAGE);
        }
        return hint;
    }

    public Item getNextItem() {
        // The roll is made once per call. Above targetItemProbability, any drawn item is returned;
        // otherwise items are redrawn until one fits an unfinished task. With
        // targetItemProbability 70, rolls 0 to 70 force a fitting item, so 71 of 100 calls do.
        int probability = randomizer.nextInt(100);
        Item item;
        boolean itemFound;
        do {
            item = allowedItems.get(randomizer.nextInt(allowedItems.size()));
            if (probability > targetItemProbability) {
                // return any item according random probability
                itemFound = true;
            } else {
                itemFound = isItemSuitsMission(item);
            }

        } while (!itemFound);

        return item;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public boolean checkAction(Item item) {
        boolean actionResult = false;
        // One item can advance several unfinished tasks at once, and a life is lost only when none
        // of them accepted it.
        for (Task task : tasks) {
            if (task.isCompleted()) continue;

            if (task.isItemSuitable(item)) {
                actionResult = true;
                task.action();
            }
        }

        if (!actionResult) {
            decreaseLifes();
        }

        return actionResult;
    }

    public boolean isMissionCompleted() {
        // Once a verdict is stored it is never recomputed, so later changes to tasks or lives do
        // not alter the result.
        if (missionResult != null) {
            return true;
        }

        // Lives are checked before tasks, so a round with no lives left counts as a failure even
        // if tasks were completed.
        if (lifes < 1) {
            missionResult = MissionResult.FAIL;
            return true;
        }

        int countCompletedTasks = 0;
        for (Task task : tasks) {
            if (task.isCompleted()) {
                countCompletedTasks++;
            }
        }

        boolean result = false;
        // With finishIfAny, one completed task is enough; otherwise every task must be completed,
        // and an empty task list then counts as done at once.
        if (countCompletedTasks > 0 && finishIfAny) {
            result = true;
        } else if (countCompletedTasks == tasks.size() && !finishIfAny) {
            result = true;
        }

        if (result) {
            missionResult = MissionResult.SUCCESS;
        }

        return result;
    }

    /**
     * The difficulty value is the same targetItemProbability that getNextItem uses.
     */
    public int getDifficulty() {
        return targetItemProbability;
    }

    public void setDifficulty(int targetItemProbability) {
        this.targetItemProbability = targetItemProbability;
    }

    public int getLifes() {
        return lifes;
    }

    public boolean isFinishIfAny() {
        return finishIfAny;
    }

    public MissionResult getMissionResult() {
        return missionResult;
    }

    private boolean isItemSuitsMission(Item item) {
        for (Task task : tasks) {
            if (task.isCompleted()) continue;

            if (task.isItemSuitable(item)) {
                return true;
            }
        }

        return false;
    }

    private void decreaseLifes() {
        // Lives stop at zero and never go negative.
        if (lifes < 1) return;
        lifes = lifes - 1;
    }
}
