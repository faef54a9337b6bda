/*
 * Drives the home screen AtvVote under Robolectric against the server behind api(), checking which
 * tabs the board level allows, how the 응원 board depends on a favourite artist, how the VS list
 * sorts, and how a VS detail takes a pick. Each test opens a tab with openTab and waits with
 * waitFor until the server-loaded list has its rows before asserting. State carries between steps
 * through SPUtil preferences (board level, user info) and through the server (favourite artist,
 * pick counts). assertTabs checks the tab strip against the pager adapter, and assertSorted checks
 * descending order by one JSON key.
 */
package com.solvira.mytrot_hojung.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.star.AtvStarWrite;
import com.solvira.mytrot_hojung.atv.star.AtvVsInfo;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.frg.vote.FrgBoard;
import com.solvira.mytrot_hojung.frg.vote.FrgDonate;
import com.solvira.mytrot_hojung.frg.vote.FrgEventFund;
import com.solvira.mytrot_hojung.frg.vote.FrgMission;
import com.solvira.mytrot_hojung.frg.vote.FrgVote;
import com.solvira.mytrot_hojung.frg.vote.FrgVs;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J10, J11: the level-gated 응원 (cheer board) and VS tabs of the home screen, and the VS detail. */
public class BoardTest extends AppTestBase {
	@Before
	public void setUp() {
		// Runs before every test, so the tab, post and pick counts below are measured from the
		// member newMember sets up.
		newMember();
	}

	/**
	 * At the board level the home screen has six tabs; below it 응원 and VS are left out, and an
	 * index sent for 이벤트펀딩 (5, AtvMoreCharge) still opens that tab.
	 */
	@Test
	public void boardTabsFollowLevel() {
		AtvVote home = start(AtvVote.class, new Intent());
		assertTabs(home, new String[] {"투표", "기부", "응원", "VS", "미션", "이벤트\n펀딩"},
				FrgVote.class, FrgDonate.class, FrgBoard.class, FrgVs.class, FrgMission.class, FrgEventFund.class);

		// Only screens started after this write see level 2; home was started at the default level
		// and keeps its six tabs.
		SPUtil.getInstance().writeInt(ctx, "spu.pn.sys", "SPU_K_AVAILABLE_BOARD_LEVEL", 2);
		AtvVote low = start(AtvVote.class, new Intent().putExtra("EXTRAS_FRG_INDEX", 5));
		assertTabs(low, new String[] {"투표", "기부", "미션", "이벤트\n펀딩"},
				FrgVote.class, FrgDonate.class, FrgMission.class, FrgEventFund.class);
		// Index 5 is 이벤트펀딩's place among six tabs; with 응원 and VS removed that tab sits at 3, so
		// the sent index is mapped to the shorter tab list rather than used as a position.
		assertEquals(3, low._pager.getCurrentItem());
		assertEquals(View.VISIBLE, low._slideTab.mTabs.get(3)._baseLine.getVisibility());
	}

	/** J10: the 응원 tab lists the favourite artist's cheer posts; 글쓰기 opens the write screen for that board. */
	@Test
	public void cheerBoardOfFavourite() throws Exception {
		AtvVote home = start(AtvVote.class, new Intent());
		FrgBoard board = (FrgBoard) openTab(home, 2);
		assertEquals(2, home._pager.getCurrentItem());
		waitFor(() -> board._baseNoData.getVisibility() == View.VISIBLE);
		assertEquals("최애 가수를 설정해주세요.", board._txtNoData.getText().toString());
		board.findViewById(R.id.btnWrite).performClick();
		assertNotNull(dialog("더보기 화면에서 최애 가수를 설정해주세요."));

		// The favourite is set on the server, and its returned member data is stored locally with
		// setUserInfo, so the board that showed the no-favourite message now has artist 1 to load.
		JsonObject m = api().member_update_favorite_artist(token(), 1).execute().body();
		SPUtil.getInstance().setUserInfo(ctx, new JSONObject(m.getAsJsonObject("data").toString()));
		// Tapping the tab again reloads the board; the wait for two posts marks the end of that
		// load.
		home._slideTab.mTabs.get(2)._btnTab.performClick();
		waitFor(() -> board._list.getCountAll() == 2);
		assertEquals(View.GONE, board._baseNoData.getVisibility());
		for(int i = 0; i < 2; i++) {
			JSONObject post = board._list.getItem(i);
			assertEquals(1, JsonUtil.getInteger(post, "category"));
			assertEquals("star_01", JsonUtil.getString(post, "artist_board_id"));
		}
		// Row 0's view is built straight from the adapter with no recycled view, so its message
		// text can be compared with the post's cont field.
		View row = board._list.getAdapter().getView(0, null, board._list);
		assertEquals(JsonUtil.getString(board._list.getItem(0), "cont"), ((TextView) row.findViewById(R.id.txtMessage)).getText().toString());

		board.findViewById(R.id.btnWrite).performClick();
		Intent write = shadowOf(home).getNextStartedActivity();
		assertEquals(AtvStarWrite.class.getName(), write.getComponent().getClassName());
		// Type 1 matches the category 1 of the posts checked above, and artist 1 is the favourite
		// just set.
		assertEquals(1, write.getIntExtra("EXTRAS_TYPE", -1));
		assertEquals("star_01", write.getStringExtra("EXTRAS_ARTIST_BOARD_ID"));
		assertEquals(1, write.getIntExtra("EXTRAS_ARTIST_NO", -1));
	}

