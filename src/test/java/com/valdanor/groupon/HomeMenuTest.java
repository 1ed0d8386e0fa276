package com.valdanor.groupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import com.valdanor.groupon.activity.ComplainAdviseActivity;
import com.valdanor.groupon.activity.NoviceGuideActivity;
import com.valdanor.groupon.activity.TodaysGroupActivity;
import com.valdanor.groupon.models.Production;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeMenuTest extends DealFlowCase {

	// job 8: home menu: refresh, novice guide, update check (dialog, download refused by the signature check), complain/advise
	@Test
	public void homeMenu() throws Exception {
		ListView l = list(launch());
		TodaysGroupActivity t = (TodaysGroupActivity) l.getContext();
		((Production) l.getAdapter().getItem(1)).setName("旧");
		shadowOf(t).clickMenuItem(1);
		waitUntil(() -> "红鼎火锅双人套餐".equals(((Production) l.getAdapter().getItem(1)).getName()));
		assertEquals(9, l.getAdapter().getCount());

		shadowOf(t).clickMenuItem(2);
		assertEquals(NoviceGuideActivity.class.getName(), waitForStarted(t).getComponent().getClassName());
		shadowOf(t).clickMenuItem(4);
		assertEquals(ComplainAdviseActivity.class.getName(), waitForStarted(t).getComponent().getClassName());

		shadowOf(t).clickMenuItem(3);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("发现新版本:1.1"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("安装包校验失败");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "juqigroup.apk").exists());
		assertTrue(shadowOf(t).peekNextStartedActivity() == null);
	}
}
