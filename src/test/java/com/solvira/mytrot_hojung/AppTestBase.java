package com.solvira.mytrot_hojung;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server in-process on a free port and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("mytrot.server.url", "http://127.0.0.1:" + server.port() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper (the app's callbacks) until cond holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while(!cond.getAsBoolean()) {
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Lets the main looper's clock run on by the given time (delayed posts). */
	protected static void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** The text views of the latest dialog that shows the given text, or null. */
	protected static Dialog dialogWith(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null ? d : null;
	}

	/** Clicks the view showing exactly this text inside the latest dialog. */
	protected static void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = find(d.getWindow().getDecorView(), text);
		if(v == null) throw new AssertionError("no \"" + text + "\" in the dialog");
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static View find(View root, String text) {
		if(root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
		if(root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for(int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text);
				if(v != null) return v;
			}
		}
		return null;
	}
}
