/*
 * Requests self-rendered native ads from the external ad SDK and reports them to a
 * RequestListener. request() first checks that the SDK can run, and fails at once if it cannot.
 * onADLoaded wraps each returned item in an AdData, a GdtNativeAdAdapter and a TorchNativeAd, and
 * keeps the adapters list. onADStatusChanged later scans that list to match each status update to
 * its adapter. It then forwards download start, progress, completion and failure to the
 * ApkListener service and to tracking events, reporting start and completion at most once per
 * adapter.
 */
package com.ak.torch.plgdtsdk.adapter.req;

import com.ak.base.app.AppGlobals;
import com.ak.base.log.Logger;
import com.ak.base.utils.IdUtils;
import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.bean.AdContent;
import com.ak.torch.base.bean.AdData;
import com.ak.torch.base.bean.ApkInfo;
import com.ak.torch.base.bean.RequestInfo;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.id.TorchIdUtils;
import com.ak.torch.core.request.RequestAdapter;
import com.ak.torch.core.request.RequestListener;
import com.ak.torch.core.track.TrackEvent;
import com.ak.torch.plgdtsdk.adapter.nativead.GdtNativeAdAdapter;
import com.qq.e.ads.f.e_2;
import com.qq.e.ads.f.f;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广点通自渲染广告请求适配器
 */
public class GdtSdkNativeRequestAdapter implements RequestAdapter, e_2.b_2 {
    private RequestInfo requestInfo;// 请求广告所需信息
    private String slotId;
    /**
     * May be null; every callback below checks it, so a null listener makes the adapter send no
     * result.
     */
    private RequestListener<List<TorchNativeAd>> listener;
    /**
     * Set only in onADLoaded and null before that, so status updates that arrive earlier match
     * nothing.
     */
    private List<GdtNativeAdAdapter> adapters;

    public GdtSdkNativeRequestAdapter(RequestInfo requestInfo, String slotId, RequestListener<List<TorchNativeAd>> listener) {
        this.requestInfo = requestInfo;
        this.listener = listener;
        this.slotId = slotId;
    }

    @Override
    public void request() {
        if (isGdtAvailable()) {//当前SDK环境可用
            // Registers this object as the e_2.b_2 callback and passes the count from
            // requestInfo.getAdCount(10).
            new e_2(AppGlobals.getContext(), requestInfo.getSdkConfig().getAppId(), requestInfo.getSdkConfig().getPosId(), this).a(requestInfo.getAdCount(10));
        } else {//重要的activity尚未在androidmanifest.xml中配置
            if (listener != null)
                listener.onFail(6, true, 11080001, "Gdt Required Activity/Service/Permission Not Declared in AndroidManifest.xml");
        }
    }

    /**
     * Any Throwable from the check, including errors from missing SDK classes, is logged and
     * treated as not available.
     */
    private static boolean isGdtAvailable() {
        try {
            return com.qq.e.comm.a_2.a(AppGlobals.getContext());
        } catch (Throwable throwable) {
            Logger.error(throwable);
            return false;
        }
    }

    @Override
    public void onADLoaded(List<f> adDataList) {
        // A null listener or a null or empty list ends here with no callback at all.
        if (listener != null && adDataList != null && adDataList.size() > 0) {
            // Replaces any earlier list, so later status updates only match ads from the most
            // recent load.
            adapters = new ArrayList<>();
            List<TorchNativeAd> nativeAds = new ArrayList<>();
            for (f adData : adDataList) {
                // Null entries are skipped and produce no adapter.
                if (adData != null) {
                    GdtNativeAdAdapter adapterNative = new GdtNativeAdAdapter(buildAdData(adData), adData);
                    adapters.add(adapterNative);
                    nativeAds.add(new TorchNativeAd(adapterNative));
                }
            }
            // If every entry was null, this reports failure with code 0 instead of an empty
            // success.
            if (nativeAds.size() > 0)
                listener.onSuccess(new RequestListener.Result(this, 6, true, nativeAds));
            else
                listener.onFail(6, true, 0, "请求广告长度位0");
        }
    }

    /**
     * Builds one AdData from the request info and a single SDK item, and picks the click type.
     * When g() is true the type is 1, the button says download and APK info is attached if it can
     * be read; otherwise the type is 2 with an open button.
     */
    private AdData buildAdData(f adData) {
        AdData adRequest = AdData.from(requestInfo);
        AdContent bean = new AdContent();
        bean.setTitle(adData.d());
        // Each image URL becomes a {"url": ...} object; the images stay unset when e() is null or
        // empty.
        if (adData.e() != null && adData.e().size() > 0) {
            JSONArray array = new JSONArray();
            for (String s : adData.e()) {
                JSONObject object = new JSONObject();
                JsonUtils.put(object, "url", s);
                array.put(object);
            }
            bean.setImages(array);
        }
        bean.setImageUrl(adData.a());
        bean.setDescription(adData.c());
        bean.setIconUrl(adData.b());
        bean.setSourceName("广点通");
        bean.setAdSource(6);
        int clkType;
        if (adData.g()) {
            clkType = 1;
            bean.setButtonText("下载");
            ApkInfo apkInfo = parseApkInfo(adData);
            if (apkInfo != null)
                adRequest.setApkInfo(apkInfo);
        } else {
            clkType = 2;
            bean.setButtonText("打开");
        }
        // Appending a fresh id keeps originId distinct per call, even for identical ads or a null
        // icon, which concatenates as "null".
        String originId = bean.getIconUrl() + IdUtils.nextId();
        String torchId = TorchIdUtils.create(requestInfo.getAdSpaceId(), originId, clkType);
        adRequest.setTorchId(torchId).setContent(bean).setSlotId(slotId).setClickType(clkType);
        return adRequest;
    }

