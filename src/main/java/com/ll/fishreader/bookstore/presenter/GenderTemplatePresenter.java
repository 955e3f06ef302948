/*
 * Loads module templates for a gender-specific page. It turns the gender argument into a package
 * key and asks a presenter-owned ModulationDataLoader for either the first or the next package.
 * Reload results replace the view's templates and next-page results are appended, and either
 * failure only calls showError. Loading runs on the io scheduler, and results are delivered on the
 * main thread.
 */
package com.ll.fishreader.bookstore.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.ll.fishreader.bookstore.presenter.contract.GenderContract;
import com.ll.fishreader.modulation.ModulationDataLoader;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.ui.base.BasePresenter;

public class GenderTemplatePresenter extends BasePresenter<GenderContract.GenderTemplateView> implements GenderContract.GenderTemplateContract {
    private ModulationDataLoader dataLoader = new ModulationDataLoader();

    @Override
    public void reloadTemplates(int gender) {
        // For example, gender 1 reloads the yyzs_male package, while 0, 2 or any other value
        // reloads yyzs_female.
        String id = genderKey(gender);
        addDisposable(dataLoader
                .reloadIndexPackage(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReloaded, this::onReloadError));
    }

    @Override
    public void loadNextTemplates(int gender) {
        String id = genderKey(gender);
        addDisposable(dataLoader
                .nextIndexPackage(id)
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

    private void onReloadError(Throwable throwable) throws Exception {
        mView.showError();
    }

    /**
     * Unlike CategoryTemplatePresenter, no index is passed, and the whole list goes to
     * showTemplates.
     */
    private void onReloaded(ModulationIndexPackage pack) throws Exception {
        mView.showTemplates(pack.getTemplateList());
    }

    // Gender 1 selects the male package, anything else the female one.
    private String genderKey(int gender) {
        return gender == 1 ? "yyzs_male" : "yyzs_female";
    }
}
