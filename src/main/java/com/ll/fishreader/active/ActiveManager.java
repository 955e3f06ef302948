/*
 * refresh sends the request on an IO thread and handles the answer on the main thread. show then
 * binds ActiveService only long enough to pass the notice over, and unbinds inside the same
 * connection callback.
 */
package com.ll.fishreader.active;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ll.fishreader.App;
import com.ll.fishreader.model.bean.packages.DataPackage;
import com.ll.fishreader.network.api.ApiClient;
import com.ll.fishreader.ui.activity.NoticeActivity;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.PreferenceUtils;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;

/**
 * Fetches the current operation notice for the reading card: GET /Active/notice, {"data": the
 * notice's ActiveInfo fields, or null when none stands}. A notice goes to the running ActiveService
 * (its card shows it), keeps SP_KEY_HAS_ACTIVE set so reading updates leave it, and opens in
 * NoticeActivity; with none the key is cleared. A failed fetch is only logged.
 */
public class ActiveManager {
    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final ActiveManager sInstance = new ActiveManager();

    interface NoticeApi {
        @GET("/Active/notice")
        Single<DataPackage<ActiveInfo>> getNotice();
    }

    public static ActiveManager getInstance() {
        return sInstance;
    }

    /**
     * Maybe.fromCallable completes empty when getDataOrThrow returns null, so a "no notice" answer
     * reaches the third handler and clears the key. A thrown error goes to LogUtil.e and leaves
     * the key as it was.
     */
    public void refresh() {
        ApiClient.getInstance().create(NoticeApi.class).getNotice()
                .flatMapMaybe(pkg -> Maybe.fromCallable(pkg::getDataOrThrow))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, LogUtil::e,
                        () -> PreferenceUtils.getInstance().putInt(ActiveService.SP_KEY_HAS_ACTIVE, 0));
    }

    private void show(ActiveInfo notice) {
        // The key is set before binding, so it reads 1 even if the service never connects.
        PreferenceUtils.getInstance().putInt(ActiveService.SP_KEY_HAS_ACTIVE, 1);
        Context context = App.getContext();
        ActiveService.bindService(context, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof ActiveService.ActiveBinder) {
                    ((ActiveService.ActiveBinder) service).getService().setActiveInfo(notice);
                    // NEW_TASK lets the activity start from the context given by App.getContext,
                    // which need not be an Activity.
                    context.startActivity(new Intent(context, NoticeActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                // Unbinds in every case, including a binder of another type, so each show holds
                // the binding only until its first connection.
                ActiveService.unbindService(context, this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }
}
