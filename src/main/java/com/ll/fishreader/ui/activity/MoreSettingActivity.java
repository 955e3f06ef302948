/*
 * Lets the user change the reader settings kept in ReaderSettings. initWidget copies the stored
 * values into the three switches and two labels. Each click handler changes one setting and
 * updates its view: a switch is toggled and its new state saved, and a mode steps to the next enum
 * value and is relabelled.
 */
package com.ll.fishreader.ui.activity;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.model.local.LockMode;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.widget.page.PageMode;

/**
 * The reader's other settings: volume keys turn pages, full screen, traditional characters, how
 * long the screen stays on, and page turning. Opened from the settings panel for
 * {@link ReadActivity#REQUEST_SETTINGS}; the reader applies the changes when it comes back.
 */
public class MoreSettingActivity extends BaseRxActivity {
    RelativeLayout mRlVolume;
    SwitchCompat mScVolume;
    RelativeLayout mRlFullScreen;
    SwitchCompat mScFullScreen;
    RelativeLayout mRlConvertType;
    SwitchCompat mScConvertType;
    TextView mWakeLockTimeTv;
    RelativeLayout mWakeLockTimeRl;
    TextView mPageModeTv;
    RelativeLayout mPageModeRl;
    Toolbar toolbar;
    ImageView mReadBack;

    /**
     * Read at start and written by every click handler.
     */
    private final ReaderSettings mSettings = ReaderSettings.getInstance();

    @Override
    protected int getContentId() {
        return R.layout.activity_more_setting;
    }

    @Override
    protected void initWidget() {
        mScVolume.setChecked(mSettings.isVolumeTurnPage());
        mScFullScreen.setChecked(mSettings.isFullScreen());
        mScConvertType.setChecked(mSettings.isTraditional());
        showLockMode();
        showPageMode();
    }

    @Override
    protected void initClick() {
        mReadBack.setOnClickListener(v -> finish());
    }

    void onVolumeClick() {
        // Toggled first and then the switch's new state is saved, so the view and the setting
        // agree; the other two switches follow the same order.
        mScVolume.toggle();
        mSettings.setVolumeTurnPage(mScVolume.isChecked());
    }

    void onFullScreenClick() {
        mScFullScreen.toggle();
        mSettings.setFullScreen(mScFullScreen.isChecked());
    }

    void onFontTSClick() {
        mScConvertType.toggle();
        mSettings.setTraditional(mScConvertType.isChecked());
    }

    /** Moves to the next screen-on time. */
    void onPageWakeTimeClick() {
        LockMode[] modes = LockMode.values();
        // Ordinal plus one modulo the count wraps around: with three modes, ordinal 2 gives (2 +
        // 1) % 3 = 0, back to the first.
        mSettings.setLockMode(modes[(mSettings.getLockMode().ordinal() + 1) % modes.length]);
        showLockMode();
    }

    /** Moves to the next way of turning pages. */
    void onPageModeClick() {
        PageMode[] modes = PageMode.values();
        mSettings.setPageMode(modes[(mSettings.getPageMode().ordinal() + 1) % modes.length]);
        showPageMode();
    }

    private void showLockMode() {
        // The names array is indexed by ordinal, so it must list the names in LockMode's
        // declaration order; an array shorter than the enum throws for the last modes.
        mWakeLockTimeTv.setText(getResources().getStringArray(R.array.read_lock_mode_names)[mSettings.getLockMode().ordinal()]);
    }

    private void showPageMode() {
        // Same rule for page modes: read_page_mode_names follows PageMode's declaration order.
        mPageModeTv.setText(getResources().getStringArray(R.array.read_page_mode_names)[mSettings.getPageMode().ordinal()]);
    }
}
