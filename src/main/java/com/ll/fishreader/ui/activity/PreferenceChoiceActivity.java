/*
 * Lets the user pick interest tags, shown as male and female groups in a three-column grid loaded
 * from BookStoreRepository. Chosen tag ids live in one set, which is preloaded from the saved
 * preference and passed to the adapter. Confirming joins the ids with commas, records them, and
 * uploads them. On success the ids are saved, MainActivity opens, a card-removal event is posted,
 * and the screen closes. The launch mode from the intent decides which controls show and how back
 * behaves, while skipping stores "default" in place of ids.
 */
package com.ll.fishreader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ll.fishreader.R;
import com.ll.fishreader.RxBus;
import com.ll.fishreader.bookstore.model.remote.BookStoreRepository;
import com.ll.fishreader.stat.EventRecorder;
import com.ll.fishreader.model.bean.BookSortBean;
import com.ll.fishreader.model.bean.packages.BookSortPackage;
import com.ll.fishreader.modulation.event.OperateCardEvent;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.ui.adapter.PreferenceTagAdapter;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.ui.helper.tag.TagSetHelper;
import com.ll.fishreader.utils.DeviceUtils;
import com.ll.fishreader.utils.PreferenceUtils;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.utils.UrlConstants;
import com.ll.fishreader.webview.FishReaderWebViewActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

public class PreferenceChoiceActivity extends BaseRxActivity {


    /**
     * The mode travels as a string; start writes it with String.valueOf and initData parses it
     * back.
     */
    public static final String EXTRA_CATEGORY = "key_extra_category";


    public static final int MODE_FIRST_LAUNCH = 1;
    public static final int MODE_SETTINGS = 2;
    /**
     * With MODE_OTHER or any unlisted value, initWidget leaves the controls' default visibility,
     * onBack does nothing, and the system back key works normally.
     */
    public static final int MODE_OTHER = 3;

    @BindView(R.id.activity_back_img)
    ImageView mBtnBack;
    @BindView(R.id.btn_ok)
    TextView mBtnOk;

    @BindView(R.id.activity_title_text)
    TextView mTxvJump;
    @BindView(R.id.commend_rv)
    RecyclerView mRvContent;
    private PreferenceTagAdapter sortAdapter;
    /**
     * 当前界面的使用场景
     * 1:第一次启动进入，隐藏左上角按钮
     * 2：设置中进入，隐藏跳过数据
     */
    private int mode;

    /**
     * 已选择的标签ID列表
     */
    private Set<Integer> selectedTagIds = new HashSet<>();

