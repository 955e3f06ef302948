/*
 * The recommend tab of the book store. HomeTemplatePresenter loads its cards and passes cloud
 * activities to showActivities, which queues the new-user gift task when it applies and hands the
 * whole list to CloudActivityHelper. Dialogs use the fragment manager of a parent fragment when
 * one is set.
 */
package com.ll.fishreader.bookstore.fragments;

import android.support.v4.app.Fragment;

import com.ll.fishreader.R;
import com.ll.fishreader.bookstore.presenter.HomeTemplatePresenter;
import com.ll.fishreader.bookstore.presenter.contract.HomeContract;
import com.ll.fishreader.login.LoginHelper;
import com.ll.fishreader.modulation.cloudactivity.CloudActivityHelper;
import com.ll.fishreader.modulation.model.bean.activity.AbstractActivity;
import com.ll.fishreader.modulation.model.bean.activity.NewUserGiftActivity;
import com.ll.fishreader.startup.StartupManager;

import java.util.List;

/**
 * Recommend tab: the "yyzs_index" package, whose cloud activities go to CloudActivityHelper.
 */
public class RecommendFragment extends TemplateListFragment<HomeContract.HomeTemplateContract>
        implements HomeContract.HomeTemplateView {
    /**
     * An optional host whose fragment manager is handed to CloudActivityHelper; when it is null,
     * this fragment is used.
     */
    private Fragment mParentFragment;

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    public void setParentFragment(Fragment parentFragment) {
        mParentFragment = parentFragment;
    }

    @Override
    protected HomeContract.HomeTemplateContract createPresenter() {
        return new HomeTemplatePresenter();
    }

    @Override
    protected void reload() {
        presenter.reload();
    }

    @Override
    protected void loadMore() {
        presenter.loadMore();
    }

    @Override
    protected int getTitleRes() {
        return R.string.bookstore_fragment_title_recommend;
    }

    /**
     * The gift popup task outranks the read gift, so it is registered only for a new_user_gift
     * that CloudActivityHelper will make ready (nobody signed in); else it would hold the queue.
     */
    @Override
    public void showActivities(List<AbstractActivity> list) {
        Fragment host = mParentFragment != null ? mParentFragment : this;
        for (AbstractActivity activity : list) {
            if (activity instanceof NewUserGiftActivity && !LoginHelper.getInstance().isLogin()) {
                // The task is added before handleActivities runs, so it is already queued when the
                // helper makes the gift ready.
                StartupManager.getInstance().addTask(StartupManager.TASK_NEW_USER_GIFT,
                        StartupManager.PRIORITY_HIGH, new CloudActivityHelper.ShowNewUserGiftStart(), false);
            }
        }
        // Every activity, gift or not, goes to the helper; the loop above only adds the queue
        // entry.
        CloudActivityHelper.handleActivities(getContext(), list, host.getFragmentManager());
    }
}
