package com.talsaria.iotalk.egg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.talsaria.iotalk.egg.activities.IOTalkSettingActivity;
import com.talsaria.iotalk.egg.activities.LoginActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.fragments.ChatFragment;
import com.talsaria.iotalk.egg.fragments.EnjoyFragment;
import com.talsaria.iotalk.egg.fragments.MoreFragmentNew;
import com.talsaria.iotalk.egg.fragments.PhonebookFragment;
import com.talsaria.iotalk.egg.fragments.PhonebookFragmentNew;
import com.talsaria.iotalk.egg.fragments.PhotowallFragment;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.socket.ChatSocket;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import io.realm.Realm;
import io.socket.thread.EventThread;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stub server, started fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	/** Each test is a fresh start of the app: the main screen's tabs, kept in static fields, are built anew. */
	@Before
	public void startServer() throws Exception {
		server = StubServer.start(IOTalkConstants.SERVER_PORT);
		// the device is online, as the sticky connectivity broadcast tells every receiver registered for it
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the device plays every sound the app asks for
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// the device's store starts empty, as on a fresh install, once the last run's background tasks are done
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(10, TimeUnit.SECONDS);
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		realm.deleteAll();
		realm.commitTransaction();
		for (Class<?> c : new Class<?>[]{PhonebookFragment.class, PhonebookFragmentNew.class, ChatFragment.class,
				PhotowallFragment.class, EnjoyFragment.class, MoreFragmentNew.class})
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
	}

	@After
	public void stopServer() throws Exception {
		screens.clear();
		// the chat socket of this run, and what it holds of this run's app, go with it
		Field instance = ChatSocket.class.getDeclaredField("mChatSocket");
		instance.setAccessible(true);
		if (instance.get(null) != null) ((ChatSocket) instance.get(null)).disconnect();
		server.stop();
		// socket events already on their way run before the socket's statics go
		CountDownLatch quiet = new CountDownLatch(1);
		EventThread.exec(quiet::countDown);
		quiet.await(5, TimeUnit.SECONDS);
		for (Field f : ChatSocket.class.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, null);
			}
	}

	/** Installs a camera app on the device, answering this intent action as org.example.camera.Capture. */
	protected static void cameraApp(String action) {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.name = "org.example.camera.Capture";
		camera.activityInfo.packageName = "org.example.camera";
		camera.activityInfo.applicationInfo = new ApplicationInfo();
		camera.activityInfo.applicationInfo.packageName = "org.example.camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
	}

	/** Runs the main looper until the condition holds (network callbacks arrive there). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity the given one started, checking that it is of the expected class. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return launch(Robolectric.buildActivity(expected, intent)).get();
	}

	/** The screens this run has opened, oldest first. */
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	protected static <T extends Activity> ActivityController<T> launch(ActivityController<T> controller) {
		screens.add(controller.setup());
		return controller;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return launch(Robolectric.buildActivity(cls)).get();
	}

	protected static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	protected static void click(Activity act, int id) {
		View v = act.findViewById(id);
		assertNotNull("no view", v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app started with the tutorial already seen: the log-in screen. */
	protected static LoginActivity loginScreen() {
		SharedPrefs.setPreference(RuntimeEnvironment.getApplication(), "tutor", "active");
		return next(start(SplashAlroVioActivity.class), LoginActivity.class);
	}

	/** Types the id and password, taps log in and waits until the screen closes or a message shows. */
	protected static void logIn(LoginActivity login, String id, String password) {
		Dialog before = ShadowDialog.getLatestDialog();
		type(login, R.id.et_login_email, id);
		type(login, R.id.et_login_password, password);
		click(login, R.id.bt_login_login);
		waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != before
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
	}

	/** A phonebook person gets an account (unless they have one) and logs in: the main screen, once it has loaded the profile. */
	protected MainActivity logInAs(String staffId, String password) {
		if (server.userByLogin(staffId) == null) server.addAccount(staffId, password);
		return enter(loginScreen(), staffId, password);
	}

	/** Logs in on the log-in screen: the main screen, once it has loaded the profile. */
	protected MainActivity enter(LoginActivity login, String staffId, String password) {
		logIn(login, staffId, password);
		MainActivity main = next(login, MainActivity.class);
		String phone = server.contactByEmployeeId(staffId).mobile;
		waitFor(() -> phone.equals(RealmHelper.getUserProfile(main).getPhone()));
		return main;
	}

	/** Settings, as the More tab opens it. */
	protected static IOTalkSettingActivity openSettings(MainActivity main) {
		return settings(main).get();
	}

	/** Settings, as the More tab opens it, to be paused and resumed as its own screens open and close. */
	protected static ActivityController<IOTalkSettingActivity> settings(MainActivity main) {
		click(main, R.id.rl_more_tab);
		RecyclerView menu = main.findViewById(R.id.recycler_view);
		menu.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(IOTalkSettingActivity.class.getName(), intent.getComponent().getClassName());
		return launch(Robolectric.buildActivity(IOTalkSettingActivity.class, intent));
	}

	/** The screens opened so far end, as a new task started with FLAG_ACTIVITY_CLEAR_TASK ends them. */
	protected static void clearTask() {
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		screens.clear();
	}

	/** Logs out from Settings: the log-in screen. */
	protected static LoginActivity logOut(MainActivity main) {
		IOTalkSettingActivity settings = openSettings(main);
		click(settings, R.id.ll_logout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(settings::isFinishing);
		// the log-in screen starts a new task: the old screens are destroyed
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		screens.clear();
		return next(settings, LoginActivity.class);
	}

	/** Waits until a dialog shows this message. */
	protected static void waitForMessage(Activity act, int message) {
		String text = act.getString(message);
		try {
			waitFor(() -> text.equals(dialogMessage()));
		} catch (AssertionError e) {
			assertEquals(text, dialogMessage());
		}
	}

	/** The message of the newest dialog shown, or null. */
	protected static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null) return null;
		TextView message = d.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}
}
