/*
 * Shows a splash ad from the external SDK inside the activity's content view and passes its
 * lifecycle on to the app. The constructor builds a placeholder AdData with empty content and a
 * fresh torch id, plus a DefaultAdHandler and a SplashAdController subclass that share it.
 * request() creates the SDK object with this object as the callback. On presentation it reports
 * success with no ad list, then notifies the controller and the handler. A click runs the click
 * task before the handler's click handling.
 */
package com.ak.torch.plgdtsdk.adapter.req;

import android.app.Activity;
import android.view.ViewGroup;

import com.ak.base.app.AppGlobals;
import com.ak.base.utils.IdUtils;
import com.ak.torch.base.bean.AdContent;
import com.ak.torch.base.bean.AdData;
import com.ak.torch.base.bean.RequestInfo;
import com.ak.torch.base.handler.AdHandler;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.handler.DefaultAdHandler;
import com.ak.torch.core.id.TorchIdUtils;
import com.ak.torch.core.loader.view.splash.SplashAdController;
import com.ak.torch.core.request.RequestAdapter;
import com.ak.torch.core.request.RequestListener;

/**
 * 开屏适配器
 */
public class GdtSdkSplashRequestAdapter implements RequestAdapter, com.qq.e.ads.g.b_2 {
    private Activity activity;
    private RequestInfo requestInfo;
    /**
     * Used without a null check, so it must be non-null.
     */
    private RequestListener listener;
    TorchAdViewLoaderListener adListener;
    private ViewGroup container;
    private DefaultAdHandler actionHandler;
    private SplashAdController splashView;

    public GdtSdkSplashRequestAdapter(RequestInfo requestInfo, Activity activity, RequestListener listener, TorchAdViewLoaderListener adViewListener) {
        this.activity = activity;
        this.requestInfo = requestInfo;
        this.listener = listener;
        this.adListener = adViewListener;
        // The activity must already have a window, since the ad is placed in its
        // android.R.id.content container.
        this.container = this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
        AdData adRequest = AdData.from(requestInfo);
        // Click type -1 is passed here, unlike the 1 or 2 that the native adapter chooses.
        adRequest.setTorchId(TorchIdUtils.create(adRequest.getAdSpaceId(), String.valueOf(IdUtils.nextId()), -1));
        adRequest.setContent(new AdContent());
        actionHandler = new DefaultAdHandler(adRequest, 0);
        splashView = new SplashAdView(this.activity, adListener, actionHandler);
    }

    @Override
    public void request() {
        // The created object is not stored; only the callbacks on this object link it back to the
        // adapter.
        new com.qq.e.ads.g.a_2(activity, this.container, requestInfo.getSdkConfig().getAppId(), requestInfo.getSdkConfig().getPosId(), this);
    }

    @Override
    public void onADDismissed() {
        splashView.onDismissed();
    }

    @Override
    public void onNoAD(com.qq.e.comm.g.a_2 error) {
        listener.onFail(6, true, error.a(), error.b());
    }

    @Override
    public void onADPresent() {
        // The success result carries null instead of an ad list.
        listener.onSuccess(new RequestListener.Result(this, 6, true, null));
        AppGlobals.execute(new SplashPresentRunnable(this));
        splashView.onPresented();
        actionHandler.onAdShowed(container, false, 0);
    }

    @Override
    public void onADClicked() {
        AppGlobals.execute(new SplashClickRunnable(this));
        // The click source is set before onAdClick so the handler's click handling uses it.
        actionHandler.setClickTkFrom(0);
        actionHandler.onAdClick(activity, container);
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADTick(long l) {

    }

    /**
     * Overrides onClosed with an empty body, so closing through the controller adds no behavior
     * here.
     */
    private final class SplashAdView extends SplashAdController {
        public SplashAdView(Activity context, TorchAdViewLoaderListener listener, AdHandler actionHandler) {
            super(context, listener, actionHandler);
        }

        @Override
        public final void onClosed() {
        }
    }
}
