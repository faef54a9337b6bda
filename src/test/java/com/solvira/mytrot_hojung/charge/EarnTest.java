/*
 * Covers four earning paths: trading points, the lucky-number and humour missions, and the puzzle
 * with its ranking. Each test begins from the intro screen. The helpers then reach each screen the
 * way a user would: openTrade goes through a new More screen, and tapMission goes through the home
 * screen's mission tab. Assertions compare the screen text with the server's member, read before
 * and after each action, so that every reward or cost is counted on the server.
 */
package com.solvira.mytrot_hojung.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.etc.AtvLuckyNumber;
import com.solvira.mytrot_hojung.atv.etc.AtvPuzzleRank;
import com.solvira.mytrot_hojung.atv.etc.AtvTrade;
import com.solvira.mytrot_hojung.atv.more.AtvMore;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.atv.web.AtvWeb;
import com.solvira.mytrot_hojung.frg.puzzle.FrgPuzzleRank;
import com.solvira.mytrot_hojung.frg.vote.FrgMission;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J28 trade, J14 lucky numbers, J15 humour article, J33 puzzle and its ranking. */
public class EarnTest extends AppTestBase {

	/**
	 * The ad manager is a static field, so it outlives a single test; clearing it makes each test
	 * behave like a new launch.
	 */
	@Before
	public void setUp() {
		AtvBase._adFullManager = null; // a fresh start of the app
		startIntro();
	}

	/** J28: points to tickets (2 per point), then points to hearts (10P each, rounded down to 10P). */
	@Test
	public void tradePointsForTicketsAndHearts() throws Exception {
		// Baseline member read before trading; the vote and point changes below are measured
		// against it.
		JsonObject m = serverMember();
		AtvTrade t = openTrade();
		// The balance is shown cut to a whole number, for example 100.0 is shown as "100 P".
		assertEquals((int) d(m, "point") + " P", t._txtMyPoint.getText().toString());
		t._edtPoint.setText("15");
		// The ticket count is computed as the text changes, so the UI is given time: 15 points at
		// 2 tickets each gives "30장".
		runFor(100);
		assertEquals("30장", t._txtTrade_V.getText().toString());
		t._btnTrade.performClick();
		assertNotNull(dialog("포인트 15P를 투표권 30장으로 교환하시겠습니까?"));
		clickInDialog("확인");
		waitFor(() -> dialog("포인트 15P를 투표권 30장으로 교환하였습니다.") != null);
		clickInDialog("확인");
		// Closing the success dialog finishes the trade screen, so the heart trade opens a new
		// one.
		assertTrue(t.isFinishing());
		JsonObject m2 = serverMember();
		assertEquals(i(m, "vote_cnt") + 30, i(m2, "vote_cnt"));
		assertEquals(d(m, "point") - 15, d(m2, "point"), 0.001);

		AtvTrade h = openTrade();
		// 37P buys 3 hearts at 10P each, so the confirmation and the deduction are 30P and 7P
		// stays in the balance.
		h._edtPoint_Heart.setText("37");
		runFor(100);
		assertEquals("3개", h._txtTrade_V_Heart.getText().toString());
		h._btnTrade_Heart.performClick();
		assertNotNull(dialog("포인트 30P를 하트 3개로 교환하시겠습니까?"));
		clickInDialog("확인");
		waitFor(() -> dialog("포인트 30P를 하트 3개로 교환하였습니다.") != null);
		JsonObject m3 = serverMember();
		assertEquals(d(m2, "heart") + 3, d(m3, "heart"), 0.001);
		// The point loss is 30, not the 37 that was typed.
		assertEquals(d(m2, "point") - 30, d(m3, "point"), 0.001);
	}

