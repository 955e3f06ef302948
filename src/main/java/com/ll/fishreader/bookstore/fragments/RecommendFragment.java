package com.ll.fishreader.bookstore.fragments;

import android.support.v4.app.Fragment;

import com.ll.fishreader.R;
import com.ll.fishreader.bookstore.presenter.HomeTemplatePresenter;
import com.ll.fishreader.bookstore.presenter.contract.HomeContract;
import com.ll.fishreader.modulation.cloudactivity.CloudActivityHelper;
import com.ll.fishreader.modulation.model.bean.activity.AbstractActivity;

import java.util.List;

/**
 * Recommend tab: the "yyzs_index" package, whose cloud activities go to CloudActivityHelper.
 */
public class RecommendFragment extends TemplateListFragment<HomeContract.HomeTemplateContract>
        implements HomeContract.HomeTemplateView {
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

    @Override
    public void showActivities(List<AbstractActivity> list) {
        Fragment host = mParentFragment != null ? mParentFragment : this;
        CloudActivityHelper.handleActivities(getContext(), list, host.getFragmentManager());
    }
}
