/*
 * Runs the real launch path under Robolectric: it starts AtvPush as the launcher would, then
 * follows each screen it starts, at most three hops, stopping at AtvVote. Once the home list has
 * rows, it lays the window out at 1080 × 1920, prints every visible text and writes a PNG of it.
 */
package com.solvira.mytrot_hojung;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.mytrot_hojung.atv.push.AtvPush;
import com.solvira.mytrot_hojung.view.GListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start (README: scripts/start.sh): the launcher, as a user opens the app, through to
 * the home screen; prints what it shows and writes target/home.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Activity screen = start(AtvPush.class, new Intent(Intent.ACTION_MAIN));
		// Each pass waits for the current screen to start its next one and starts that intent's
		// class; the break stops once AtvVote has been started.
		for(int i = 0; i < 3; i++) {
			final Activity from = screen;
			waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
			Intent next = shadowOf(from).getNextStartedActivity();
			screen = start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
			if(next.getComponent().getClassName().endsWith("AtvVote")) break;
		}
		final GListView list = screen.findViewById(R.id.list);
		waitFor(() -> list != null && list.getCountAll() > 0);
		// Advances the looper clock by 1.5 s so posts delayed up to that long run before the
		// capture.
		runFor(1500);

		View root = screen.getWindow().getDecorView();
		// Exact specs give the decor view a fixed 1080 × 1920 layout, so the collected texts and
		// the drawn bitmap match that size.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		StringBuilder out = new StringBuilder("home screen (" + screen.getClass().getSimpleName() + "):\n");
		collect(root, out);
		System.out.println(out);

		Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try(FileOutputStream f = new FileOutputStream("target/home.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("picture: target/home.png");
	}

	private static void collect(View v, StringBuilder out) {
		// A view that isn't visible is skipped with its whole subtree; newlines become spaces so
		// each text prints on one line.
		if(v.getVisibility() != View.VISIBLE) return;
		if(v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("  ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
		if(v instanceof ViewGroup) for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
