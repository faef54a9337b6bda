/*
 * Robolectric tests for the star room's photo screens and ranking screens, run as a fan. Each test
 * opens screens by clicking a view and starting the intent that click recorded. It then checks the
 * screen's text and, through direct API calls such as pics() and pic(), the server's own data.
 * Replies arrive asynchronously, so each check on loaded data is guarded by waitFor or runFor from
 * AppTestBase. The private helpers at the end read grid cells, dialog list items and the server's
 * recent picture list.
 */
package com.solvira.mytrot_hojung.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomMain;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomPic;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomRank;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomVoteMonthRank;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.widget.ItemPicArtist;
import com.solvira.mytrot_hojung.widget.ItemPicLike;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The star room's photos (AtvStarRoomPic, ItemPicArtist, ItemPicLike) and rankings (AtvStarRoomRank, AtvStarRoomVoteMonthRank). */
public class StarRoomPicRankTest extends AppTestBase {

	@Before
	public void setUp() {
		// Runs before each test, so every test starts from a freshly created fan.
		newFan();
	}

	/** Photos: like on the main strip, recent/liked sorts, like and unlike in the grid, an upload that heads the reloaded list. */
	@Test
	public void photosLikeSortAndUpload() throws Exception {
		AtvStarRoomMain main = openMain();
		// The strip's first child is picture 2: the recent grid below lists 2 before 1, and the
		// like is checked on the server under no 2.
		ItemPicLike strip = (ItemPicLike) main._baseImgList.getChildAt(0);
		assertEquals("+6", strip._txtHeart.getText().toString());
		strip._img01.performClick();
		// The heart count moves from +6 to +7 at once, before the server replies; the next line
		// then polls the server until the like is stored.
		assertEquals("+7", strip._txtHeart.getText().toString());
		waitFor(() -> "Y".equals(JsonUtil.getString(pic(2), "like_yn")));

		AtvStarRoomPic pics = openPics(main);
		assertEquals("별하랑 프로필 사진", pics._txtTopTitle.getText().toString());
		// The recent sort puts the newest picture first: no 2, then no 1.
		assertEquals("2,1,", nos(pics._multiList));
		pics._txtSeqLike.performClick();
		// Tapping the like sort reloads the list, and the reply is asynchronous, so the test polls
		// until the order reads 1,2.
		waitFor(() -> nos(pics._multiList).equals("1,2,"));
		// Gives the grid time to lay out its cells before cell() reads them.
		runFor(100);
		ItemPicArtist first = cell(pics, 0), second = cell(pics, 1);
		// Picture 2 shows as liked in the grid because of the like given on the main strip.
		assertTrue(second._txtHeart.isSelected());
		assertFalse(first._txtHeart.isSelected());
		// A first tap likes picture 1 (+14 to +15) and a second tap unlikes it (back to +14); the
		// server's like_cnt follows each step.
		first._imgProfile.performClick();
		assertEquals("+15", first._txtHeart.getText().toString());
		waitFor(() -> JsonUtil.getInteger(pic(1), "like_cnt") == 15);
		first._imgProfile.performClick();
		assertEquals("+14", first._txtHeart.getText().toString());
		waitFor(() -> JsonUtil.getInteger(pic(1), "like_cnt") == 14);

		// A 480×360 jpg passes every check that photoUploadChecks exercises: the type is jpg and
		// both sides are over 320 px.
		pickPhoto(pics, R.id.btnWrite, image("fan.jpg", 480, 360, "jpg"));
		waitFor(() -> dialog("등록 되었습니다.") != null);
		clickInDialog("확인");
		// Index 0 of the server's recent list is the newest picture, which must carry the
		// signed-in member's nick.
		JSONObject mine = JsonUtil.getJSONObject(pics(), 0);
		assertEquals(SPUtil.getInstance().getUserInfo(RuntimeEnvironment.getApplication()).optString("nick"), JsonUtil.getString(mine, "member_nick"));
		// After the upload, the grid must read the new picture's no followed by 2,1.
		waitFor(() -> nos(pics._multiList).equals(JsonUtil.getInteger(mine, "no") + ",2,1,"));
	}

