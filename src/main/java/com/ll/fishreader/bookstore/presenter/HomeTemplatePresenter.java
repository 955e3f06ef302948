/*
 * Loads the home page's module templates and activities from a fixed package key through a
 * presenter-owned ModulationDataLoader. reload replaces the content, and loadMore appends the next
 * package's templates. After a view is attached, the presenter also listens on RxBus for
 * LoginEvent and reloads when the event reports a logged-in state. Loads run on the io scheduler
 * and report on the main thread, and failures only call showError.
 */
package com.ll.fishreader.bookstore.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.ll.fishreader.RxBus;
import com.ll.fishreader.bookstore.presenter.contract.HomeContract;
import com.ll.fishreader.login.event.LoginEvent;
import com.ll.fishreader.modulation.ModulationDataLoader;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.ui.base.BasePresenter;

public class HomeTemplatePresenter extends BasePresenter<HomeContract.HomeTemplateView> implements HomeContract.HomeTemplateContract {
    private ModulationDataLoader dataLoader = new ModulationDataLoader();

    @Override
    public void reload() {
        addDisposable(dataLoader
                .reloadIndexPackage("yyzs_index")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReloaded, this::onReloadError));
    }

    private void onReloadError(Throwable throwable) throws Exception {
        mView.showError();
    }

    /**
     * reload is the only path that updates activities. loadMore appends templates and leaves the
     * activities already shown as they are.
     */
    private void onReloaded(ModulationIndexPackage modulationIndexPackage) throws Exception {
        mView.showTemplates(modulationIndexPackage.getTemplateList());
        mView.showActivities(modulationIndexPackage.getActivityList());
    }

    @Override
    public void loadMore() {
        addDisposable(dataLoader
                .nextIndexPackage("yyzs_index")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNextLoaded, this::onNextError));
    }

    private void onNextError(Throwable throwable) throws Exception {
        mView.showError();
    }

    private void onNextLoaded(ModulationIndexPackage modulationIndexPackage) throws Exception {
        mView.appendTemplates(modulationIndexPackage.getTemplateList());
    }

    // Errors from the event bus are ignored.
    private static void ignoreError(Throwable e) throws Exception {
    }

    @Override
    public void attachView(HomeContract.HomeTemplateView view) {
        super.attachView(view);
        addDisposable(RxBus.getInstance()
                .observeType(LoginEvent.class)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoginChanged, HomeTemplatePresenter::ignoreError));
    }

    private void onLoginChanged(LoginEvent e) throws Exception {
        // A logged-out event is ignored. Only an event that reports logged in refetches the page,
        // and each such refetch adds a new disposable.
        if(e.isLoggedIn()) {
            reload();
        }
    }
}
