/*
 * Application entry point. attachBaseContext installs MultiDex, and onCreate stores this instance
 * as the global context before initializing web views, reporting, core services, the book parser
 * and leak detection. onTerminate releases the core services.
 */
package com.ll.fishreader;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.ll.fishreader.core.AppInitializer;
import com.ll.fishreader.library.bookparser.BookParser;
import com.ll.fishreader.utils.ReportUtils;
import com.squareup.leakcanary.LeakCanary;

public class App extends MultiDexApplication {

	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before the initializers below run, so App.getContext() already returns this
		// instance when they call it. Before onCreate it returns null.
		sContext = this;
		com.ll.fishreader.webview.WebViewInitializer.init(this, null);
		ReportUtils.init(this);

		AppInitializer.init();

		BookParser.getInstance().init(this);

		// LeakCanary does its analysis in a separate process, and installing it there is skipped.
		if (!LeakCanary.isInAnalyzerProcess(this)) {
			LeakCanary.install(this);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		AppInitializer.release();
	}
}
