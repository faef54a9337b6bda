/*
 * Both tests run after a new member is made through AtvIntro. One taps the bottom bar's menus from
 * the home screen, and the other starts every app activity of the manifest with the extras the
 * screens read, so each must open without throwing.
 */
package com.solvira.mytrot_hojung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.artist.AtvArtist;
import com.solvira.mytrot_hojung.atv.more.AtvMore;
import com.solvira.mytrot_hojung.atv.star.AtvStar;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The bottom bar's root screens, and every screen of the manifest opening as its callers open it. */
public class ScreensTest extends AppTestBase {

	@Before
	public void member() {
		// The intent AtvIntro started the home screen with stays unread here, and the first test
		// takes it from the application.
		startIntro();
	}

	@Test
	public void bottomBarOpensEveryRootScreen() {
		Class<?>[] roots = { AtvArtist.class, AtvVote.class, AtvStar.class, AtvMore.class };
		int[] menus = { R.id.btnMenu1, R.id.btnMenu2, R.id.btnMenu3, R.id.btnMenu4 };
		AtvBase screen = start(AtvVote.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		screen.findViewById(R.id.btnMenu2).performClick();
		// Menu 2 is AtvVote's own, so tapping it starts nothing.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		// The order 0, 2, 3, 1 moves to a different screen each time and ends back on AtvVote;
		// each new screen must show its own menu selected, with _menuIndex equal to next + 1.
		for(int next : new int[] { 0, 2, 3, 1 }) {
			screen.findViewById(menus[next]).performClick();
			Intent it = shadowOf(screen).getNextStartedActivity();
			assertEquals(roots[next].getName(), it.getComponent().getClassName());
			screen = (AtvBase) start((Class<? extends Activity>) roots[next], it);
			assertTrue(screen.findViewById(menus[next]).isSelected());
			assertEquals(next + 1, screen._menuIndex);
		}
	}

	@Test
	public void everyScreenOpens() throws Exception {
		ActivityInfo[] all = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		assertTrue(all.length >= 42);
		for(ActivityInfo info : all) {
			if(!info.name.startsWith("com.solvira")) continue;
			Intent it = new Intent().putExtra("EXTRAS_ARTIST_NO", 1).putExtra("EXTRAS_BOARD_NO", 1)
					.putExtra("EXTRAS_URL", "http://127.0.0.1/").putExtra("EXTRAS_TITLE", "t");
			// AtvWeb gets EXTRAS_TYPE "agree", AtvStarRoomRank gets "vote", AtvStarWrite and
			// AtvStarRoom get the int 1, and every other screen gets "get".
			String type = info.name.endsWith("AtvWeb") ? "agree" : info.name.endsWith("AtvStarRoomRank") ? "vote" : "get";
			if(info.name.endsWith("AtvStarWrite") || info.name.endsWith("AtvStarRoom")) it.putExtra("EXTRAS_TYPE", 1);
			else it.putExtra("EXTRAS_TYPE", type);
			Activity a = start((Class<? extends Activity>) Class.forName(info.name), it);
			// Half a second of looper time lets each screen's delayed posts run before it is
			// finished.
			runFor(500);
			a.finish();
		}
	}
}
