/*
 * Sets up the TT ad SDK once per process. initSDK drops repeat calls and permission-blocked calls,
 * then queues a CSJInitTask on TaskExecutor; that task calls doInit under a lock and then raises
 * isCSJInit. doInit builds a TTAdConfig from the app context and TorchConfig, adds the custom UI
 * only if its SDK class can be loaded, and then starts the SDK.
 */
package com.ak.torch.plcsjsdk;

import com.ak.base.log.Logger;
import com.ak.task.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 穿山甲 SDK 初始化配置
 */
public class CSJConfig extends com.ak.torch.base.module.BaseModule {
    /**
     * initSDK only reads this flag. It becomes true when CSJInitTask finishes doInit, so each call
     * made while an init is still queued submits another task, which finds it true and does not
     * init again.
     */
    public static AtomicBoolean isCSJInit = new AtomicBoolean(false);

    /**
     * Any Throwable while loading the class, not just ClassNotFoundException, counts as the class
     * being absent.
     */
    private static boolean checkClass() {
        boolean exists = false;

        try {
            if (Class.forName("com.bytedance.sdk.openadsdk.TTCustomUI") != null) {
                exists = true;
            }
        } catch (Throwable ignored) {
            ;
        }

        return exists;
    }

    private static boolean checkDevice() {
        return com.ak.base.utils.DeviceUtils.getManufacturer().equalsIgnoreCase("xiaomi");
    }

    static void doInit(String appKey) {
        TTAdConfig.Builder builder =
                (new TTAdConfig.Builder())
                        .appId(appKey).useTextureView(true)
                        .appName(com.ak.base.app.AppContext.getContext().getPackageName())
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(com.ak.torch.base.config.TorchConfig.debug)
                        // 允许直接下载的网络类型
                        .directDownloadNetworkType(4, 5)
                        .supportMultiProcess(false);
        // Mode 1 or 2 overrides the true value set in the chain above; any other mode keeps it
        // true.
        if (com.ak.torch.base.config.TorchConfig.screenLockMode == 1) {
            builder.allowShowPageWhenScreenLock(true);
        } else if (com.ak.torch.base.config.TorchConfig.screenLockMode == 2) {
            builder.allowShowPageWhenScreenLock(false);
        }

        if (checkClass()) {
            Logger.debug("CSJ  TTCustomUI exist");
            builder.customUI(new CSJCustomUI());
        } else {
            Logger.debug("CSJ  TTCustomUI  not exist");
        }

        // An exception from here reaches CSJInitTask, which leaves isCSJInit false so that a later
        // initSDK call can retry.
        TTAdSdk.init(com.ak.base.app.AppContext.getContext(), builder.build());
        TTAdSdk.getAdManager().requestPermissionIfNecessary(com.ak.base.app.AppContext.getContext());
    }

    public static void initSDK(String appId) {
        //sdk 已初始化
        if (isCSJInit.get()) {
            return;
        }

        // 小米检查权限
        if (checkDevice() && !com.ak.base.app.AppContext.hasPermissions("CSJConfig initSDK", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Logger.debug("CSJConfig initSDK Mi phone lack of permission");
            return;
        }

        // Init runs asynchronously, so the SDK may not be ready when this method returns.
        TaskExecutor.submit(new CSJInitTask(appId));
    }

    @Override
    public int getModuleType() {
        return 512;
    }

    @Override
    public String onModuleVersion() {
        return "5.6.3116";
    }
}