    /**
     * 通过反射的方式获取apk信息
     */
    private static ApkInfo parseApkInfo(f adData) {
        try {
            // Reads the private field "q" by reflection; a missing field, a failed cast or any
            // other error is caught below and yields null.
            Field field = adData.getClass().getDeclaredField("q");
            field.setAccessible(true);
            JSONObject jsonObject = (JSONObject) field.get(adData);
            if (jsonObject != null && jsonObject.has("ext")) {
                JSONObject ext = jsonObject.optJSONObject("ext");
                ApkInfo apkInfo = new ApkInfo();
                // The ApkInfo's extraInfo repeats the parsed values under app_pkg, app_name and app_vc.
                // Missing keys default to an empty string or 0.
                JSONObject extraInfo = new JSONObject();
                String pack = ext.optString("pkg_name", "");
                JsonUtils.put(extraInfo, "app_pkg", pack);
                apkInfo.packageName = pack;
                String appName = ext.optString("appname", "");
                JsonUtils.put(extraInfo, "app_name", appName);
                apkInfo.appName = appName;
                int versionCode = ext.optInt("appver", 0);
                JsonUtils.put(extraInfo, "app_vc", versionCode);
                apkInfo.versionCode = versionCode;
                apkInfo.extraInfo = extraInfo;
                return apkInfo;
            }
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
        // Reached when the field is null, has no "ext" key, or reading it failed.
        return null;
    }

    @Override
    public void onNoAD(com.qq.e.comm.g.a_2 adError) {
        // Forwards the SDK error's a() and b() values as the failure code and message.
        if (listener != null)
            listener.onFail(6, true, adError.a(), adError.b());
    }

    @Override
    public void onADStatusChanged(f adData) {
        // checkInit runs before getService; service 101 is cast to ApkListener and may be null, so
        // each listener call is guarded while tracking events are still sent.
        Core.checkInit();
        ApkListener apkListener = (ApkListener) Core.getService(101);
        Logger.debug("onADStatusChanged:" + adData.h() + "  apkListener:" + apkListener);
        if (adapters != null && adapters.size() > 0) {
            for (GdtNativeAdAdapter adapter : adapters) {
                // Only adapters for which adData.a(nativeData) is true are updated, and the loop
                // does not stop at the first match.
                if (adData.a(adapter.nativeData)) {
                    Set<String> set = new HashSet<>();
                    set.add(adapter.getKey());
                    TrackEvent tk;
                    // Statuses other than 1, 3 and 4 are ignored.
                    switch (adapter.getAPPStatus()) {
                        case 1:
                            // A non-zero i() is forwarded as progress on every update; an i() of 0
                            // is treated as the start, reported once and tracked as event 42.
                            if (adData.i() != 0) {
                                if (apkListener != null)
                                    apkListener.onApkDownloadProgress(set, adData.i());
                            } else if (!adapter.downloadStarted) {
                                adapter.downloadStarted = true;
                                if (apkListener != null)
                                    apkListener.onApkDownloadStart(set);
                                tk = new TrackEvent(adapter.getTkBean(), 42, 10000, 0);
                                tk.send();
                            }
                            break;
                        case 3:
                            // The downloadCompleted flag keeps repeated status 3 updates from
                            // sending event 43 again.
                            if (!adapter.downloadCompleted) {
                                adapter.downloadCompleted = true;
                                if (apkListener != null)
                                    apkListener.onApkDownloadCompleted(set);
                                tk = new TrackEvent(adapter.getTkBean(), 43, 10000, 0);
                                tk.send();
                            }
                            break;
                        case 4:
                            // Failure has no once-only flag, so every status 4 update sends
                            // another event 47 carrying the package name.
                            if (apkListener != null)
                                apkListener.onApkDownloadFailed(set);
                            tk = new TrackEvent(adapter.getTkBean(), 47, 10000, 0);
                            tk.setError(11080000, "gdt_download_error:" + adapter.getAPPInfo().optString("pkg_name"))
                                    .send();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Errors reported for single ads are ignored.
     */
    @Override
    public void onADError(f adData, com.qq.e.comm.g.a_2 adError) {
    }
}
