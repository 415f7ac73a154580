/*
 * Runs one round of the sorting game. startGame builds a PlayManager from a random or adventure
 * mission, lays out the task counters and shows a mission dialog; only that dialog's Start button
 * starts the manager, EV3 listening and the poll loop. The poll runnable asks the manager every
 * POLL_TIME ms which action is due, then shows a new item, hides all items, or opens the result
 * dialog. Touches on the four corner buttons and EV3 button messages both end in manager.action
 * for one corner, a sound, and a refresh of counters and lives. Repeat and Next call startGame
 * again, which replaces the manager and rebuilds the task views.
 */
package org.zalnelix.robocityksorter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.zalnelix.robocityksorter.domain.Action;
import org.zalnelix.robocityksorter.domain.Item;
import org.zalnelix.robocityksorter.domain.ItemPosition;
import org.zalnelix.robocityksorter.domain.MissionResult;
import org.zalnelix.robocityksorter.domain.PlayFactory;
import org.zalnelix.robocityksorter.domain.PlayManager;
import org.zalnelix.robocityksorter.domain.Task;
import org.zalnelix.robocityksorter.ev3.Ev3Communicator;
import org.zalnelix.robocityksorter.ev3.Ev3Constants;
import org.zalnelix.robocityksorter.ev3.Ev3Util;
import org.zalnelix.robocityksorter.util.SettingUtil;

/**
 * Serves as the touch listener for the four corner buttons registered in init.
 */
public class PlayActivity extends Activity implements View.OnTouchListener {

    /**
     * Delay in milliseconds between two runs of the poll runnable.
     */
    private static final int POLL_TIME = 100; // 100 ms;

    /**
     * Holds the mission state. Each startGame replaces it, and the poll, the input handlers and
     * the dialogs all read the current instance.
     */
    private PlayManager manager;

    /**
     * The four pressable corner buttons; each do*Down method maps one of them to one ItemPosition.
     */
    private ImageView ivLeftUp;
    private ImageView ivRightUp;
    private ImageView ivLeftDown;
    private ImageView ivRightDown;

    /**
     * Item slots, one per corner. showAction fills and shows one of them, and showPause hides all
     * four.
     */
    private ImageView ivItemLeftUp;
    private ImageView ivItemRightUp;
    private ImageView ivItemLeftDown;
    private ImageView ivItemRightDown;

    /**
     * One entry per target task of the current manager; prepareTasksView rebuilds the list and
     * updateMission refreshes it.
     */
    private List<TaskHolder> taskViews;

    /**
     * The sample IDs come from load in initSound. bgStreamId is the looping music stream, kept so
     * onPause can stop it.
     */
    private SoundPool soundPool;
    private int soundBg;
    private int bgStreamId;
    private int soundOk;
    private int soundFail;

    private Ev3Communicator ev3Communicator;
    private ImageView ivHero;

    /**
     * Game mode extra from the launching intent; it is compared against MODE_MINI and
     * MODE_ADVENTURE.
     */
    private String mode;

    /**
     * Created during construction on the activity's thread, so the poll runnable and the views it
     * updates run on that thread.
     */
    private Handler playHandler = new Handler();

