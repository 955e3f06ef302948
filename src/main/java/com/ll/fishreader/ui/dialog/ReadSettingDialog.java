/*
 * The reader's bottom settings panel. onCreate loads the current values from the ReaderSettings
 * singleton into the controls, then attaches listeners. Each listener writes its change back to
 * ReaderSettings and pushes it to the PageView, to the activity's window brightness or, for eye
 * care, to a broadcast within the app. Page colours and page modes are built as views at runtime
 * from the PageStyle and PageMode enums. Night colouring can be set before or after the panel is
 * created, because the flag is kept and applied again in onCreate.
 */
package com.ll.fishreader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.ui.activity.MoreSettingActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.BrightnessUtils;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.widget.page.PageMode;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.PageView;

/**
 * The reader's bottom settings panel: brightness, text size, page colour, page turning, eye care
 * and the way to the other settings. Each choice is stored in ReaderSettings and applied at once.
 */
public class ReadSettingDialog extends Dialog {
    /** Eye-care mode changed; the reader recolours its cover. */
    public static final String ACTION_EYE_CARE = "action_change_eye_care_mode";
    /**
     * Bounds for changeTextSize. Every step clamps the stored size into 12 to 30.
     */
    private static final int MIN_TEXT_SIZE = 12;
    private static final int MAX_TEXT_SIZE = 30;

    private final Activity mActivity;
    private final PageView mPageView;
    private final ReaderSettings mSettings = ReaderSettings.getInstance();

    /**
     * Null until onCreate; applyNightMode checks for that.
     */
    private View mRoot;
    private SeekBar mSbBrightness;
    private CheckBox mCbBrightnessAuto;
    private TextView mTvTextSize;
    /**
     * Kept so that a night choice made before onCreate is applied once the views exist.
     */
    private boolean mNightMode;

    public ReadSettingDialog(Activity activity, PageView pageView) {
        super(activity, R.style.ReaderBottomDialog);
        mActivity = activity;
        mPageView = pageView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_setting);
        Window window = getWindow();
        if (window != null) {
            // Pins the panel to the bottom edge at full width, with its height following the
            // content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mRoot = findViewById(R.id.read_setting_root);
        mSbBrightness = findViewById(R.id.read_setting_sb_brightness);
        mCbBrightnessAuto = findViewById(R.id.read_setting_cb_brightness_auto);
        mTvTextSize = findViewById(R.id.read_setting_tv_font);
        CheckBox cbEyeCare = findViewById(R.id.read_setting_cb_eye_care);

        // Initial values go in before any listener is attached, so loading them neither applies
        // the brightness again nor sends the eye-care broadcast.
        mSbBrightness.setProgress(mSettings.getBrightness());
        mCbBrightnessAuto.setChecked(mSettings.isBrightnessAuto());
        mTvTextSize.setText(String.valueOf(mSettings.getTextSize()));
        cbEyeCare.setChecked(mSettings.isEyeCareMode());

        mSbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count, so setProgress from code is ignored. A drag turns auto
                // brightness off; if it was on, its listener already applies the bar value, which
                // is then applied and stored again here.
                if (fromUser) {
                    mCbBrightnessAuto.setChecked(false);
                    BrightnessUtils.setBrightness(mActivity, progress);
                    mSettings.setBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mCbBrightnessAuto.setOnCheckedChangeListener((buttonView, isChecked) -> onBrightnessAutoChanged(isChecked));
        cbEyeCare.setOnCheckedChangeListener((buttonView, isChecked) -> onEyeCareChanged(isChecked));
        findViewById(R.id.read_setting_tv_font_minus).setOnClickListener(v -> changeTextSize(-1));
        findViewById(R.id.read_setting_tv_font_plus).setOnClickListener(v -> changeTextSize(1));
        findViewById(R.id.read_setting_tv_more).setOnClickListener(v -> openMoreSettings());
        initStyles();
        initPageModes();
        applyNightMode();
    }

    /** The page colours to pick from; night has its own switch in the menu. */
    private void initStyles() {
        LinearLayout styles = findViewById(R.id.read_setting_ll_style);
        // 32 dp squares with a quarter-size (8 dp) margin on each side. Weight 1 lets them share
        // any spare width.
        int size = DisplayUtils.dpToPx(32);
        for (final PageStyle style : PageStyle.values()) {
            // NIGHT is left out of the colour choices.
            if (style == PageStyle.NIGHT) {
                continue;
            }
            View item = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size, 1);
            params.setMargins(size / 4, 0, size / 4, 0);
            item.setBackgroundResource(style.getBgColor());
            item.setOnClickListener(v -> onStyleClick(style));
            styles.addView(item, params);
        }
    }

