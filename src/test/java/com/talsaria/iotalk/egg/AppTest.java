package com.talsaria.iotalk.egg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.fragments.ChatFragment;
import com.talsaria.iotalk.egg.fragments.EnjoyFragment;
import com.talsaria.iotalk.egg.fragments.MoreFragmentNew;
import com.talsaria.iotalk.egg.fragments.PhonebookFragment;
import com.talsaria.iotalk.egg.fragments.PhonebookFragmentNew;
import com.talsaria.iotalk.egg.fragments.PhotowallFragment;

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
		for (Class<?> c : new Class<?>[]{PhonebookFragment.class, PhonebookFragmentNew.class, ChatFragment.class,
				PhotowallFragment.class, EnjoyFragment.class, MoreFragmentNew.class})
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
	}

	@After
	public void stopServer() {
		server.stop();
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
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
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

	/** The message of the newest dialog shown, or null. */
	protected static String dialogMessage() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (d == null) return null;
		TextView message = d.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}
}
