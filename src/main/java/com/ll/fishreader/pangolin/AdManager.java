/*
 * Central singleton that holds the ad on/off switch, the placement arranger and the registered
 * page templates, and forwards show and resume calls to the ad config store. init must run before
 * ads can be arranged: it starts the ad SDKs and creates the AdConfigManager, and arrangeAd calls
 * it lazily if that has not happened. The first onActivityResume after init loads the arranger's
 * config. arrangeAd then produces an AdShowRequest whose showType decides where content comes
 * from: type 0 from the providers map and type 1 from PageTemplateManager. Toggling the switch
 * refreshes the providers, recycles every template and redraws the page.
 */
package com.ll.fishreader.pangolin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.torch.shell.TorchAd;
import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.config.AdConfigManager;
import com.ll.fishreader.pangolin.config.strategy.AdStrategy;
import com.ll.fishreader.pangolin.init.AdSdkInitializer;
import com.ll.fishreader.stat.EventReporter;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.templates.view.PageAdTemplateView;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;
import com.ll.fishreader.widget.page.templates.view.PageTemplateManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>Description  : 广告管理，负责初始化、广告预请求、配置的维护. </p>
 */
public class AdManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdManager instance = new AdManager();
    /**
     * Computed once from the screen width at class load, as a fixed block plus the image area at a
     * 222:296 height-to-width ratio. For example, on a 1080px-wide screen where dpToPx(186) is 558
     * and dpToPx(64) is 192, the result is 558 + 888*222/296 = 558 + 666 = 1224.
     */
    private static final int adHeight = DisplayUtils.dpToPx(186.0F) + (DisplayUtils.getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(64.0F)) * 222 / 296;
    /**
     * Null until init runs; arrangeAd, onActivityResume, setArrangerListener and hasAvailableAd
     * all check for this state.
     */
    private AdConfigManager adArranger;

    /**
     * 广告的 Provider 集合
     */
    @Deprecated
    private Map<String, AdProvider> adProviders;

    /**
     * 广告开关
     */
    private boolean adsDisabled = false;
    public static final String TAG = "AdvertisementManager";

    /**
     * 是否已经发起过广告的信息请求
     */
    private boolean started = false;

    private AdManager() {
        adProviders = new HashMap<>();
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Uses the application context so the SDKs and the config manager do not hold on to an
     * Activity. The SDKs are initialised before the config manager is created.
     */
    public void init(Context context) {
        Context application = context.getApplicationContext();
        AdSdkInitializer.init(application);
        TorchAd.initSdk(application, "YOUR_TORCH_APP_ID", false, false);
        adArranger = new AdConfigManager(application);
    }

    /**
     * Display timing and blocking behaviour are handled entirely by AdConfigStore's singleton.
     */
    public void showAdForActivity(Activity activity, int maxTime, boolean blocking) {
        AdConfigStore.getInstance().show(activity, maxTime, blocking);
    }

    public void showAd(Activity activity, int maxTime, boolean blocking) { showAdForActivity(activity, maxTime, blocking); }

    public Disposable getDisposable() {
        return AdConfigStore.getInstance().getDisposable();
    }

    /**
     * Returns early when the value is unchanged, so repeated calls do not refresh providers or
     * recycle templates. The flag is stored before the refreshes, so anything that reads
     * isAdsDisabled during them sees the new value.
     */
    public void setAdsDisabled(boolean adsDisabled, @Nullable PageView pageView) {
        if (this.adsDisabled == adsDisabled) {
            // 没有变化什么都不做
            return;
        }
        this.adsDisabled = adsDisabled;

        // 刷新所有的 adProvider
        for (Map.Entry<String, AdProvider> entry : adProviders.entrySet()) {
            entry.getValue().refresh();
        }

        // 关闭所有广告，回收资源
        for (AdTemplate view : getTemplateViews()) {
            // Templates are recycled on both enabling and disabling, so every ad is rebuilt from
            // scratch after a toggle.
            view.recycle();
        }

        // 刷新当前视图（翻页，展示、隐藏相应广告）
        if (pageView != null) {
            // When pageView is null the flag still changes, but the current page keeps its old ads
            // until it is redrawn by something else.
            pageView.refreshPage();
        }
    }


    /**
     * Inverse wrapper: visible true means ads are enabled.
     */
    public void setVisible(boolean visible, @Nullable PageView pageView) { setAdsDisabled(!visible, pageView); }

    public boolean isAdsDisabled() {
        return adsDisabled;
    }

    /**
     * 广告排版，永远返回非空值，如果返回错误状态也是非空值
     *
     * @param pageIndex   持有广告的 page 的 index
     * @param showPosType 广告显示的位置类型
     * @return 广告展示请求
     */
    @NonNull
    public AdShowRequest arrangeAd(int pageIndex, String showPosType) {
        // Lazily initialises with the application context when a page is laid out before init was
        // called.
        if (adArranger == null) {
            init(App.getContext());
        }
        long start = System.currentTimeMillis();
        AdShowRequest request = adArranger.getAd(pageIndex, showPosType);

        // A showType of -1 marks a failed arrangement. The failure event is reported only while
        // ads are enabled, so switched-off ads are not counted as failures.
        if (request.getShowType() == -1) {
            if (LogUtil.DEBUG) {
                LogUtil.warn(String.format(Locale.getDefault(), "AD arrange failed! pageIndex=%d,showPosType=%s", pageIndex, showPosType));
            }
            if (!AdManager.getInstance().isAdsDisabled()) {
                EventReporter.create("ggtcpdsb")
                        .setPage("reader")
                        .putString("curpage_id", ReadActivity.currentBookId)
                        .report();
            }
        } else {
            // A successful arrangement is reported together with the source attribute derived from
            // the request's adSource.
            EventReporter.create("ggtcpdcg")
                    .setPage("reader")
                    .putString("curpage_id", ReadActivity.currentBookId)
                    .putString("attr", AdConfig.getSourceAttr(request.getAdSource()))
                    .report();
        }

        if (LogUtil.DEBUG) {
            LogUtil.log(TAG, String.format(Locale.getDefault(),
                    "广告排版完成,耗时%dms,结果%s",
                    System.currentTimeMillis() - start,
                    request.toString()));
        }
        return request;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public int getBannerHeight() { return getAdHeight(); }

    /**
     * 根据广告请求配置，提供一个可用的广告 bean，如果无法返回则返回空值
     *
     * @param adRequest 广告展示请求
     * @return 一个可用的广告 bean，如果无法返回则返回空值
     */
    @Deprecated
    @Nullable
    public NativeAdBean getLegacyNativeAd(@Nullable AdShowRequest adRequest) {
        // Only showType 0 is served through the deprecated providers, looked up by the request's
        // loaderName. Any other type, or a name with no provider, yields null.
        if (adRequest == null || adRequest.getShowType() != 0) {
            return null;
        }

        AdProvider adProvider = adProviders.get(adRequest.getLoaderName());
        if (adProvider != null) {
            return adProvider.getNativeAd();
        }
        return null;
    }

    /**
     * 根据广告请求配置，提供一个可用广告视图模板，如果无法返回则返回空值
     *
     * @param adRequest 广告展示请求
     * @return 广告模板，如果无法返回则返回空值
     */
    @Nullable
    public PageTemplateItem getTemplateView(@Nullable AdShowRequest adRequest) {
        // Only showType 1 is served from templates. The preloaded flag is passed along so the
        // template manager can pick the matching item.
        if (adRequest == null || adRequest.getShowType() != 1) {
            return null;
        }

        return PageTemplateManager.getInstance().getTemplateItem(adRequest.getLoaderName(), adRequest.isPreloaded());
    }

    /**
     * 添加一个 AdProvider 管家
     *
     * @param key        管家的名字
     * @param adProvider 管家
     */
    @Deprecated
    public void putAdProvider(@NonNull String key, @NonNull AdProvider adProvider) {
        // Backed by a HashMap, so putting an existing key replaces the earlier provider.
        adProviders.put(key, adProvider);
    }

    @Deprecated
    public void clearAdProviders() {
        adProviders.clear();
    }

    /**
     * 对应的广告 key
     *
     * @param key 广告 key
     * @return 广告 Provider，如不存在则返回空
     */
    @Deprecated
    @Nullable
    public AdProvider getAdProvider(@NonNull String key) {
        return adProviders.get(key);
    }

    /**
     * 注册广告视图模板
     *
     * @param key  广告配置位置key
     * @param view 需要供给的广告视图模板
     */
    public void registerTemplate(@NonNull String key, @NonNull AdTemplate view) {
        if (!(view instanceof PageAdTemplateView)) {
            return;
        }
        PageTemplateManager.getInstance().registerTemplate(key, view);
    }

    public void clearTemplates() {
        PageTemplateManager.getInstance().clearTemplates();
    }

    /**
     * Builds a new list on every call and keeps only the views that implement AdTemplate. Callers
     * iterate over this list, not over the manager's own collection.
     */
    public List<AdTemplate> getTemplateViews() {
        List<AdTemplate> templates = new ArrayList<>();
        for (PageAdTemplateView view : PageTemplateManager.getInstance().getTemplates()) {
            if (view instanceof AdTemplate) {
                templates.add((AdTemplate) view);
            }
        }
        return templates;
    }


    /**
     * 根据 key 查找广告内容提供视图
     *
     * @param key 广告配置位置key
     */
    @Nullable
    public AdTemplate getTemplateByKey(@NonNull String key) {
        // Returns null both when no view is registered under the key and when the registered view
        // is not an AdTemplate.
        PageAdTemplateView view = PageTemplateManager.getInstance().getTemplate(key);
        return view instanceof AdTemplate ? (AdTemplate) view : null;
    }

    public AdConfigManager getAdArranger() {
        return adArranger;
    }

    /**
     * The config loads only on the first resume after init. If resume happens before init, loading
     * waits until a later resume.
     */
    public void onActivityResume(Activity activity) {
        // 广告配置只加载一次
        if (!started && adArranger != null) {
            started = true;
            adArranger.load();
        }

        for (AdTemplate view : getTemplateViews()) {
            view.onActivityResume(activity);
        }

        AdConfigStore.getInstance().onActivityResume(activity);
    }

    /**
     * The listener is dropped when init has not run yet.
     */
    public void setArrangerListener(@Nullable AdConfigManager.OnLoadListener listener) {
        if (adArranger != null) {
            adArranger.setOnLoadListener(listener);
        }
    }

    public boolean isAdEnabled(String tag) { return hasAvailableAd(tag); }

    /**
     * 是否有符合条件的广告。
     *
     * @return 有没有广告
     */
    public boolean hasAvailableAd(String tag) {
        // Returns true as soon as any loaded strategy allows this tag. It returns false when ads
        // are disabled, when init has not run, or when no strategies are loaded.
        if (isAdsDisabled()) {
            return false;
        }
        if (adArranger == null || adArranger.getStrategies().size() == 0) {
            return false;
        }
        for (AdStrategy adStrategy : adArranger.getStrategies()) {
            if (adStrategy.canShow(AdConfig.AD_TYPE, tag, false, true)) {
                return true;
            }
        }
        return false;
    }
}
