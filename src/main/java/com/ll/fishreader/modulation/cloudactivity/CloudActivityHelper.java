/*
 * Dispatches cloud-delivered operation activities to their display paths. handleActivities walks
 * the list and routes each bean by its runtime type. A new-user gift marks a StartupManager task
 * ready, hands that task's listener the FragmentManager and bean, and asks the manager to run the
 * next task. A read gift marks its own task ready and posts a bus event, and a float-widget bean
 * is only posted as a bus event. The static popup flag is shared process state, so the gift popup
 * is attempted at most once per process. The two nested listeners show the actual popup or dialog
 * when StartupManager calls handleStart after setData.
 */
package com.ll.fishreader.modulation.cloudactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.ll.fishreader.RxBus;
import com.ll.fishreader.startup.StartupManager;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.stat.EventTracker;
import com.ll.fishreader.login.LoginHelper;
import com.ll.fishreader.login.model.bean.LoginParams;
import com.ll.fishreader.modulation.cloudactivity.event.CommonCloudActivityEvent;
import com.ll.fishreader.modulation.model.bean.activity.AbstractActivity;
import com.ll.fishreader.modulation.model.bean.activity.NewUserGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.RecommendFloatWidgetActivity;
import com.ll.fishreader.ui.dialog.NewUserReadGiftDialog;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.widget.floatwindow.ImageFloatWindow;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 运营活动判断
 */
public class CloudActivityHelper {

    /**
     * 限制每次进程启动后只处理一次新用户礼品弹窗
     */
    private static boolean showNewUserGiftPopup = true;

    /**
     * A null bean returns before the flag is touched, so a later non-null gift bean can still be
     * handled.
     */
    private static void checkAndShowActivityPopup(Context ctx, FragmentManager fm, NewUserGiftActivity dataBean) {
        if (dataBean == null) {
            return;
        }
        // The flag is cleared whenever this branch is entered, even if fm is null or the task is
        // not found, so a logged-out user gets a single attempt per process; while logged in, the
        // flag stays set for later calls.
        if (showNewUserGiftPopup && !LoginHelper.getInstance().isLogin()) {
            if (fm != null) {
                StartupManager.Task task = StartupManager.getInstance().findTask(StartupManager.TASK_NEW_USER_GIFT);
                if (task != null) {
                    task.ready = true;
                    ((ShowNewUserGiftStart)task.listener).setData(fm, dataBean);
                    StartupManager.getInstance().runNextTask();
                }
            }
            showNewUserGiftPopup = false;
        }
    }

    /**
     * A null or empty list does nothing, and beans of other types are ignored. The three
     * instanceof checks are independent, so a bean matching several types would reach each
     * handler. A null fm only disables the gift popup path.
     */
    public static void handleActivities(Context ctx, List<AbstractActivity> activities, @Nullable FragmentManager fm) {
        if (activities != null && activities.size() != 0) {
            for (AbstractActivity a : activities) {
                if (a instanceof NewUserGiftActivity) {
                    NewUserGiftActivity dataBean = (NewUserGiftActivity) a;
                    checkAndShowActivityPopup(ctx, fm, dataBean);
                }

                if (a instanceof RecommendFloatWidgetActivity) {
                    handleRecommendFloatWidgetActivity((RecommendFloatWidgetActivity) a);
                }

                // 阅读赠书运营活动
                if (a instanceof NewUserReadGiftActivity) {
                    handleNewUserReadGift((NewUserReadGiftActivity) a);
                }
            }
        }
    }

    private static void handleNewUserReadGift(NewUserReadGiftActivity act) {
        // Nothing happens unless the task is registered and the bean is non-null; the task is
        // marked ready, and the bean travels as the event's object parameter for a subscriber to
        // act on.
        StartupManager.Task task = StartupManager.getInstance().findTask(StartupManager.TASK_NEW_USER_READ_GIFT);
        if (task != null && act != null) {
            task.ready = true;
            CommonCloudActivityEvent event = new CommonCloudActivityEvent(CommonCloudActivityEvent.EVENT_SHOW_NEW_USER_READ_GIFT);
            event.setObjParams(act);
            RxBus.getInstance().post(event);
        }
    }

    private static void handleRecommendFloatWidgetActivity(RecommendFloatWidgetActivity act) {
        CommonCloudActivityEvent event = new CommonCloudActivityEvent(CommonCloudActivityEvent.EVENT_SHOW_BOOKSTORE_FLOAT_WIDGET);
        event.setObjParams(act);
        RxBus.getInstance().post(event);
    }

    /**
     * 展示新用户礼品任务
     */
    public static class ShowNewUserGiftStart implements StartupManager.StartListener {

        private WeakReference<FragmentManager> mFragmentManagerRef;
        private NewUserGiftActivity mDataBean;

        @Override
        public void handleStart(String task) {
            // Without a live FragmentManager the popup is skipped; the weak reference lets the
            // manager be collected if its host goes away before the task runs.
            if (mFragmentManagerRef == null || mFragmentManagerRef.get() == null) {
                return;
            }
            ImageFloatWindow w = new ImageFloatWindow();
            // The click handler reads mDataBean at click time, so a later setData changes the URL
            // it uses; it routes through the login helper with the activity URL and dismisses the
            // window before reporting the click.
            w.setContentClickListener(v -> {
                LoginParams loginParams = new LoginParams.LoginParamsBuilder().setFrom("success_router_jump").setUrl(mDataBean.getActUrl()).build();
                LoginHelper.route(v.getContext(), loginParams);
                w.dismiss();
                EventTracker.track("xrzxdlbtc").page("library").param("curpage_id", ReportUtils.sCurrentBookStoreCategory).report();
            });
            Bundle bundle = new Bundle();
            // The banner image URL is passed to the window in its arguments bundle under
            // content_image_url.
            bundle.putString("content_image_url", mDataBean.getGiftPopBanner());
            w.setArguments(bundle);
            w.loadAndShow(mFragmentManagerRef.get(), true);
            EventBuilder.create("xrzxdlbtc").page("library").param("curpage_id", ReportUtils.sCurrentBookStoreCategory).report();
        }

        public void setData(FragmentManager fragmentManager, NewUserGiftActivity dataBean) {
            this.mFragmentManagerRef = new WeakReference<>(fragmentManager);
            this.mDataBean = dataBean;
        }
    }

    public static class ShowNewUserReadGiftStart implements StartupManager.StartListener {

        private WeakReference<Context> mContextRef;
        private NewUserReadGiftActivity mBean;

        @Override
        public void handleStart(String task) {
            // The dialog is shown only when the bean has a book and the context is still
            // reachable; a finishing Activity is skipped so no dialog is opened on a closing
            // window.
            if (mBean.getBookBean() != null && mContextRef.get() != null) {
                if (mContextRef.get() instanceof Activity && ((Activity) mContextRef.get()).isFinishing()) {
                    return;
                }
                new NewUserReadGiftDialog(mContextRef.get()).show(mBean);
            }
        }

        /**
         * Must run before handleStart; the context is held weakly so this listener does not keep
         * an Activity alive.
         */
        public void setData(Context context, NewUserReadGiftActivity bean) {
            this.mContextRef = new WeakReference<>(context);
            this.mBean = bean;
        }
    }
}
