/*
 * Exercises the main list's options menu and the update path. updateDialogs() scans every dialog
 * Robolectric has shown for an AlertDialog whose message announces version 1.1, which lets the
 * tests wait past the progress dialog to the update prompt. Both tests accept that prompt and
 * expect the signature-check failure toast and no started activity.
 */
package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.ListView;

import com.valdanor.groupon.activity.ComplainAdviseActivity;
import com.valdanor.groupon.activity.NoviceGuideActivity;
import com.valdanor.groupon.activity.TodaysGroupActivity;
import com.valdanor.groupon.models.Production;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeMenuTest extends DealFlowCase {

	static List<AlertDialog> updateDialogs() {
		List<AlertDialog> found = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null message into "null", so dialogs with no message are
			// skipped instead of throwing.
			if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith("发现新版本:1.1")) {
				found.add((AlertDialog) dialog);
			}
		}
		return found;
	}

	// job 8: home menu: refresh, novice guide, update check (dialog, download refused by the signature check), complain/advise
	@Test
	public void homeMenu() throws Exception {
		ListView l = list(launch());
		TodaysGroupActivity t = (TodaysGroupActivity) l.getContext();
		((Production) l.getAdapter().getItem(1)).setName("旧");
		// Row 1 is renamed locally and then menu item 1 refreshes; the server's name returns and
		// the count stays 11, one header plus ten deals.
		shadowOf(t).clickMenuItem(1);
		waitUntil(() -> "红鼎火锅双人套餐".equals(((Production) l.getAdapter().getItem(1)).getName()));
		assertEquals(11, l.getAdapter().getCount());

		shadowOf(t).clickMenuItem(2);
		assertEquals(NoviceGuideActivity.class.getName(), waitForStarted(t).getComponent().getClassName());
		shadowOf(t).clickMenuItem(4);
		assertEquals(ComplainAdviseActivity.class.getName(), waitForStarted(t).getComponent().getClassName());

		// the check's progress dialog is an AlertDialog too: wait for the update dialog itself
		shadowOf(t).clickMenuItem(3);
		waitUntil(() -> updateDialogs().size() == 1);
		AlertDialog d = updateDialogs().get(0);
		assertTrue(d.isShowing());
		// Accepting starts the download. The file then fails the signature check, so it must not
		// remain on external storage and nothing may be launched.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("安装包校验失败");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "juqigroup.apk").exists());
		assertTrue(shadowOf(t).peekNextStartedActivity() == null);
	}

	// job 8: a downloaded archive of this app that carries no signatures is refused as well, not installed
	@Test
	public void unsignedUpdateIsRefused() throws Exception {
		TodaysGroupActivity t = (TodaysGroupActivity) list(launch()).getContext();
		// An archive info with this app's package name but no signatures is registered for the
		// download path, so the check sees this package without signatures.
		PackageInfo unsigned = new PackageInfo();
		unsigned.packageName = t.getPackageName();
		String apk = new File(Environment.getExternalStorageDirectory(), "juqigroup.apk").getAbsolutePath();
		shadowOf(t.getPackageManager()).setPackageArchiveInfo(apk, unsigned);
		shadowOf(t).clickMenuItem(3);
		waitUntil(() -> updateDialogs().size() == 1);
		updateDialogs().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for either a toast or a started activity ends the wait whichever path is taken;
		// the assertions then tell which one it was.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(t).peekNextStartedActivity() != null);
		assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(t).peekNextStartedActivity() == null);
	}
}
