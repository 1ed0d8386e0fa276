package com.valdanor.groupon;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side gap of Robolectric on SDK 35: LocalActivityManager (MainActivity, TodaysGroupActivity)
 * asks whether an intent is an SDK sandbox activity, which Robolectric cannot answer yet. No
 * activity of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