    /**
     * Each run handles at most one action from the manager; a null result means there is nothing
     * to show on this tick.
     */
    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            Action requiredAction =  manager.pollAction();
            if (requiredAction != null) {
                switch (requiredAction) {
                    case SHOW_ITEM:
                        showAction();
                        break;
                    case PAUSE:
                        showPause();
                        break;
                    case COMPLETE:
                        showResult();
                        break;
                }
            }
            // Polling stops once the manager reports COMPLETE, or when play is destroyed; any other
            // result, including null, schedules the next poll every POLL_TIME ms.
            if (requiredAction != Action.COMPLETE) {
                // The loop ends only on COMPLETE, which is the only path to a result dialog, so
                // the Start button of the next mission can post a fresh poll without running two
                // loops at once.
                playHandler.postDelayed(poll, POLL_TIME);
            }
        }
    };

    /**
     * Receives EV3 button events as message codes. It is created with no Looper argument during
     * construction, so it dispatches on the activity's thread and can touch views directly.
     */
    private final Handler ev3Handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // 1-4: a button was pressed, 5-8: a button was released
            switch (msg.what) {
                case Ev3Constants.LEFT_UP_DOWN:
                    // An EV3 press takes the same path as a screen touch: set the pose, disable
                    // the other buttons, report the corner, play the sound.
                    doLeftUpDown();
                    break;
                case Ev3Constants.LEFT_DOWN_DOWN:
                    doLeftDownDown();
                    break;
                case Ev3Constants.RIGHT_UP_DOWN:
                    doRightUpDown();
                    break;
                case Ev3Constants.RIGHT_DOWN_DOWN:
                    doRightDownDown();
                    break;
                case Ev3Constants.LEFT_UP_UP:
                case Ev3Constants.LEFT_DOWN_UP:
                case Ev3Constants.RIGHT_UP_UP:
                case Ev3Constants.RIGHT_DOWN_UP:
                    // Any release restores the standing pose and re-enables all four buttons,
                    // whichever corner was held.
                    doActionUp();
                    break;
                default:
                    break;
            }
            // Counters and lives are refreshed after every message, even after an unknown code
            // that changed nothing.
            updateMission();
            updateLife();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run after setContentView, because it looks up every view by ID.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SettingUtil.getInstance().isMusicOn()) {
            // Music is only started when this setting is on, so the same flag guards the stop.
            soundPool.stop(bgStreamId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A mission still running when play closes stops polling, so no dialog shows afterwards.
        playHandler.removeCallbacks(poll);
        soundPool.release();
        // The link stays open through a pause and closes with play. Both flags are evaluated
        // here even when EV3 is off; the null check keeps finish() from running when no device
        // was found.
        if (SettingUtil.getInstance().isUseEV3() & ev3Communicator != null) {
            ev3Communicator.finish();
        }
    }

    /**
     * Wires the views and reads the mode, then loads sounds, connects EV3 and sets the background.
     * All of this happens before startGame, because the Start button of the mission dialog relies
     * on ev3Communicator already being set.
     */
    private void init() {
        ivHero = findViewById(R.id.ivHero);
        ivHero.setImageResource(R.drawable.robot_stay);

        ivItemLeftUp = findViewById(R.id.ivItemLeftUp);
        // Item slots start hidden until the manager asks for an item to be shown.
        ivItemLeftUp.setVisibility(View.INVISIBLE);
        ivItemLeftDown = findViewById(R.id.ivItemLeftDown);
        ivItemLeftDown.setVisibility(View.INVISIBLE);
        ivItemRightUp = findViewById(R.id.ivItemRightUp);
        ivItemRightUp.setVisibility(View.INVISIBLE);
        ivItemRightDown = findViewById(R.id.ivItemRightDown);
        ivItemRightDown.setVisibility(View.INVISIBLE);

        ivLeftUp = findViewById(R.id.ivLeftUp);
        // All four corner buttons share this activity as touch listener; onTouch tells them apart
        // by view ID.
        ivLeftUp.setOnTouchListener(this);
        ivRightUp = findViewById(R.id.ivRightUp);
        ivRightUp.setOnTouchListener(this);
        ivLeftDown = findViewById(R.id.ivLeftDown);
        ivLeftDown.setOnTouchListener(this);
        ivRightDown = findViewById(R.id.ivRightDown);
        ivRightDown.setOnTouchListener(this);

        mode = getIntent().getStringExtra(CommonConstants.MODE_GAME_KEY);

        initSound();

        initEv3();

        setBackground();

        startGame();
    }

    private void initSound() {
        // Up to five streams can play at once, so quick ok and fail sounds can overlap the looping
        // music.
        soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Loading is asynchronous, so the music starts from this callback once the
                // background sample has finished loading. The ok and fail loads also trigger the
                // callback, and the ID check ignores them.
                if (sampleId == soundBg) {
                    if (SettingUtil.getInstance().isMusicOn()) {
                        // A loop count of -1 repeats the music until it is stopped; both volumes
                        // are 1, priority is 0 and the rate is 1.
                        bgStreamId = soundPool.play(soundBg, 1, 1, 0, -1, 1);
                    }
                }
            }
        });
        // Each load returns the sample ID that playSound and the load listener compare against.
        soundBg = soundPool.load(this, R.raw.bg2, 1);
        soundOk = soundPool.load(this, R.raw.ok, 1);
        soundFail = soundPool.load(this, R.raw.fail, 1);
    }

    private void initEv3() {
        if (SettingUtil.getInstance().isUseEV3()) {
            // A null result means no device was found under the saved name. The game still runs
            // with touch input only, and every later EV3 call checks for null.
            ev3Communicator = Ev3Util.getDeviceByName(SettingUtil.getInstance().getEv3Name(), ev3Handler);
            ImageView ivEv3Connect = findViewById(R.id.ivEv3Connect);
            ivEv3Connect.setVisibility(View.VISIBLE);
            if (ev3Communicator == null) {
                // The indicator is tinted red when no device is returned and green when one is.
                ivEv3Connect.setColorFilter(Color.parseColor("#FF0000"));
                Toast.makeText(this, R.string.ev3_error, Toast.LENGTH_LONG).show();
            } else {
                ivEv3Connect.setColorFilter(Color.parseColor("#00FF00"));
            }
        } else {
            ImageView ivEv3Connect = findViewById(R.id.ivEv3Connect);
            ivEv3Connect.setVisibility(View.INVISIBLE);
        }
    }

    private void setBackground() {
        // The setting holds a URI string; null keeps the layout's own background.
        String backgroundImage = SettingUtil.getInstance().getBackgroundImage();
        if (backgroundImage != null) {
            LinearLayout llPlayMain = findViewById(R.id.llPlayMain);
            Uri uri = Uri.parse(SettingUtil.getInstance().getBackgroundImage());
            // try-with-resources closes the stream after decoding. An IOException, including a
            // missing file, is only logged and leaves the previous background in place.
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                Bitmap image = BitmapFactory.decodeStream(inputStream);
                BitmapDrawable background = new BitmapDrawable(getResources(), image);
                // FILL stretches the bitmap over the whole layout instead of drawing it at its own
                // size.
                background.setGravity(Gravity.FILL);
                llPlayMain.setBackground(background);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void startGame() {
        // Any mode other than MODE_MINI, including a missing extra, builds an adventure mission for
        // the next unplayed level.
        if (CommonConstants.MODE_MINI.equals(mode)) {
            manager = new PlayManager(PlayFactory.getRandomMission(), PlayFactory.getAllowedPositions());
        } else {
            // For example, a saved last level of 3 makes level 4 the mission.
            int level = getAdventureLevel();
            manager = new PlayManager(PlayFactory.getAdventureMission(this, level), PlayFactory.getAllowedPositions());
        }

        // The task views must be rebuilt for the new manager before updateMission runs, since the
        // old TaskHolders point at the previous mission's tasks.
        prepareTasksView();
        updateMission();
        updateLife();
        updateDifficulty();
        // The dialog blocks play, and polling only starts from its Start button.
        showMissionInfo();
    }

    private void prepareTasksView() {
        LinearLayout llTasks = findViewById(R.id.llTasks);
        // Clearing first keeps views from a previous mission from piling up when startGame runs
        // again after Repeat or Next.
        llTasks.removeAllViews();
        taskViews = new ArrayList<>();

        for (Task task : manager.getTargetTasks()) {
            TaskHolder taskHolder = new TaskHolder();
            TextView tvCount = new TextView(this);
            String color;
            // The counter colour follows isFinishIfAny, the same flag that picks the mission
            // description in showMissionInfo.
            if (manager.isFinishIfAny()) {
                color = "#FFFFFF";
            } else {
                color = "#FDD800";
            }
            tvCount.setTextColor(Color.parseColor(color));
            tvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);

            ImageView ivItem = new ImageView(this);
            ivItem.setImageResource(task.getTaskTargetResource());

            // Size and margins are plain pixels, as LayoutParams takes them, so the icon is 100 px
            // square whatever the screen density.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(100, 100);
            layout.leftMargin = 10;
            layout.rightMargin = 20;
            ivItem.setLayoutParams(layout);

            llTasks.addView(tvCount);
            llTasks.addView(ivItem);

            // The counter text stays empty here; updateMission fills it from the task count right
            // after prepareTasksView returns.
            taskHolder.task = task;
            taskHolder.textView = tvCount;
            taskHolder.imageView = ivItem;
            taskViews.add(taskHolder);
        }

    }

    /**
     * One handler per corner: a press starts the corner action and a release resets the pose.
     * Other actions, such as MOVE, are ignored.
     */
    private void doLeftUp(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doLeftUpDown();
                break;
            case MotionEvent.ACTION_UP:
                doActionUp();
                break;
        }
    }

    private void doLeftDown(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doLeftDownDown();
                break;
            case MotionEvent.ACTION_UP:
                doActionUp();
                break;
        }
    }

    private void doRightUp(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doRightUpDown();
                break;
            case MotionEvent.ACTION_UP:
                doActionUp();
                break;
        }
    }

    private void doRightDown(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doRightDownDown();
                break;
            case MotionEvent.ACTION_UP:
                doActionUp();
                break;
        }
    }

    /**
     * Undoes disableAllButtonsExcept after any release.
     */
    private void enableAllButtons() {
        ivLeftUp.setEnabled(true);
        ivLeftDown.setEnabled(true);
        ivRightUp.setEnabled(true);
        ivRightDown.setEnabled(true);
    }

    /**
     * Disabled views no longer have their touch listener called, so while one corner is held the
     * others cannot trigger a second action. The held button stays enabled so that its own release
     * still arrives.
     */
    private void disableAllButtonsExcept(ImageView ivException) {
        if (ivLeftUp != ivException) {
            ivLeftUp.setEnabled(false);
        }
        if (ivLeftDown != ivException) {
            ivLeftDown.setEnabled(false);
        }
        if (ivRightUp != ivException) {
            ivRightUp.setEnabled(false);
        }
        if (ivRightDown != ivException) {
            ivRightDown.setEnabled(false);
        }
    }

    private void doHeroStay() {
        ivHero.setImageResource(R.drawable.robot_stay);
    }

    /**
     * Shared by all four releases, whether they come from a touch or from EV3.
     */
    private void doActionUp() {
        doHeroStay();
        enableAllButtons();
    }

    private void doLeftUpDown() {
        ivHero.setImageResource(R.drawable.robot_left_up);
        disableAllButtonsExcept(ivLeftUp);
        // action reports whether the press was correct. That result only picks the sound; lives
        // and counters are read back from the manager afterwards.
        boolean isOk = manager.action(ItemPosition.LEFT_UP);
        playSound(isOk ? R.raw.ok : R.raw.fail);
    }

    private void doLeftDownDown() {
        ivHero.setImageResource(R.drawable.robot_left_medium);
        disableAllButtonsExcept(ivLeftDown);
        boolean isOk = manager.action(ItemPosition.LEFT_DOWN);
        playSound(isOk ? R.raw.ok : R.raw.fail);
    }

    private void doRightUpDown() {
        ivHero.setImageResource(R.drawable.robot_right_up);
        disableAllButtonsExcept(ivRightUp);
        boolean isOk = manager.action(ItemPosition.RIGHT_UP);
        playSound(isOk ? R.raw.ok : R.raw.fail);
    }

    private void doRightDownDown() {
        ivHero.setImageResource(R.drawable.robot_right_medium);
        disableAllButtonsExcept(ivRightDown);
        boolean isOk = manager.action(ItemPosition.RIGHT_DOWN);
        playSound(isOk ? R.raw.ok : R.raw.fail);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ivLeftUp:
                doLeftUp(event);
                break;
            case R.id.ivRightUp:
                doRightUp(event);
                break;
            case R.id.ivLeftDown:
                doLeftDown(event);
                break;
            case R.id.ivRightDown:
                doRightDown(event);
                break;
        }
        // Refreshed on every touch event, moves included, because the manager may have changed
        // counts or lives.
        updateMission();
        updateLife();
        return true;
    }

    private void updateMission() {
        // Holders whose task is done are already hidden, and updateView skips them.
        for (TaskHolder holder : taskViews) {
            holder.updateView();
        }
    }

    private void updateLife() {
        TextView tvLifes = findViewById(R.id.tvLifes);
        // Lives are read fresh from the manager on each call.
        tvLifes.setText(String.valueOf(manager.getLifes()));
    }

    private void updateDifficulty() {
        TextView tvDifficulty = findViewById(R.id.tvDifficulty);
        tvDifficulty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        int difficultyResource = R.string.difficulty_char_random;
        // Only the four PlayFactory difficulties map to named levels; any other difficulty shows
        // the random marker.
        switch (manager.getDifficulty()) {
            case PlayFactory.BEGINNER:
                difficultyResource = R.string.difficulty_char_beginner;
                break;
            case PlayFactory.EASY:
                difficultyResource = R.string.difficulty_char_easy;
                break;
            case PlayFactory.MEDIUM:
                difficultyResource = R.string.difficulty_char_medium;
                break;
            case PlayFactory.HARD:
                difficultyResource = R.string.difficulty_char_hard;
                break;
        }
        tvDifficulty.setText(difficultyResource);
    }

    /**
     * Called from the poll on COMPLETE. EV3 listening stops so that presses made while the dialog
     * is open do not reach the finished mission.
     */
    private void showResult() {
        if (SettingUtil.getInstance().isUseEV3()
                && (ev3Communicator != null)) {
            ev3Communicator.stopListening();
        }
        // Hides any item still on screen before the dialog opens.
        showPause();
        // Any mode other than MODE_ADVENTURE gets the mini-game dialog.
        if (CommonConstants.MODE_ADVENTURE.equals(mode)) {
            showResultForAdventure();
        } else {
            showResultForMiniGame();
        }
    }

    /**
     * Builds a non-cancelable dialog. Menu always closes the activity; the positive button is Next
     * on a success below the last level, Repeat on a failure, and absent on a success at the last
     * level.
     */
    private void showResultForAdventure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // The title uses the level just played, computed before the saved last level is updated
        // below.
        String levelNumber = getResources().getString(R.string.level_label) + " " +
                getAdventureLevel();
        builder.setTitle(levelNumber);
        int iLabel;
        if (manager.getMissionResult() == MissionResult.SUCCESS) {
            iLabel = R.string.mission_result_success_message;
        } else {
            iLabel = R.string.mission_result_failed_message;
        }
        builder.setMessage(iLabel);

        builder.setNegativeButton(R.string.mission_result_menu_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PlayActivity.this.finish();
            }
        });

        // Collection progress is counted only for an adventure success.
        if (manager.getMissionResult() == MissionResult.SUCCESS) {
            processCollection();
            int totalLevels = PlayFactory.getTotalAdventureLevels();
            int passedLevel = getAdventureLevel();
            // For example, with 10 levels, passing level 9 offers Next to level 10, while passing
            // level 10 offers only Menu.
            if (passedLevel < totalLevels) {
                builder.setPositiveButton(R.string.mission_result_next_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PlayActivity.this.startGame();
                    }
                });
            }
            // Saving the passed level makes getAdventureLevel return the following level, so
            // Next's startGame loads it. On a failure nothing is saved, and Repeat reloads the
            // same level.
            SettingUtil.getInstance().setAdvLastLevel(passedLevel);
            SettingUtil.getInstance().saveSettings();
        } else {
            builder.setPositiveButton(R.string.mission_result_repeat_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PlayActivity.this.startGame();
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both outcomes offer Repeat, which builds a new random mission through startGame, and Menu,
     * which closes the activity.
     */
    private void showResultForMiniGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.mini_game_label);
        int iLabel;
        if (manager.getMissionResult() == MissionResult.SUCCESS) {
            iLabel = R.string.mission_result_success_message;
        } else {
            iLabel = R.string.mission_result_failed_message;
        }
        builder.setMessage(iLabel);

        builder.setPositiveButton(R.string.mission_result_repeat_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PlayActivity.this.startGame();
            }
        });

        builder.setNegativeButton(R.string.mission_result_menu_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PlayActivity.this.finish();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void processCollection() {
        // A true result from progress shows the collection toast at the top of the screen.
        boolean isNewSticket =
                SorterApp.getCollectionManager().progress(manager.getCollectionProgressForDifficulty());

        if (isNewSticket) {
            Toast toast = Toast.makeText(this, R.string.collection_toast_info, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }
    /**
     * Hides all four item slots; used for a PAUSE action and before any result dialog.
     */
    private void showPause() {
        ivItemLeftUp.setVisibility(View.INVISIBLE);
        ivItemRightUp.setVisibility(View.INVISIBLE);
        ivItemLeftDown.setVisibility(View.INVISIBLE);
        ivItemRightDown.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the slot for the new position changes. Other slots keep what they show until showPause
     * hides them.
     */
    private void showAction() {
        ItemPosition newPosition = manager.getNewPosition();
        Item newItem = manager.getNewItem();
        switch (newPosition) {
            case LEFT_UP:
                ivItemLeftUp.setImageResource(newItem.getResourceId());
                ivItemLeftUp.setVisibility(View.VISIBLE);
                break;
            case RIGHT_UP:
                ivItemRightUp.setImageResource(newItem.getResourceId());
                ivItemRightUp.setVisibility(View.VISIBLE);
                break;
            case LEFT_DOWN:
                ivItemLeftDown.setImageResource(newItem.getResourceId());
                ivItemLeftDown.setVisibility(View.VISIBLE);
                break;
            case RIGHT_DOWN:
                ivItemRightDown.setImageResource(newItem.getResourceId());
                ivItemRightDown.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * resId only picks between the two loaded samples: R.raw.ok plays soundOk and any other value
     * plays soundFail.
     */
    private void playSound(int resId) {
        if (SettingUtil.getInstance().isSoundOn()) {
            int soundId;
            if (resId == R.raw.ok) {
                soundId = soundOk;
            } else {
                soundId = soundFail;
            }
            // A loop count of 0 plays the sample once.
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Builds a non-cancelable dialog with the mission goal and each task's count. Its Start button
     * is the only place where the manager starts and polling begins.
     */
    private void showMissionInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.mission_info_view, null);
        builder.setView(view);
        builder.setCancelable(false);
        TextView tvMissionDesc = view.findViewById(R.id.tvMissionDesc);
        if (manager.isFinishIfAny()) {
            tvMissionDesc.setText(R.string.mission_info_any_desc);
        } else {
            tvMissionDesc.setText(R.string.mission_info_all_desc);
        }

        LinearLayout llTasks = view.findViewById(R.id.llMissionTasks);

        for (Task task : manager.getTargetTasks()) {

            TextView tvCount = new TextView(this);
            tvCount.setTextColor(Color.parseColor("#FFFFFF"));
            tvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            // Shows each task's count as it stands before the mission starts.
            tvCount.setText(String.valueOf(task.getCount()));

            ImageView ivItem = new ImageView(this);
            ivItem.setImageResource(task.getTaskTargetResource());
            // Icons here are 75 px, smaller than the 100 px icons on the play screen.
            LinearLayout.LayoutParams ivLayout = new LinearLayout.LayoutParams(75, 75);
            ivLayout.leftMargin = 10;
            ivLayout.rightMargin = 20;
            ivItem.setLayoutParams(ivLayout);
            llTasks.addView(tvCount);
            llTasks.addView(ivItem);
        }

        LinearLayout llDifficulty = view.findViewById(R.id.llMissionDifficulty);

        final Spinner difficultySpinner = view.findViewById(R.id.spinnerDifficulty);
        TextView tvMissionLevel = view.findViewById(R.id.tvMissionAdventureLevel);
        TextView tvMissionHint = view.findViewById(R.id.tvMissionHint);

        // The mini game lets the player pick a difficulty. Adventure instead shows the level and a
        // hint in the current app language.
        if (CommonConstants.MODE_MINI.equals(mode)) {
            llDifficulty.setVisibility(View.VISIBLE);
            String[] difficultyDesc = new String[] {
                    getResources().getString(R.string.mission_info_difficulty_beginner),
                    getResources().getString(R.string.mission_info_difficulty_easy),
                    getResources().getString(R.string.mission_info_difficulty_medium),
                    getResources().getString(R.string.mission_info_difficulty_hard),
            };
            ArrayAdapter<String> difficultyAdapter =
                    new ArrayAdapter<String>(this, R.layout.spinner_view, difficultyDesc);
            difficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            difficultySpinner.setAdapter(difficultyAdapter);
            // The spinner starts at the last saved position; its four entries are ordered
            // beginner, easy, medium, hard.
            difficultySpinner.setSelection(SettingUtil.getInstance().getMiniGameDifficulty());
            tvMissionLevel.setVisibility(View.GONE);
            tvMissionHint.setVisibility(View.GONE);
        } else {
            llDifficulty.setVisibility(View.GONE);
            tvMissionLevel.setVisibility(View.VISIBLE);
            String levelNumber = getResources().getString(R.string.level_label) + " " +
                    getAdventureLevel();
            tvMissionLevel.setText(levelNumber);
            tvMissionHint.setVisibility(View.VISIBLE);
            String language = SorterApp.getCurrentLanguage();
            tvMissionHint.setText(manager.getHint(language));
        }

        final AlertDialog dialog = builder.create();
        Button bStart = view.findViewById(R.id.bStart);
        bStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (CommonConstants.MODE_MINI.equals(mode)) {
                    // The chosen position is saved and also used as an index into
                    // PlayFactory.DIFFICULTIES, so the spinner order has to match that array; for
                    // example, position 2 picks DIFFICULTIES[2].
                    SettingUtil.getInstance().setMiniGameDifficulty(difficultySpinner.getSelectedItemPosition());
                    SettingUtil.getInstance().saveSettings();
                    PlayActivity.this.manager.setDifficulty(
                        PlayFactory.DIFFICULTIES[difficultySpinner.getSelectedItemPosition()]);
                    updateDifficulty();
                }
                // Order matters here: the difficulty is set before start, EV3 listening begins
                // only after start, and the first poll runs POLL_TIME ms later.
                PlayActivity.this.manager.start();
                if (SettingUtil.getInstance().isUseEV3() && (ev3Communicator != null)) {
                    ev3Communicator.startListening();
                }
                playHandler.postDelayed(poll, POLL_TIME);
            }
        });
        Button bCancel = view.findViewById(R.id.bCancel);
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancel leaves play before the mission starts, so no poll or EV3 listening has
                // begun.
                PlayActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * The adventure level to play is one past the last passed level; for example, a saved value of
     * 0 gives level 1.
     */
    private int getAdventureLevel() {
        return SettingUtil.getInstance().getAdvLastLevel() + 1;
    }

    /**
     * Links one task to its counter and icon on the play screen.
     */
    private class TaskHolder {
        Task task;
        TextView textView;
        ImageView imageView;

        void updateView() {
            // GONE marks a finished task, so that task is never shown again for this mission.
            if (textView.getVisibility() == View.GONE) {
                return;
            }
            // A count below 1 hides both views. For example, a count of 2 shows "2", while a count
            // of 0 or less removes the pair from the row.
            if (task.getCount() < 1) {
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            } else {
                textView.setText(String.valueOf(task.getCount()));
            }
        }
    }

}
