/*
 * Service that, on creation, starts X5 engine setup for the application context and
 * pre-initializes the core only when it is not yet initialized; it cannot be bound, because onBind
 * returns null.
 */
package com.syvinix.webplugins.jsbridge.x5;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tencent.smtt.sdk.QbSdk;

public class EkwX5PreloadService extends Service {

	private void initX5() {
		QbSdk.initX5Environment(getApplicationContext(), null);
	}

	private void preInitX5WebCore() {
		if (!QbSdk.isTbsCoreInited()) {
			QbSdk.preInit(getApplicationContext(), null);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initX5();
		preInitX5WebCore();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