	/** J11: the VS tab's four sorts reorder the list. */
	@Test
	public void vsSorts() {
		AtvVote home = start(AtvVote.class, new Intent());
		FrgVs vs = (FrgVs) openTab(home, 3);
		assertEquals(3, home._pager.getCurrentItem());
		waitFor(() -> vs._list.getCountAll() == 4);
		// Before any sort is tapped, the list is ordered by no, highest first.
		assertSorted(vs, "no");
		TextView[] sorts = {vs._txtSeq2, vs._txtSeq3, vs._txtSeq4};
		String[] keys = {"vs_pick_cnt", "comment_cnt", "read_cnt"};
		for(int k = 0; k < 3; k++) {
			JSONObject before = vs._list.getItem(0);
			sorts[k].performClick();
			// Four rows alone would already be true of the old list; also requiring a different
			// row 0 object makes the check wait for the reloaded list.
			waitFor(() -> vs._list.getCountAll() == 4 && vs._list.getItem(0) != before);
			assertSorted(vs, keys[k]);
		}
		assertTrue(rowText(vs._list, 0, R.id.txtDesc01).contains("조회수 " + JsonUtil.getInteger(vs._list.getItem(0), "read_cnt")));
	}

	/**
	 * J11: a row opens its VS from the server: title, both items and their counts; the member's
	 * pick is counted once (a second gets the server's message), and the list shows the new count.
	 */
	@Test
	public void vsDetailAndPick() {
		// Built with an ActivityController instead of start so this same screen can be paused and
		// resumed at the end.
		ActivityController<AtvVote> screen = Robolectric.buildActivity(AtvVote.class, new Intent()).setup();
		AtvVote home = screen.get();
		FrgVs vs = (FrgVs) openTab(home, 3);
		waitFor(() -> vs._list.getCountAll() == 4);
		JSONObject row = vs._list.getItem(0);
		int picks = JsonUtil.getInteger(row, "vs_pick_cnt");
		tapRow(vs._list, 0);
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(AtvVsInfo.class.getName(), it.getComponent().getClassName());
		assertEquals(JsonUtil.getInteger(row, "no"), it.getIntExtra("EXTRAS_BOARD_NO", -1));
		AtvVsInfo info = start(AtvVsInfo.class, it);
		waitFor(() -> info._json != null);
		assertEquals(JsonUtil.getString(row, "title"), info._txtTitle.getText().toString());
		JSONArray items = JsonUtil.getJSONArray(info._json, "item");
		int b = JsonUtil.getInteger(JsonUtil.getJSONObject(items, 1), "pick_cnt");
		// The row's vs_pick_cnt equals both items' pick_cnt added together; for example, items at
		// 3 and 4 give a row count of 7.
		assertEquals(picks, JsonUtil.getInteger(JsonUtil.getJSONObject(items, 0), "pick_cnt") + b);
		assertEquals(JsonUtil.getString(JsonUtil.getJSONObject(JsonUtil.getJSONArray(row, "item"), 1), "img01"),
				JsonUtil.getString(JsonUtil.getJSONObject(items, 1), "img01"));
		assertEquals("투표 " + b + "명", info._txtCnt[1].getText().toString());

		info._btnPick[1].performClick();
		click("확인", "투표 되었습니다.");
		assertEquals("투표 " + (b + 1) + "명", info._txtCnt[1].getText().toString());
		info._btnPick[0].performClick();
		// The second pick, on the other item, gets the server's refusal, so the total read back
		// from vs_view has grown by exactly one.
		click("확인", "이미 투표하셨습니다.");
		assertEquals(picks + 1, i(data(api().vs_view(token(), JsonUtil.getInteger(row, "no"))), "vs_pick_cnt"));

		// Pause and resume make the home screen's VS list reload, after which row 0 shows the
		// count that includes the new pick.
		screen.pause().resume();
		waitFor(() -> rowText(vs._list, 0, R.id.txtDesc01).startsWith("투표 " + (picks + 1) + "명"));
	}

	/**
	 * Titles and fragment classes must be given in the same order; the sizes are compared first,
	 * so a tab strip and adapter of different lengths fail before any position is checked.
	 */
	private static void assertTabs(AtvVote home, String[] titles, Class<?>... frgs) {
		assertEquals(titles.length, home._slideTab.mTabs.size());
		assertEquals(frgs.length, home._adapter.getCount());
		for(int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], home._slideTab.mTabs.get(i)._txtMenu.getText().toString());
			assertEquals(frgs[i], home._adapter.mFragments.get(i).getClass());
		}
	}

	private static void assertSorted(FrgVs vs, String key) {
		// Starting at 1 compares each row with the one before it, and >= lets equal values pass; a
		// list of zero or one rows makes no comparison.
		for(int i = 1; i < vs._list.getCountAll(); i++)
			assertTrue(key, JsonUtil.getInteger(vs._list.getItem(i - 1), key) >= JsonUtil.getInteger(vs._list.getItem(i), key));
	}
}
