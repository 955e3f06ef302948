/*
 * Loads module template lists for a category page through a ModulationDataLoader owned by this
 * presenter. It either replaces the current templates or appends the next package. The caller's
 * index is captured in the success lambda and handed back to the view unchanged, so each result
 * can be matched to the position that asked for it. Both load paths do their work on the io
 * scheduler and report on the main thread, and any failure only calls showError.
 */
package com.ll.fishreader.bookstore.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.ll.fishreader.bookstore.contract.BookstoreContract;
import com.ll.fishreader.modulation.ModulationDataLoader;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.ui.base.BasePresenter;

public class CategoryTemplatePresenter extends BasePresenter<BookstoreContract.CategoryTemplateView> implements BookstoreContract.CategoryTemplatePresenter {
    private ModulationDataLoader dataLoader = new ModulationDataLoader();

    @Override
    public void reloadTemplates(int index, String key) {
        addDisposable(dataLoader
                .reloadIndexPackage(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mip -> onReloaded(index, mip), this::onReloadError));
    }

    private void onReloadError(Throwable throwable) throws Exception {
        mView.showError();
    }

    /**
     * Only the package's template list is used. A reload replaces the templates at index through
     * refreshTemplates, while onNextLoaded appends them.
     */
    private void onReloaded(int index, ModulationIndexPackage modulationIndexPackage) throws Exception {
        mView.refreshTemplates(index, modulationIndexPackage.getTemplateList());
    }

    @Override
    public void loadNextTemplates(int index, String key) {
        addDisposable(dataLoader
                .nextIndexPackage(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mip -> onNextLoaded(index, mip), this::onNextError));
    }

    private void onNextError(Throwable throwable) throws Exception {
        mView.showError();
    }

    private void onNextLoaded(int index, ModulationIndexPackage modulationIndexPackage) throws Exception {
        mView.appendTemplates(index, modulationIndexPackage.getTemplateList());
    }
}
