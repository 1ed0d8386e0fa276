package com.valdanor.groupon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdanor.groupon.activity.GrouponApplication;
import com.valdanor.groupon.activity.MainActivity;
import com.valdanor.groupon.models.User;
import com.valdanor.groupon.preferences.Preferences;
import com.valdanor.groupon.stub.DealServer;
import com.valdanor.groupon.utils.Md5Util;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared ground of the app's tests: the stub server, the app object, waiting for AsyncTask results
 * on the paused main looper, and a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** The account in stubs/server-data.json. */
	protected static final String EMAIL = "test@example.com";
	protected static final String PASSWORD = "123456";

	@BeforeClass
	public static void startServer() throws Exception {
		DealServer.start();
	}

	protected static GrouponApplication app() {
		return (GrouponApplication) RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the AsyncTasks started so far have finished and posted their results. */
	protected static void settle() throws Exception {
		AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute();
		waitUntil(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** The pull header's tip: 下拉刷新 at rest, 正在加载... while a pull is answered. */
	protected static String tip(ListView list) {
		return ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString();
	}

	/** Waits until a toast with this text has been shown. */
	protected static void waitForToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity has started another activity, and returns that intent. */
	protected static Intent waitForStarted(Activity activity) throws Exception {
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Builds an activity from an intent, as the app starts it, through onResume. */
	protected static <T extends Activity> T build(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** MainActivity from the launcher intent, as a user starts the app. */
	protected static MainActivity launch() {
		return build(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.valdanor.groupon", MainActivity.class.getName()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logs the user in through the server and stores it as LoginActivity does. */
	protected static User login(String email, String password) throws Exception {
		User user = app().getGroupon().login(email, Md5Util.encode(password));
		Preferences.storeUser(prefs().edit(), user);
		return user;
	}

	/** Registers a new user with a unique email, logs it in and returns its email. */
	protected static String registerNewUser() throws Exception {
		String email = "u" + System.nanoTime() + "@example.com";
		app().getGroupon().signUp("新用户", email, Md5Util.encode(PASSWORD), "北京");
		login(email, PASSWORD);
		return email;
	}

	/** Pulls a RefreshListView down from its top and lets go, as a finger would. */
	protected static void pull(ListView list) throws Exception {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 300},
				{MotionEvent.ACTION_MOVE, 1200}, {MotionEvent.ACTION_UP, 1200}};
		for (int i = 0; i < moves.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, moves[i][0], 50, moves[i][1], 0));
		}
	}

	/** Runs a step while the server can't be reached, waits for its failure toast, then reconnects. */
	protected static <T> T unreachable(Callable<T> step) throws Exception {
		Groupon real = app().getGroupon();
		app().setGroupon(new Groupon(Groupon.createHttpApi("127.0.0.1:1", "1", false)));
		ShadowToast.reset();
		T result = step.call();
		waitForToast("加载失败，请刷新再试");
		app().setGroupon(real);
		return result;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}
}
