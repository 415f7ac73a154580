/*
 * Plain data holder for one level as filled in by LevelReader: number, difficulty, lives, finish
 * rule, allowed items, tasks and per-language hints. Tasks are handed out as clones, so each
 * caller gets a list of its own.
 */
package org.zalnelix.robocityksorter.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Level {
    private int number;
    private int difficulty;
    private int lifes;
    private boolean finishIfAny;
    private List<Task> tasks;
    private List<Item> allowedItems;
    private Map<String, String> hints;

    {
        // Hints start as an empty map so addHint works right away; tasks have no default, so
        // setTasks must run before getTasks.
        hints = new HashMap<>();
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public boolean isFinishIfAny() {
        return finishIfAny;
    }

    public void setFinishIfAny(boolean finishIfAny) {
        this.finishIfAny = finishIfAny;
    }

    public List<Item> getAllowedItems() {
        return allowedItems;
    }

    public void setAllowedItems(List<Item> allowedItems) {
        this.allowedItems = allowedItems;
    }

    public List<Task> getTasks() {
        // Builds a new list from each task's clone() result, so changes to the returned list never
        // reach the stored one.
        List<Task> result = new ArrayList<>(tasks.size());
        for (Task task : tasks) {
            result.add(task.clone());
        }

        return result;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    public int getLifes() {
        return lifes;
    }

    public void setLifes(int lifes) {
        this.lifes = lifes;
    }

    public Map<String, String> getHints() {
        return hints;
    }

    public void addHint(String language, String hint) {
        // A repeated language replaces the earlier hint for that language.
        hints.put(language, hint);
    }
}
