/*
 * Follows a launch that arrives with a push payload through to the home screen. AtvPush gets a
 * "push" bundle and starts AtvIntro with the action "start_from_push". The intro stores a member
 * number and starts AtvVote, still carrying the same bundle. The home screen then opens its pager.
 * Each step starts the next screen from the Intent the previous one queued, so the order of the
 * steps cannot change.
 */
package com.solvira.mytrot_hojung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.solvira.mytrot_hojung.atv.AtvIntro;
import com.solvira.mytrot_hojung.atv.push.AtvPush;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1: launcher → AtvIntro (makes and stores the member) → AtvVote with its tabs. */
public class StartTest extends AppTestBase {

	@Test
	public void launchReachesHomeWithNewMember() {
		// Push type "1" is checked again on the Intent that reaches AtvVote, which proves the
		// bundle is passed along unchanged.
		Bundle push = new Bundle();
		push.putString("type", "1");
		push.putString("board_no", "0");
		Intent launch = new Intent().putExtra("push", push);
		AtvPush atvPush = start(AtvPush.class, launch);

		Intent toIntro = shadowOf(atvPush).getNextStartedActivity();
		assertEquals(AtvIntro.class.getName(), toIntro.getComponent().getClassName());
		assertEquals("start_from_push", toIntro.getAction());

		AtvIntro intro = start(AtvIntro.class, toIntro);
		// The intro moves on only after its asynchronous work, so the test waits until a start is
		// queued before taking it.
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		Intent toHome = shadowOf(intro).getNextStartedActivity();
		assertEquals(AtvVote.class.getName(), toHome.getComponent().getClassName());
		assertEquals("1", toHome.getBundleExtra("push").getString("type"));

		// The intro has stored a non-empty member number by this point.
		String token = SPUtil.getInstance().getUserNoEnc(RuntimeEnvironment.getApplication());
		assertTrue(token.length() > 0);

		AtvVote home = start(AtvVote.class, toHome);
		ViewPager pager = home.findViewById(R.id.pager);
		// At least four tab pages means the home screen built its full set of tabs.
		assertTrue(pager.getAdapter().getCount() >= 4);
	}
}