	/** Typing over the balance clamps it; under 10P is refused; points spent meanwhile: the server refuses. */
	@Test
	public void tradeLimits() throws Exception {
		AtvTrade t = openTrade();
		int balance = (int) d(serverMember(), "point");
		// Typing one more than the balance makes the screen clamp the amount back to the balance,
		// both in a toast and on the seek bar.
		t._edtPoint.setText(String.valueOf(balance + 1));
		runFor(100);
		assertEquals(balance + "P 까지만 입력할 수 있습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(balance, t._seekBar.getProgress());

		// 9P is below the 10P minimum, so the button shows a dialog instead of the confirmation.
		t._edtPoint.setText("9");
		runFor(100);
		t._btnTrade.performClick();
		assertNotNull(dialog("10P 이상 부터 교환할 수 있습니다."));
		clickInDialog("확인");

		// The whole balance is spent on the server behind the screen's back, so the screen still
		// accepts 50P while the server now holds 0P.
		api().point_buy_vote_ticket(token(), balance).execute();
		t._edtPoint.setText("50");
		runFor(100);
		t._btnTrade.performClick();
		// Confirms the exchange question; the refusal dialog comes back from the server with the
		// balance of 0.
		clickInDialog("확인");
		waitFor(() -> dialog("포인트가 부족합니다. (보유 0P)") != null);
		clickInDialog("확인");
		// Unlike a successful trade, a refused one leaves the screen open.
		assertFalse(t.isFinishing());
	}

	/** J14: the mission row (after its ad) opens the lucky numbers: 12 most frequent in the header, dated rows. */
	@Test
	public void luckyNumbersFromMission() throws Exception {
		AtvVote home = tapMission("READ_LUCKY");
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(AtvLuckyNumber.class.getName(), i.getComponent().getClassName());
		AtvLuckyNumber lucky = start(AtvLuckyNumber.class, i);
		waitFor(() -> lucky._list.getCountAll() > 0);
		// Opening the lucky numbers through the mission counts the mission once.
		assertEquals(1, missionStat("READ_LUCKY"));
		JsonObject data = api().luckyNumber_get_today_number_list(token()).execute().body().getAsJsonObject("data");
		assertEquals(data.getAsJsonArray("list").size(), lucky._list.getCountAll());
		assertEquals(View.VISIBLE, lucky._baseLucky.getVisibility());
		// The first entry of "duplicate_list2" fills the first ball: its number, and its count
		// prefixed with "X".
		JsonObject most = data.getAsJsonArray("duplicate_list2").get(0).getAsJsonObject();
		assertEquals(most.get("num").getAsString(), lucky._ballList.get(0)._txtBall.getText().toString());
		assertEquals("X" + most.get("count").getAsString(), lucky._ballList.get(0)._txtCount.getText().toString());

		// The first row is built from the adapter so its text can be read.
		View row = lucky._list.getAdapter().getView(0, null, lucky._list);
		String date = ((android.widget.TextView) row.findViewById(R.id.txtDate)).getText().toString();
		// The date is a four-digit year, two-digit month and day, then one weekday character in
		// parentheses; the server's "dates" value is its prefix.
		assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d\\([월화수목금토일]\\)"));
		assertTrue(date.startsWith(data.getAsJsonArray("list").get(0).getAsJsonObject().get("dates").getAsString()));
	}

	/** J15: the mission row (after its ad) counts the humour read and opens the page; Back walks its history. */
	@Test
	public void humourArticleFromMission() throws Exception {
		AtvVote home = tapMission("READ_PODONG");
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals("READ_PODONG", i.getStringExtra("EXTRAS_TYPE"));
		// The humour page URL carries this member's number as member_no.
		assertTrue(i.getStringExtra("EXTRAS_URL").endsWith("/page/podong?member_no=" + token()));
		AtvWeb web = start(AtvWeb.class, i);
		assertEquals("포동 유머글", web._txtTopTitle.getText().toString());
		assertEquals(i.getStringExtra("EXTRAS_URL"), shadowOf(web._webView).getLastLoadedUrl());
		// The read is counted asynchronously, so the test waits for the counter to reach 1.
		waitFor(() -> missionStat("READ_PODONG") == 1);

		// With page history faked, Back goes back once inside the WebView and the screen stays
		// open.
		shadowOf(web._webView).setCanGoBack(true);
		web.onBackPressed();
		assertEquals(1, shadowOf(web._webView).getGoBackInvocations());
		assertFalse(web.isFinishing());
	}

	/**
	 * J33: with a favourite artist, the puzzle opens after the ad; finish_puzzle → message → puzzle ranking, where
	 * the result is stored: ranked by the member's best among all members, and first of its own results.
	 */
	@Test
	public void puzzleToRanking() throws Exception {
		AtvMore more = start(AtvMore.class, new Intent());
		runFor(1000);
		more.findViewById(R.id.basePuzzle).performClick();
		assertNotNull(dialog("최애 가수를 먼저 선택해주세요."));
		// Without a favourite artist, the puzzle row shows only this dialog.
		clickInDialog("확인");

		// The artist is set on the server; a new More screen stores the reloaded member, and the
		// row is tapped only once artist_name is stored.
		api().member_update_favorite_artist(token(), 1).execute();
		more = start(AtvMore.class, new Intent());
		waitFor(() -> !JsonUtil.getString(SPUtil.getInstance().getUserInfo(RuntimeEnvironment.getApplication()), "artist_name").isEmpty());
		runFor(1000);
		more.findViewById(R.id.basePuzzle).performClick();
		Intent i = shadowOf(more).getNextStartedActivity();
		assertEquals("puzzle", i.getStringExtra("EXTRAS_TYPE"));
		AtvWeb web = start(AtvWeb.class, i);
		// The puzzle URL carries the member number and level=3.
		assertTrue(shadowOf(web._webView).getLastLoadedUrl().endsWith("?member_no=" + token() + "&level=3"));
		// the page gets the member's number and the app's bridge: it comes over https only
		assertTrue(shadowOf(web._webView).getLastLoadedUrl().startsWith("https://"));

		// The page talks to the app through the bridge registered as "mytrot".
		AtvWeb.WebViewInterface js = (AtvWeb.WebViewInterface) shadowOf(web._webView).getJavascriptInterface("mytrot");
		// An earlier, worse result (60 s, 130 moves) is stored first, so the member's own list
		// holds two results.
		post("puzzle.put_record", "sec", "60", "moves", "130");
		// The first argument is seconds and the second is moves, as the dialog text shows: "120회 …
		// 35초".
		js.finish_puzzle("35", "120");
		assertNotNull(dialog("120회 이동하여 35초 만에 성공하였습니다."));
		clickInDialog("확인");
		// Confirming the dialog closes the web screen and starts the puzzle ranking.
		assertTrue(web.isFinishing());
		Intent toRank = shadowOf(web).getNextStartedActivity();
		assertEquals(AtvPuzzleRank.class.getName(), toRank.getComponent().getClassName());

		AtvPuzzleRank rank = start(AtvPuzzleRank.class, toRank);
		FrgPuzzleRank all = (FrgPuzzleRank) rank._adapter.mFragments.get(0);
		// The all-members tab lists four rows, and the member's best result ranks first.
		waitFor(() -> all._list != null && all._list.getCountAll() == 4);
		assertEquals("1", rowText(all._list, 0, R.id.txtRank));
		assertEquals(serverMember().get("nick").getAsString() + " Lv.1", rowText(all._list, 0, R.id.txtNick));
		assertEquals("35초 / 120회", rowText(all._list, 0, R.id.txtPoint));

		rank._slideTab.mTabs.get(1)._btnTab.performClick();
		FrgPuzzleRank my = (FrgPuzzleRank) rank._adapter.mFragments.get(1);
		// The second tab loads its list on selection; waiting until no call is pending keeps a
		// late reply from changing the rows being read.
		waitFor(() -> my._list != null && my._list.getCountAll() == 2 && noCallPending());
		assertEquals("35초 / 120회", rowText(my._list, 0, R.id.txtPoint));
		// The member's own results are ordered best first: 35 s / 120 moves before 60 s / 130
		// moves.
		assertEquals("60초 / 130회", rowText(my._list, 1, R.id.txtPoint));
	}

	// ---------------------------------------------------------------------------------------------

	/** More tab (member reloaded and stored) → "포인트 교환". */
	private static AtvTrade openTrade() {
		AtvMore more = start(AtvMore.class, new Intent());
		// Gives the new More screen time to reload and store the member before the trade row is
		// tapped.
		runFor(1000);
		more._baseTrade.performClick();
		return start(AtvTrade.class, shadowOf(more).getNextStartedActivity());
	}

	/** Home → mission tab → taps the row of this mission code; its ad plays and closes. */
	private static AtvVote tapMission(String code) {
		// Index 4 opens the home screen on its mission tab, which is fragment 4 of the adapter.
		AtvVote home = start(AtvVote.class, new Intent().putExtra("EXTRAS_FRG_INDEX", 4));
		FrgMission frg = (FrgMission) home._adapter.mFragments.get(4);
		waitFor(() -> frg._list != null && frg._list.getCountAll() > 0);
		runFor(1000);
		// Empties the screens the home queued on its own, so the next start taken after the tap is
		// the mission's.
		while(shadowOf(home).getNextStartedActivity() != null) { }
		for(int k = 0; k < frg._list.getCountAll(); k++)
			if(code.equals(JsonUtil.getString(frg._list.getItem(k), "code"))) {
				// The row is built from the adapter and clicked; the half second lets its ad play
				// and close.
				frg._list.getAdapter().getView(k, null, frg._list).performClick();
				runFor(500);
				return home;
			}
		// Fails the test when no row has this mission code.
		throw new AssertionError("no mission row " + code);
	}
}
