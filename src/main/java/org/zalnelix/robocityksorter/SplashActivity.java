/*
 * Shows either a timed splash or a static About screen, chosen by the MODE intent extra. In SPLASH
 * mode a main-thread Handler hides one view from steps on each STEP_TIME tick and reposts the same
 * Runnable until it reaches the last entry, then finishes the activity. Any other or missing mode
 * hides the shapes and the loading label at once and leaves the screen open. The version label is
 * filled in for both modes.
 */
package org.zalnelix.robocityksorter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * Activity which shows splashcreen at the start or shows screen with 'About' information
 */
public class SplashActivity extends Activity {
    private static final int STEP_TIME = 1200;
    public static final String SPLASH_MODE = "SPLASH";
    public static final String ABOUT_MODE = "ABOUT";
    public static final String MODE = "MODE";

    /**
     * Index into steps of the next view to hide; only processLoadingStep advances it.
     */
    private int stepLoading = 0;
    private int[] steps = new int[]{R.id.tvSquare, R.id.tvCircle, R.id.tvTriangle, R.id.tvRhombus, R.id.tvRhombus};
    private Handler tHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        TextView tvVersion = findViewById(R.id.tvVersion);

        try {
            // Appends the installed versionName to the label; a failed lookup of this package only
            // logs the stack trace and leaves the label text set by the layout.
            tvVersion.setText(getResources().getString(R.string.version_label) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String mode = getIntent().getStringExtra(MODE);

        if (SPLASH_MODE.equals(mode)) {
            TextView tvLoading = findViewById(R.id.tvLoading);
            tvLoading.setVisibility(View.VISIBLE);

            tHandler = new Handler();
            tHandler.postDelayed(timer, STEP_TIME);
        } else {
            for (int img : steps) {
                TextView tv = findViewById(img);
                tv.setVisibility(View.GONE);

                TextView tvLoading = findViewById(R.id.tvLoading);
                tvLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early drops its pending tick, so no view is touched afterwards.
        if (tHandler != null) {
            tHandler.removeCallbacks(timer);
        }
    }

    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            processLoadingStep();
        }
    };

    private void processLoadingStep() {
        TextView tv = findViewById(steps[stepLoading]);
        tv.setVisibility(View.GONE);

        // With five entries in steps the timer fires five times, so the activity finishes 5 × 1200
        // = 6000 ms after it starts.
        if (stepLoading != steps.length - 1) {
            stepLoading++;
            tHandler.postDelayed(timer, STEP_TIME);
        } else {
            finish();
        }
    }
}