    @Override
    protected int getContentId() {
        return R.layout.activity_preferencechoice;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        // On API 23 and up, dark status bar icons are requested over the transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int vis = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        sortAdapter = new PreferenceTagAdapter(this);
        mRvContent.setNestedScrollingEnabled(false);

        // Three columns, with scrolling turned off on both axes so the grid never scrolls on its
        // own.
        GridLayoutManager glm = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        sortAdapter.bindLayoutManager(glm);
        mRvContent.setLayoutManager(glm);
        mRvContent.setAdapter(sortAdapter);
        mRvContent.addItemDecoration(sortAdapter.getItemDecoration());

        if (mode == MODE_FIRST_LAUNCH) {
            mTxvJump.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.GONE);
            mBtnOk.setText("选好了");

        } else if (mode == MODE_SETTINGS) {
            mTxvJump.setVisibility(View.GONE);
            mBtnBack.setVisibility(View.VISIBLE);
            mBtnOk.setText("保存");
        }
    }

    public static void start(Activity activity, int mode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PreferenceChoiceActivity.class);
            intent.putExtra(EXTRA_CATEGORY, String.valueOf(mode));
            activity.startActivity(intent);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String category = extras.getString(EXTRA_CATEGORY);
            if (category != null) {
                try {
                    // A non-numeric extra falls back to settings mode, while a missing extra
                    // leaves mode at 0.
                    mode = Integer.parseInt(category);
                } catch (NumberFormatException e) {
                    mode = MODE_SETTINGS;
                }
            }
        }
        // loadSavedTags also sets mBtnOk's background, so the button must already be bound here.
        loadSavedTags();
    }

    @Override
    protected void initClick() {
        sortAdapter.setOnItemClickListener((view, position) -> toggleSelection(view, position));
    }

    /**
     * 点击时选择或取消选择
     */
    private boolean toggleSelection(View view, int position) {
        // The finally block refreshes the confirm button even if the tag cast or the toggle
        // throws. For example, toggling id 5 into an empty set gives {5}, and the button gets the
        // enabled background.
        try {
            BookSortBean sortBean = (BookSortBean) view.getTag();
            int id = sortBean.getId();

            return TagSetHelper.toggle(selectedTagIds, id);
        } finally {
            if (selectedTagIds.isEmpty()) {
                mBtnOk.setBackground(getResources().getDrawable(R.drawable.bg_login_activity_submit_btn_disable));
            } else {
                mBtnOk.setBackground(getResources().getDrawable(R.drawable.bg_ad_btn));
            }
        }
    }

    @Override
    protected void processLogic() {
        // Tags load on the io scheduler and are shown on the main thread; the subscription is
        // released through addDisposable.
        addDisposable(BookStoreRepository.getInstance().getBookSortPackage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTagGroups));

        // 指定渠道直接显示拉新页
        if (10060 == DeviceUtils.getChannelCode(this) && PreferenceUtils.getInstance().getBoolean("show_laxin", true)) {
            PreferenceUtils.getInstance().putBoolean("show_laxin", false);
            FishReaderWebViewActivity.start(this, UrlConstants.getInviteUrl());
        }

    }

    private void showTagGroups(BookSortPackage tagGroup) throws Exception {
        // Both groups receive the shared selection set; the list then returns to the top and is
        // redrawn.
        sortAdapter.addGroup("男频", tagGroup.getMaleTags(), "male", selectedTagIds);
        sortAdapter.addGroup("女频", tagGroup.getFemaleTags(), "female", selectedTagIds);
        mRvContent.scrollToPosition(0);
        sortAdapter.notifyDataSetChanged();
    }


    @OnClick(R.id.btn_ok)
    public void onBtnClick() {
        // An empty selection shows a toast, and nothing is recorded or uploaded.
        String ids = joinSelectedIds();
        if (TextUtils.isEmpty(ids)) {
            ToastUtils.show("选择标签不能为空");
            return;
        }
        //打点
        EventRecorder.create("qrxz").put("attr", ids).send();

        // Uploads on the io scheduler and handles the result on the main thread. Success passes
        // along the same id string that was sent.
        addDisposable(ModulationRepository.getInstance().uploadUserInterestTagInfo(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onSaveSuccess(ids), PreferenceChoiceActivity::onSaveError));


    }

    private void onSaveSuccess(String ids) throws Exception {
        String key = "user_interest_tag_init";
        // Stores the comma-joined form that loadSavedTags parses on the next visit.
        PreferenceUtils.getInstance().putString(key, ids);
        PreferenceUtils.getInstance().putBoolean("user_interest_tag_set", true);
        Intent intent = new Intent(PreferenceChoiceActivity.this, MainActivity.class);
        startActivity(intent);
        // Asks listeners on RxBus to remove the card with this fixed template id.
        OperateCardEvent cardEvent = new OperateCardEvent.Builder()
                .setOperation(OperateCardEvent.REMOVE)
                .setTemplateId("010000712100000000")
                .build();
        RxBus.getInstance().post(cardEvent);

        finish();

    }

    private static void onSaveError(Throwable e) throws Exception {
        ToastUtils.show("网络不好，请稍后重试");

    }

    /**
     * Ids are joined with commas and the trailing comma is dropped, e.g. {3, 7, 12} gives
     * "3,7,12". The order follows HashSet iteration, not the order of selection, and an empty set
     * gives "".
     */
    private String joinSelectedIds() {
        StringBuilder sb = new StringBuilder();
        for (Integer id : selectedTagIds) {
            sb.append(id);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private Set<Integer> loadSavedTags() {
        String cache = PreferenceUtils.getInstance().getString("user_interest_tag_init");

        // "default" is the value onJumpClick writes, meaning no tags. Any other value is split on
        // commas and pieces that are not numbers are skipped, e.g. "3,x,7" gives {3, 7}.
        if (!"default".equals(cache)) {
            String[] split = cache.split(",");
            for (String s : split) {
                try {
                    selectedTagIds.add(Integer.valueOf(s));
                } catch (Exception ignore) {
                }
            }
        }

        // Same enabled or disabled rule as toggleSelection, applied to the preloaded selection.
        if (selectedTagIds.isEmpty()) {
            mBtnOk.setBackground(getResources().getDrawable(R.drawable.bg_login_activity_submit_btn_disable));
        } else {
            mBtnOk.setBackground(getResources().getDrawable(R.drawable.bg_ad_btn));
        }
        return selectedTagIds;
    }

    @OnClick(R.id.activity_title_text)
    public void onJumpClick() {
        EventRecorder.create("skip").send();

        String key = "user_interest_tag_init";
        // Saves "default" instead of ids, which loadSavedTags reads as "nothing selected".
        PreferenceUtils.getInstance().putString(key, "default");
        Intent intent = new Intent(PreferenceChoiceActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.activity_back_img)
    public void onBack() {
        // From settings, back just closes the screen. On first launch it continues to MainActivity
        // instead.
        if (mode == MODE_SETTINGS) {
            finish();
        } else if (mode == MODE_FIRST_LAUNCH) {
            Intent intent = new Intent(PreferenceChoiceActivity.this, MainActivity.class);
            startActivity(intent);
            finish();

        }

    }

    @Override
    public void onBackPressed() {
        // On first launch the system back key is ignored, so only confirm, skip or the back image
        // leave the screen.
        if (mode == MODE_FIRST_LAUNCH) {
            // 第一次启动时不响应返回键
        } else {
            super.onBackPressed();
        }

    }

}