	/** Upload checks: no picture data, a type other than jpg/png, a side of 320 px or less; nothing is sent. */
	@Test
	public void photoUploadChecks() throws Exception {
		AtvStarRoomPic pics = openPics(openMain());
		int before = pics().length();
		pics._btnWrite.performClick();
		// Returning RESULT_OK with an empty Intent gives the screen no picture data, which
		// triggers the load-error dialog.
		shadowOf(pics).receiveResult(shadowOf(pics).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertNotNull(dialog("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요."));
		clickInDialog("확인");
		pickPhoto(pics, R.id.btnWrite, image("moving.gif", 480, 480, "gif"));
		assertNotNull(dialog("사진은 jpg, png 형태의 파일만 등록하실 수 있습니다."));
		clickInDialog("확인");
		// A 320 px width is refused because the rule requires each side to be strictly larger than
		// 320.
		pickPhoto(pics, R.id.btnWrite, image("narrow.png", 320, 480, "png"));
		assertNotNull(dialog("사진의 가로, 세로 크기가 320px 보다 커야 합니다."));
		// Leaves time for any request that might have been sent to reach the server before the
		// counts are compared.
		runFor(500);
		assertEquals(before, pics().length());
	}

	/** Each Top3 tile opens its ranking: its title, the unit of its sum, the member's own place. */
	@Test
	public void rankingOfEachType() {
		// Posts one cheer message (type "1" on board star_01) so that this member holds one entry
		// in the cheer ranking.
		call(api().boardStar_ins(textPart("boardStar.ins"), textPart(token()), textPart("star_01"), textPart("1"), textPart("응원글"), null));
		String nick = SPUtil.getInstance().getUserInfo(RuntimeEnvironment.getApplication()).optString("nick");
		AtvStarRoomMain main = openMain();
		// Each row holds the tile to click, the expected title, the unit suffix of every point
		// value, and whether this member should appear in that ranking.
		Object[][] types = {
				{main._item_rank_05, "응원글 작성 랭킹", "회", true},
				{main._item_rank_06, "갤러리 작성 랭킹", "회", false},
				{main._item_rank_01, "별방 작성 랭킹", "회", true},
				{main._item_rank_02, "영상 재생 랭킹", "회", false},
				{main._item_rank_03, "투표 랭킹", "장", false},
				{main._item_rank_04, "기부 랭킹", "P", false}};
		for (Object[] t : types) {
			((View) t[0]).performClick();
			AtvStarRoomRank rank = start(AtvStarRoomRank.class, shadowOf(main).getNextStartedActivity());
			// The member's own rank line is filled in asynchronously; the test waits until it
			// begins with this member's nick.
			waitFor(() -> rank._txtMyRank.getText().toString().startsWith(nick + " "));
			assertEquals(t[1], rank._txtTopTitle.getText().toString());
			String my = rank._txtMyRank.getText().toString();
			// A ranked member reads "nick N위"; anyone else gets the no-rank message checked just
			// below.
			assertEquals(t[1] + " " + my, (Boolean) t[3], my.matches(nick + " \\d+위"));
			if (!(Boolean) t[3])
				assertEquals(nick + " 등록된 순위가 없습니다.", my);
			boolean found = false;
			// Every row's point must be digits followed by the type's unit. The member's own row,
			// shown as nick plus " Lv.1", must read 1회, matching the single post made above.
			for (int i = 0; i < rank._list.getCountAll(); i++) {
				View row = rank._list.getAdapter().getView(i, null, rank._list);
				String point = ((TextView) row.findViewById(R.id.txtPoint)).getText().toString();
				assertTrue(t[1] + " " + point, point.matches("\\d+" + t[2]));
				if (((TextView) row.findViewById(R.id.txtNick)).getText().toString().equals(nick + " Lv.1")) {
					found = true;
					assertEquals("1회", point);
				}
			}
			// The row must be found in exactly the rankings flagged true.
			assertEquals(t[1].toString(), t[3], found);
		}
	}

	/** Artist vote ranking: month and week, the gender tabs renumbering, another month from the picker. */
	@Test
	public void voteRankMonthWeekAndGender() {
		AtvStarRoomMain main = openMain();
		main._btn01.findViewById(R.id.baseBody).performClick();
		AtvStarRoomVoteMonthRank month = start(AtvStarRoomVoteMonthRank.class, shadowOf(main).getNextStartedActivity());
		// The month list holds 6 artists once loaded.
		waitFor(() -> month._list.getCountAll() == 6);
		assertEquals("월별 투표 랭킹", month._txtTopTitle.getText().toString());
		assertTrue(month._txtFilter.getText().toString().matches("\\d{4}년 \\d{2}월"));
		assertRanked(month, null);

		month._txtSeqF.performClick();
		// The F tab filters the loaded rows down to 3 right away, with no wait.
		assertEquals(3, month._list.getCountAll());
		assertRanked(month, "F");
		String current = month._txtFilter.getText().toString();
		month._txtFilter.performClick();
		// Cancelling the period picker must leave the filter text unchanged.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		runFor(100);
		assertEquals(current, month._txtFilter.getText().toString());
		month._txtFilter.performClick();
		// The picker offers more than one period. Picking the second one changes the filter, and
		// the list is polled until the new period's 3 F rows arrive.
		String[] items = itemsOfLatestList();
		assertTrue(items.length > 1);
		pickItem(items[1]);
		assertEquals(items[1], month._txtFilter.getText().toString());
		assertFalse(current.equals(items[1]));
		waitFor(() -> month._list.getCountAll() == 3);
		assertRanked(month, "F");
		month._txtSeqM.performClick();
		assertRanked(month, "M");

		main._btn01_2.findViewById(R.id.baseBody).performClick();
		AtvStarRoomVoteMonthRank week = start(AtvStarRoomVoteMonthRank.class, shadowOf(main).getNextStartedActivity());
		waitFor(() -> week._list.getCountAll() == 6);
		assertEquals("주별 투표 랭킹", week._txtTopTitle.getText().toString());
		// The week filter reads year, month, day and then "주".
		assertTrue(week._txtFilter.getText().toString().matches("\\d{4}년 \\d{2}월 \\d{2}일 주"));
		assertRanked(week, null);
	}

	/** With the ranking request failed, the gender tabs and the period picker have nothing to work on and do nothing. */
	@Test
	public void voteRankAfterFailedLoad() {
		AtvStarRoomMain main = openMain();
		// The server URL is saved here so the finally block can restore it for later tiles and
		// tests.
		String url = System.getProperty("mytrot.server.url");
		for (View tile : new View[]{main._btn01.findViewById(R.id.baseBody), main._btn01_2.findViewById(R.id.baseBody)}) {
			tile.performClick();
			Intent toRank = shadowOf(main).getNextStartedActivity();
			// The URL is switched after the main screen has loaded but before the rank screen
			// starts, so only the rank screen's own request fails.
			System.setProperty("mytrot.server.url", "http://127.0.0.1:1/");
			try {
				AtvStarRoomVoteMonthRank rank = start(AtvStarRoomVoteMonthRank.class, toRank);
				// Waits until the failed call is no longer pending before the tab and picker are
				// tapped.
				waitFor(AppTestBase::noCallPending);
				rank._txtSeqF.performClick();
				rank._txtFilter.performClick();
				assertEquals(0, rank._list.getCountAll());
			} finally {
				System.setProperty("mytrot.server.url", url);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------

	/** Rows numbered 1.. in order of votes, all of the gender when one is given. */
	private static void assertRanked(AtvStarRoomVoteMonthRank screen, String gender) {
		// Starting from Integer.MAX_VALUE lets the first row pass the non-increasing vote check.
		int before = Integer.MAX_VALUE;
		for (int i = 0; i < screen._list.getCountAll(); i++) {
			JSONObject row = screen._list.getItem(i);
			View v = screen._list.getAdapter().getView(i, null, screen._list);
			// The labels are numbered from 1 in list order, so after a gender filter the numbering
			// restarts at 1.
			assertTrue(((TextView) v.findViewById(R.id.txtArtist)).getText().toString().startsWith((i + 1) + ". " + JsonUtil.getString(row, "artist_name")));
			assertTrue(JsonUtil.getInteger(row, "total_vote_sum") <= before);
			before = JsonUtil.getInteger(row, "total_vote_sum");
			if (gender != null)
				assertEquals(gender, JsonUtil.getString(row, "artist_gender"));
		}
	}

	private static String[] itemsOfLatestList() {
		// Reads the list items of the most recent dialog as plain strings.
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		String[] s = new String[items.length];
		for (int i = 0; i < items.length; i++)
			s[i] = items[i].toString();
		return s;
	}

	private static AtvStarRoomPic openPics(AtvStarRoomMain main) {
		// _txtMore opens the photo grid; the helper waits for the first page to load before
		// returning.
		main._txtMore.performClick();
		AtvStarRoomPic pics = start(AtvStarRoomPic.class, shadowOf(main).getNextStartedActivity());
		waitFor(() -> pics._multiList.getCountAll() > 0);
		return pics;
	}

	/** The grid cell of the i-th picture (three a row). */
	private static ItemPicArtist cell(AtvStarRoomPic pics, int i) {
		// Child 0 of the list is skipped, and each following child holds three cells. For example,
		// i = 4 gives child 1 + 4/3 = 2 and ids[4 % 3], which is img02.
		int[] ids = {R.id.img01, R.id.img02, R.id.img03};
		return pics._multiList.getChildAt(1 + i / 3).findViewById(ids[i % 3]);
	}

	private static JSONArray pics() {
		// Fetches page 1 of the server's recent picture list, read from data.list.
		return JsonUtil.getJSONArray(JsonUtil.getJSONObject(call(api().artist_artist_pic_list_recent(token(), 1)), "data"), "list");
	}

	private static JSONObject pic(int no) {
		return byNo(pics(), no);
	}
}
