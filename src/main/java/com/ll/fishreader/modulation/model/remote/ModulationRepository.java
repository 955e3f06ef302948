/*
 * Lazily creates one shared repository that builds the HomepageApi proxy from the app Retrofit
 * instance and hands out its requests. Query methods return the API's Single unchanged, so the
 * caller chooses schedulers and subscribes. The gender upload is the exception: it subscribes
 * itself on the io scheduler and returns nothing.
 */
package com.ll.fishreader.modulation.model.remote;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import com.ll.fishreader.network.api.ApiClient;
import com.ll.fishreader.modulation.model.bean.packages.ModulationDisplayMorePackage;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.modulation.model.bean.packages.ModulationRemainingTask;
import com.ll.fishreader.utils.LogUtil;

import retrofit2.Retrofit;

public class ModulationRepository {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static ModulationRepository instance;

    /**
     * Field initializers run in declaration order, so the Retrofit instance exists before the next
     * line builds the interface proxy from it.
     */
    private Retrofit appHttpRetrofit = ApiClient.getAppRetrofit();
    private HomepageApi homepageApi = appHttpRetrofit.create(HomepageApi.class);

    private ModulationRepository() {
    }

    /**
     * Returns the same object on every call after the first; the first call also triggers the
     * Retrofit lookup and proxy creation.
     */
    public static ModulationRepository getInstance() {
        if (null == instance) {
            instance = new ModulationRepository();
        }

        return instance;
    }

    /**
     * 更多数据拉取
     */
    public Single<ModulationDisplayMorePackage> getDisplayMoreData(String moid) {
        return homepageApi.getDisplayMoreData(moid);
    }

    /**
     * 首页主数据拉取, 已过期
     */
    @Deprecated
    public Single<ModulationIndexPackage> getModulationIndex() {
        return homepageApi.getModulationIndex();
    }

    /**
     * 首页主数据拉取
     */
    public Single<ModulationIndexPackage> getModulationIndex(String from, int actionType,int actionPage,int page,int actionNum) {
        // The src query parameter is fixed here, so callers supply only the from value and the
        // four paging and action numbers.
        return homepageApi.getModulationIndex(from, "yyzhuishu", actionType,
                actionPage,page,actionNum);
    }

    /**
     * 未完成福利任务数据请求
     */
    public Single<ModulationRemainingTask> getModulationRemainingTask(String m2,String uid) {
        return homepageApi.getRemainingTask(m2, uid);
    }

    /**
     * 用户性别信息上传
     * @param sex   性别
     */
    public void uploadSexInfo(String sex,String m2) {
        // Sent in the background; a failed upload is only logged.
        homepageApi.uploadSexInfo(sex,m2).subscribeOn(Schedulers.io()).subscribe(() -> { }, LogUtil::e);
    }

    /**
     * 用户兴趣标签信息上传
     * @param category 标签id
     */
    public Completable uploadUserInterestTagInfo(String category) {
        // Returned without subscribing, so nothing is sent until the caller subscribes.
        return homepageApi.uploadUserInterestTagInfo(category);
    }
}
