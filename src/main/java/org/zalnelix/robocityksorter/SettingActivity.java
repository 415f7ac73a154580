/*
 * Builds the settings screen. Every control starts from the current value in the SettingUtil
 * singleton and writes each change straight back to it, so there is no separate save step. The EV3
 * checkbox also shows or hides the llEV3 panel that holds the device spinner. Picking a background
 * image runs through several callbacks in order: the button's onClick, a storage permission check,
 * an optional permission request answered in onRequestPermissionsResult, the image chooser, and
 * finally onActivityResult. onActivityResult stores the URI as a string and refreshes the preview.
 * The clear button stores null and blanks the preview.
 */
package org.zalnelix.robocityksorter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.zalnelix.robocityksorter.ev3.Ev3Util;
import org.zalnelix.robocityksorter.util.SettingUtil;

/**
 * Activity and view to change some settings
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes sent with the permission request and the picker intent; the two callbacks
     * compare against them to tell their results apart.
     */
    private static final int SHOW_PERMISSION = 777;
    private static final int SELECT_PICTURE = 333;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        CheckBox cbEV3 = findViewById(R.id.cbUseEv3);
        // setChecked runs before the listener is attached, so loading the saved value neither
        // writes it back nor changes the panel.
        cbEV3.setChecked(SettingUtil.getInstance().isUseEV3());
        cbEV3.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingUtil.getInstance().setUseEV3(isChecked);

                LinearLayout llEv3 = findViewById(R.id.llEV3);
                // Visibility is taken from the value just stored, so checking shows the device
                // spinner and unchecking removes the panel from layout with GONE.
                llEv3.setVisibility(SettingUtil.getInstance().isUseEV3() ? View.VISIBLE : View.GONE);
            }
        });

        LinearLayout llEv3 = findViewById(R.id.llEV3);

        Spinner devicesSpinner = findViewById(R.id.spinnerDevices);
        // The spinner lists whatever names Ev3Util.getDevices() returns, and the saved EV3 name is
        // preselected by its position in that list.
        ArrayAdapter<String> devicesAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view, Ev3Util.getDevices());
        devicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        devicesSpinner.setAdapter(devicesAdapter);
        devicesSpinner.setSelection(devicesAdapter.getPosition(SettingUtil.getInstance().getEv3Name()));
        devicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen name exactly as listed; if the spinner also reports the
                // preselected entry, the same name is simply stored again.
                SettingUtil.getInstance().setEv3Name((String) parent.getAdapter().getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The starting visibility of the EV3 panel is set here, because the checkbox listener only
        // runs on later toggles.
        llEv3.setVisibility(SettingUtil.getInstance().isUseEV3() ? View.VISIBLE : View.GONE);

        // The four sensor checkboxes follow the same pattern: load the saved flag, then store
        // every toggle immediately.
        CheckBox cbLeftUp = findViewById(R.id.cbLeftUpSensor);
        cbLeftUp.setChecked(SettingUtil.getInstance().isLeftUpSensor());
        cbLeftUp.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtil.getInstance().setLeftUpSensor(b);
            }
        });

        CheckBox cbLeftDown = findViewById(R.id.cbLeftDownSensor);
        cbLeftDown.setChecked(SettingUtil.getInstance().isLeftDownSensor());
        cbLeftDown.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtil.getInstance().setLeftDownSensor(b);
            }
        });

        CheckBox cbRightUp = findViewById(R.id.cbRightUpSensor);
        cbRightUp.setChecked(SettingUtil.getInstance().isRightUpSensor());
        cbRightUp.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtil.getInstance().setRightUpSensor(b);
            }
        });

        CheckBox cbRightDown = findViewById(R.id.cbRightDownSensor);
        cbRightDown.setChecked(SettingUtil.getInstance().isRightDownSensor());
        cbRightDown.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtil.getInstance().setRightDownSensor(b);
            }
        });


        Button b = findViewById(R.id.bBackgroundImage);
        b.setOnClickListener(this);

        // The image is kept as a URI string, and null means no background, which is also what the
        // clear button stores.
        String backgroundImage = SettingUtil.getInstance().getBackgroundImage();
        if (backgroundImage != null) {
            Uri imageUri = Uri.parse(backgroundImage);
            showPreview(imageUri);
        }

        Button bImageClean = findViewById(R.id.bBackgroundImageClean);
        bImageClean.setOnClickListener(this);

        CheckBox cbSound = findViewById(R.id.cbSound);
        cbSound.setChecked(SettingUtil.getInstance().isSoundOn());
        cbSound.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtil.getInstance().setSoundOn(b);
            }
        });

        CheckBox cbMusic = findViewById(R.id.cbMusic);
        cbMusic.setChecked(SettingUtil.getInstance().isMusicOn());
        cbMusic.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SettingUtil.getInstance().setMusicOn(b);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Both image buttons share this activity as their listener, so the view id picks the
        // action; any other id is ignored.
        switch (view.getId()) {
            case R.id.bBackgroundImage:
                selectBackgroundImage();
                break;
            case R.id.bBackgroundImageClean:
                cleanBackgroundImage();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick is handled; a cancelled pick keeps the previously saved image and
        // its preview.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();

            SettingUtil.getInstance().setBackgroundImage(selectedImage.toString());

            showPreview(selectedImage);
        }
    }

    /**
     * Select background image. Current permissions will be checked first
     */
    private void selectBackgroundImage() {
        // Only read access to external storage is requested, which is enough to open images from
        // the media store.
        String[] permisions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (checkSelfPermission(permisions[0]) == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        } else {
            // The request is asynchronous, and the picker opens later from
            // onRequestPermissionsResult only if the permission is granted.
            requestPermissions(permisions, SHOW_PERMISSION);
        }
    }

    /**
     * Clean background image
     */
    private void cleanBackgroundImage() {
        SettingUtil.getInstance().setBackgroundImage(null);
        showPreview(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array or a denial leaves the screen unchanged, and pressing the
        // button again repeats the check.
        if (requestCode == SHOW_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        }
    }

    /**
     * Start to select image for background
     */
    private void selectImage() {
        // ACTION_PICK on the external images collection returns a content URI in the result
        // intent, which is read in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    /**
     * Update preview (small view of selected image)
     *
     * @param imageUri uri of the image
     */
    private void showPreview(Uri imageUri) {
        ImageView ivPreview = findViewById(R.id.ivBackgroundPreview);
        if (imageUri == null) {
            // Showing the transparent color resource clears any earlier picture from the view.
            ivPreview.setImageResource(android.R.color.transparent);
        } else {
            ivPreview.setImageURI(imageUri);
        }
    }
}
