/*
 * Asks a new user to pick male or female, or to skip, and then always opens MainActivity and
 * closes itself. A pick reports the choice, stores the "sex" preference and starts uploading a tag
 * string. When the upload succeeds, the tag is saved under "user_interest_tag_init". A skip,
 * either with the skip control or the back key, reports the skip, saves "default" under that key
 * and opens the main screen.
 */
package com.ll.fishreader.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ll.fishreader.App;
import com.ll.fishreader.R;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.PreferenceUtils;
import com.ll.fishreader.utils.ReportUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SexChoiceActivity extends BaseRxActivity {

    @BindView(R.id.cb_male)
    ImageView maleView;
    @BindView(R.id.cb_female)
    ImageView femaleView;

    @Override
    protected int getContentId() {
        return R.layout.activity_sexchoice;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int uiOpts = this.getWindow().getDecorView().getSystemUiVisibility();
            this.getWindow().getDecorView().setSystemUiVisibility(uiOpts | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * The back key is handled like the skip control, so it opens the main screen instead of just
     * closing the picker.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onViewJump();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @OnClick(R.id.jump)
    protected void onViewJump() {
        reportSkipClick();
        PreferenceUtils.getInstance().putString("user_interest_tag_init", "default");

        openMain();
    }

    @OnClick({R.id.cb_male, R.id.cb_female})
    protected void onViewPressed(View view) {
        // Any view other than the female control counts as male. The upload starts before
        // selectSex finishes the activity, and it runs on its own.
        submitInterest(view.getId() == R.id.cb_female ? "female" : "male");
        selectSex(view.getId() != R.id.cb_female);
    }


    private void reportSkipClick() {
        ReportUtils.count(App.getContext(), "selectpage_skip_0_click", new HashMap<String, String>());
    }


    /**
     * The tag string defaults to the male value and is replaced only when the sex is exactly
     * "female".
     */
    private void submitInterest(String sex) {

        reportSexChoice(sex);

        String tag = "21,2,52";

        if ("female".equals(sex)) {
            tag = "82,75,88";
        }

        // The copy is effectively final, so the lambda can capture it. The upload is not added to
        // this activity's disposables, so finishing the activity does not cancel it. A failed
        // upload is only logged; the tags stay unset, so the next launch asks again.
        String finalTag = tag;
        ModulationRepository.getInstance()
                .uploadUserInterestTagInfo(finalTag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> saveInterestTagLocally(finalTag), LogUtil::e);
    }

    /**
     * Shows the pressed background for the chosen control and stores "boy" or "girl" under "sex"
     * before leaving the screen.
     */
    private void selectSex(boolean isMale) {
        if (isMale) {
            maleView.setBackgroundResource(R.drawable.bg_cb_sexchoice_male_press);
            PreferenceUtils.getInstance().putString("sex", "boy");

        } else {
            femaleView.setBackgroundResource(R.drawable.bg_cb_sexchoice_female_press);
            PreferenceUtils.getInstance().putString("sex", "girl");
        }
        openMain();
    }

    /**
     * Calling finish right after startActivity removes the picker from the back stack, so back
     * from the main screen does not return here.
     */
    private void openMain() {
        Intent intent = new Intent(SexChoiceActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    private void reportSexChoice(String sex) {
        HashMap<String, String> map = new HashMap<>();
        map.put("attr", sex);
        ReportUtils.count(App.getContext(), "selectpage_sjlx_0_click", map);
    }


    /**
     * The throws clause matches the RxJava completion action that calls this on the main thread
     * after a successful upload.
     */
    private static void saveInterestTagLocally(String interest) throws Exception {
        PreferenceUtils.getInstance().putString("user_interest_tag_init", interest);
    }
}
