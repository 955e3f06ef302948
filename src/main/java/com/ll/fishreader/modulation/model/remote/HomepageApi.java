/*
 * Declares the Retrofit endpoints behind the home page: the card index, unfinished welfare tasks,
 * the "more" book list, and two reports about the user's gender and interest tags. Each method
 * returns an RxJava type, so a request is only sent when the returned Single or Completable is
 * subscribed. Paths resolve against the base URL of the Retrofit instance that creates this
 * interface, and even the POST calls carry their values as query parameters rather than a body.
 */
package com.ll.fishreader.modulation.model.remote;

import io.reactivex.Single;
import io.reactivex.Completable;

import com.ll.fishreader.modulation.model.bean.packages.ModulationDisplayMorePackage;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.modulation.model.bean.packages.ModulationRemainingTask;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HomepageApi {
    /**
     * 首页入口，已废弃
     */
    @GET("/Book/index")
    @Deprecated
    Single<ModulationIndexPackage> getModulationIndex();

    /**
     * 首页入口
     */
    @GET("/Book/home")
    Single<ModulationIndexPackage> getModulationIndex(@Query("from") String from,
                                                    @Query("src") String src,
                                                    @Query("action_type") int actionType,
                                                    @Query("action_page") int actionPage,
                                                    @Query("page") int page,
                                                    @Query("action_num") int actionNum);

    /**
     * Both values travel as query parameters, and the converter of the Retrofit instance maps the
     * reply into ModulationRemainingTask.
     */
    @GET("/WelfareTask/unfinishedWelfare")
    Single<ModulationRemainingTask> getRemainingTask(@Query("m2") String m2, @Query("uid") String uid);

    /**
     * The mid value is sent unchanged as a query parameter; ModulationRepository passes its moid
     * argument here.
     */
    @GET("/List/getBooks")
    Single<ModulationDisplayMorePackage> getDisplayMoreData(@Query("mid") String mid);

    /**
     * 上报用户性别信息
     */
    @POST("/Gender/record")
    Completable uploadSexInfo(@Query("gender") String gender,@Query("m2") String m2);

    /**
     * 上报用户兴趣标签信息
     */
    @POST("/Gender/category")
    Completable uploadUserInterestTagInfo(@Query("category") String category);

}