    private void initPageModes() {
        RadioGroup group = findViewById(R.id.read_setting_rg_page_mode);
        String[] names = getContext().getResources().getStringArray(R.array.read_page_mode_names);
        PageMode current = mSettings.getPageMode();
        for (final PageMode mode : PageMode.values()) {
            RadioButton button = new RadioButton(getContext());
            // Buttons made in code have no id. A generated one gives each button a distinct id,
            // which the RadioGroup uses to track the checked button.
            button.setId(View.generateViewId());
            // The name array is indexed by enum ordinal, so it needs one entry per PageMode, in
            // declaration order.
            button.setText(names[mode.ordinal()]);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.read_setting_text));
            group.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            button.setChecked(mode == current);
            // A click listener fires only on taps, not on the setChecked above, so building the
            // group stores nothing.
            button.setOnClickListener(v -> onPageModeClick(mode));
        }
    }

    private void onBrightnessAutoChanged(boolean auto) {
        mSettings.setBrightnessAuto(auto);
        // Auto hands brightness back to the system default. Turning it off applies the bar's value
        // again, so the bar keeps the manual level across the switch.
        if (auto) {
            BrightnessUtils.setDefaultBrightness(mActivity);
        } else {
            BrightnessUtils.setBrightness(mActivity, mSbBrightness.getProgress());
        }
    }

    private void onEyeCareChanged(boolean eyeCare) {
        mSettings.setEyeCareMode(eyeCare);
        // setPackage limits delivery to receivers in this app. The intent carries no mode, only
        // the notice that the mode changed.
        mActivity.sendBroadcast(new Intent(ACTION_EYE_CARE).setPackage(mActivity.getPackageName()));
    }

    private void changeTextSize(int delta) {
        // Each tap moves the size by one within the bounds: 29 + 1 gives 30, 30 + 1 stays 30, and
        // 12 - 1 stays 12.
        int size = Math.max(MIN_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, mSettings.getTextSize() + delta));
        mSettings.setTextSize(size);
        mTvTextSize.setText(String.valueOf(size));
        mPageView.setTextSize(size);
    }

    private void onStyleClick(PageStyle style) {
        mSettings.setPageStyle(style);
        mPageView.setPageStyle(style);
    }

    private void onPageModeClick(PageMode mode) {
        mSettings.setPageMode(mode);
        mPageView.setPageMode(mode);
    }

    private void openMoreSettings() {
        dismiss();
        // The panel is dismissed first. The settings screen's result comes back to mActivity's
        // onActivityResult under REQUEST_SETTINGS.
        mActivity.startActivityForResult(new Intent(mActivity, MoreSettingActivity.class), ReadActivity.REQUEST_SETTINGS);
    }

    /** True while the brightness follows the system. */
    public boolean isBrightnessFollowSystem() {
        // Reads the stored setting, so it answers correctly even before the panel is first
        // created.
        return mSettings.isBrightnessAuto();
    }

    /** Colours the panel for night or day reading. */
    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
        applyNightMode();
    }

    private void applyNightMode() {
        if (mRoot != null) {
            // Only the root background changes; the controls keep their own colours.
            mRoot.setBackgroundResource(mNightMode ? R.color.read_setting_bg_night : R.color.read_setting_bg);
        }
    }
}
