/*
 * Robolectric tests for the star room's main screen and its open and secret posts, comments and
 * replies, run as a fan. Each test clicks a view, takes the intent that click recorded from the
 * shadow activity, and starts the target with start(). Results from child screens are passed back
 * by hand with receiveResult. State is checked both on screen and on the server through room() and
 * roomPost(). Tests that create posts through the UI delete them at the end, so the fixture list
 * 2,1 is what the other tests see.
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
import com.solvira.mytrot_hojung.atv.artist.AtvArtist;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.atv.star.AtvStar;
import com.solvira.mytrot_hojung.atv.star.AtvStarWrite;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoom;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomComment;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomInfo;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomMain;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomPic;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomRank;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomVoteMonthRank;
import com.solvira.mytrot_hojung.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J31: More → star room (AtvStarRoomMain) and its posts (AtvStarRoom, AtvStarRoomInfo, AtvStarRoomComment). */
public class StarRoomTest extends AppTestBase {

	@Before
	public void setUp() {
		// Each test begins as a newly created fan.
		newFan();
	}

	/** J31: the month's summary, photo strip, latest posts and tops; every tile opens its screen. */
	@Test
	public void mainShowsTheRoomAndOpensEachTile() {
		AtvStarRoomMain main = openMain();
		// These values come from the server fixtures: 2 photos on the strip, 2 latest posts, 280P
		// over 2 donations, and 3 posts in total.
		assertEquals("별하랑 별방", main._txtTopTitle.getText().toString());
		assertEquals(2, main._baseImgList.getChildCount());
		assertEquals(2, main._baseStarRoomBody.getChildCount());
		assertTrue(main._btn02._txtDesc.getText().toString().startsWith("280P (2회)"));
		assertTrue(main._btn05._txtDesc.getText().toString().startsWith("누적 : 3건"));
		assertEquals("누적 : 3건", main._btn06._txtDesc.getText().toString());
		assertEquals("1. 트롯사랑 Lv.5", main._item_rank_03._txtRank01.getText().toString());

		// Each row holds the view to click, the expected activity class, the extra's key, and its
		// expected value; null means the key is absent or there are no extras at all.
		Object[][] tiles = {
				{main.findViewById(R.id.baseStarRoom), AtvStarRoom.class, "EXTRAS_TYPE", 1},
				{main._btn05.findViewById(R.id.baseBody), AtvStarRoom.class, "EXTRAS_TYPE", 1},
				{main._txtMore, AtvStarRoomPic.class, "EXTRAS_ARTIST_NO", 1},
				{main._baseStarRoomBody.getChildAt(0).findViewById(R.id.baseBody), AtvStarRoomInfo.class, "EXTRAS_ARTIST_BOARD_ID", "star_01"},
				{main._item_rank_05, AtvStarRoomRank.class, "EXTRAS_TYPE", AtvStarRoomRank.TYPE_CHEERUP},
				{main._item_rank_06, AtvStarRoomRank.class, "EXTRAS_TYPE", AtvStarRoomRank.TYPE_GALLERY},
				{main._item_rank_01, AtvStarRoomRank.class, "EXTRAS_TYPE", AtvStarRoomRank.TYPE_STARROOM},
				{main._item_rank_02, AtvStarRoomRank.class, "EXTRAS_TYPE", AtvStarRoomRank.TYPE_VOD},
				{main._item_rank_03, AtvStarRoomRank.class, "EXTRAS_TYPE", AtvStarRoomRank.TYPE_VOTE},
				{main._item_rank_04, AtvStarRoomRank.class, "EXTRAS_TYPE", AtvStarRoomRank.TYPE_DONATE},
				{main._btn01.findViewById(R.id.baseBody), AtvStarRoomVoteMonthRank.class, "EXTRAS_TYPE", "month"},
				{main._btn01_2.findViewById(R.id.baseBody), AtvStarRoomVoteMonthRank.class, "EXTRAS_TYPE", "week"},
				{main._btn02.findViewById(R.id.baseBody), AtvVote.class, "EXTRAS_FRG_INDEX", 1},
				{main._btn03.findViewById(R.id.baseBody), AtvVote.class, "EXTRAS_FRG_INDEX", 2},
				{main._btn06.findViewById(R.id.baseBody), AtvArtist.class, "EXTRAS_TYPE", null},
				{main._btn04.findViewById(R.id.baseBody), AtvStar.class, "EXTRAS_ARTIST_NO", 1}};
		// next is kept after the loop so that the last tile's intent, the gallery, can be started
		// and checked.
		Intent next = null;
		for (Object[] t : tiles) {
			((View) t[0]).performClick();
			next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) t[1]).getName(), next.getComponent().getClassName());
			// With no extras, the comparison uses null, so a null expectation means "nothing
			// passed".
			assertEquals(t[1] + " " + t[2], t[3], next.getExtras() == null ? null : next.getExtras().get((String) t[2]));
		}
		AtvStar gallery = start(AtvStar.class, next);
		waitFor(() -> gallery._multiList.getCountAll() == 2);
		// The gallery opened from the tile shows 2 entries, filtered to 별하랑.
		assertEquals("별하랑 X", gallery._txtFilter.getText().toString());
	}

	/** The secret room needs Lv.2 and 48 hours in the room; the message tells the member's own values. */
	@Test
	public void secretRoomGate() {
		// Each row holds a member, the level shown, and the hours in the room. The new fan has
		// Lv.1 and 0 h; member 1008 has 192 h but is still refused at Lv.1.
		String[][] refused = {{token(), "1", "0"}, {"1008", "1", "192"}};
		for (String[] r : refused) {
			becomeMember(r[0]);
			AtvStarRoomMain main = openMain();
			main.findViewById(R.id.baseStarRoomSecret).performClick();
			assertNotNull(r[0], dialog("별방 비밀 이야기는\n레벨2, 별방 가입 2일(48시간) 경과 후 부터 입장이 가능합니다.\n\n현재 레벨 : Lv."
					+ r[1] + "\n별방 가입 : " + r[2] + "시간 경과"));
			// A refusal must start no activity.
			assertEquals(null, shadowOf(main).getNextStartedActivity());
		}
		becomeMember("1001");
		// After member 1001 sets artist 1 as a favourite again, the dialog shows 0 hours despite
		// Lv.5, so the update counts as a fresh join.
		call(api().member_update_favorite_artist("1001", 1));
		becomeMember("1001");
		AtvStarRoomMain moved = openMain();
		moved.findViewById(R.id.baseStarRoomSecret).performClick();
		assertNotNull(dialog("별방 비밀 이야기는\n레벨2, 별방 가입 2일(48시간) 경과 후 부터 입장이 가능합니다.\n\n현재 레벨 : Lv.5\n별방 가입 : 0시간 경과"));

		becomeMember("1002");
		AtvStarRoomMain main = openMain();
		main.findViewById(R.id.baseStarRoomSecret).performClick();
		// Member 1002 meets both conditions, so the click starts the secret room instead of
		// showing the dialog.
		AtvStarRoom secret = start(AtvStarRoom.class, shadowOf(main).getNextStartedActivity());
		waitFor(() -> secret._list.getCountAll() > 0);
		assertEquals("별방 비밀 이야기", secret._txtTopTitle.getText().toString());
		// The secret room lists only post 3, none of the open room's posts.
		assertEquals("3,", nos(secret._list));
	}

	/** The open room: its posts, a like, a new post that heads the reloaded list. */
	@Test
	public void roomListLikeAndWrite() {
		AtvStarRoom room = openRoom();
		assertEquals("별방 오픈 이야기", room._txtTopTitle.getText().toString());
		assertEquals("2,1,", nos(room._list));

		TextView like = room._list.getChildAt(0).findViewById(R.id.txtLike);
		assertEquals("좋아요 5", like.getText().toString());
		// The like count moves from 5 to 6 on screen; the server then records my_like_cnt 1 and
		// like_cnt 6 for post 2.
		like.performClick();
		runFor(100);
		assertEquals("좋아요 6", ((TextView) room._list.getChildAt(0).findViewById(R.id.txtLike)).getText().toString());
		waitFor(() -> JsonUtil.getInteger(roomPost(2), "my_like_cnt") == 1);
		assertEquals(6, JsonUtil.getInteger(roomPost(2), "like_cnt"));

		room.findViewById(R.id.btnWrite).performClick();
		ShadowActivity.IntentForResult toWrite = shadowOf(room).getNextStartedActivityForResult();
		// The write screen is opened with type 1, the same type as the open room.
		assertEquals(1, toWrite.intent.getIntExtra("EXTRAS_TYPE", -1));
		int no = write(toWrite.intent, "오늘도 응원합니다");
		// Waits until the room has no load in flight, so the reload started by receiveResult is
		// not swallowed by a running call.
		waitFor(() -> !room._is_call_api_ing);
		shadowOf(room).receiveResult(toWrite.intent, Activity.RESULT_OK, null);
		// The reloaded list must read the new post's no followed by 2,1.
		waitFor(() -> nos(room._list).equals(no + ",2,1,"));
		// Deletes the post so that later tests still see 2,1.
		call(api().boardStar_del(token(), no, "star_01"));
	}

	/** The room from the summary tile (opened with no type) and the write screen reached after an ad both work on the open room. */
	@Test
	public void roomFromTileAndWriteAfterAd() {
		AtvStarRoomMain main = openMain();
		main._btn05.findViewById(R.id.baseBody).performClick();
		AtvStarRoom room = start(AtvStarRoom.class, shadowOf(main).getNextStartedActivity());
		waitFor(() -> room._list.getCountAll() > 0);
		assertEquals("별방 오픈 이야기", room._txtTopTitle.getText().toString());
		assertEquals("2,1,", nos(room._list));

		Intent toWrite = null;
		// The write button is pressed three times, with time to settle between presses; only the
		// intent from the third press is kept and used.
		for (int i = 1; i <= 3; i++) {
			room.findViewById(R.id.btnWrite).performClick();
			runFor(100);
			toWrite = shadowOf(room).getNextStartedActivityForResult().intent;
		}
		// This intent carries no board id, yet roomPost below still finds the new post in board
		// star_01.
		assertEquals(null, toWrite.getStringExtra("EXTRAS_ARTIST_BOARD_ID"));
		int no = write(toWrite, "광고 보고 쓴 글");
		assertEquals(no, JsonUtil.getInteger(roomPost(no), "no"));
		call(api().boardStar_del(token(), no, "star_01"));
	}

	/** A post with its comments: empty comment refused, own comment deletable, others' comments reported against their author. */
	@Test
	public void commentReportAndDeleteOwn() throws Exception {
		AtvStarRoomInfo info = openPost(openRoom(), 1);
		// Post 1 belongs to another member, so the owner button is hidden.
		assertEquals(View.GONE, info._btnTopRight.getVisibility());
		assertEquals("3,1,2,", nos(info._list));
		// Sending with an empty reply box shows the empty-content dialog instead of posting.
		info._btnSend.performClick();
		assertNotNull(dialog("내용을 입력해 주세요."));
		clickInDialog("확인");

		info._edtReply.setText("저도 다녀왔어요");
		info._btnSend.performClick();
		// The new comment raises the count from 3 to 4, and the test expects it at index 0 with
		// the option button visible.
		waitFor(() -> info._list.getCountAll() == 4);
		assertEquals("댓글이 등록 되었습니다.", ShadowToast.getTextOfLatestToast());
		View mine = commentRow(info, 0);
		assertEquals("저도 다녀왔어요", ((TextView) mine.findViewById(R.id.txtComment)).getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btnOption).getVisibility());
		// Comment 1 belongs to someone else: it has no option button, and reporting it must name
		// its author, 1002.
		View others = commentRow(info, at(info, 1));
		assertEquals(View.GONE, others.findViewById(R.id.btnOption).getVisibility());

		others.findViewById(R.id.btnReportComment).performClick();
		clickInDialog("욕설/비방");
		clickInDialog("신고하기");
		waitFor(() -> dialog("신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다.") != null);
		assertEquals("1002", reportTarget("C"));
		clickInDialog("확인");

		// Item 0 of the option menu, once confirmed, deletes the comment. The list returns to
		// 3,1,2 and the server's comment_cnt drops back to 3.
		mine.findViewById(R.id.btnOption).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickInDialog("확인");
		waitFor(() -> nos(info._list).equals("3,1,2,"));
		assertEquals(3, JsonUtil.getInteger(roomPost(1), "comment_cnt"));
	}

	/** A reply in a thread (AtvStarRoomComment): empty refused; the reply joins the thread; reports there accuse the comment's author. */
	@Test
	public void replyInThread() throws Exception {
		AtvStarRoomInfo info = openPost(openRoom(), 1);
		commentRow(info, at(info, 1)).performClick();
		ShadowActivity.IntentForResult toThread = shadowOf(info).getNextStartedActivityForResult();
		// The comment no reaches the thread as a string extra.
		assertEquals("1", toThread.intent.getStringExtra("EXTRAS_COMMENT_NO"));
		AtvStarRoomComment thread = start(AtvStarRoomComment.class, toThread.intent);
		// The thread for comment 1 shows 2 rows.
		assertEquals(2, thread._list.getCountAll());

		// Row 0 is reported, and the report must target 1002.
		View first = thread._list.getAdapter().getView(0, null, thread._list);
		first.findViewById(R.id.btnReportComment).performClick();
		clickInDialog("광고/도배");
		clickInDialog("신고하기");
		waitFor(() -> dialog("신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다.") != null);
		assertEquals("1002", reportTarget("C"));
		clickInDialog("확인");

		thread._btnSend.performClick();
		assertNotNull(dialog("내용을 입력해 주세요."));
		clickInDialog("확인");
		thread._edtReply.setText("반갑습니다");
		thread._btnSend.performClick();
		// A successful reply closes the thread with RESULT_OK.
		waitFor(thread::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(thread).getResultCode());

		// The result is delivered by hand so the post reloads. The new reply is expected right
		// after comment 2, marked with the reply icon.
		shadowOf(info).receiveResult(toThread.intent, Activity.RESULT_OK, null);
		waitFor(() -> info._list.getCountAll() == 4);
		View reply = commentRow(info, at(info, 2) + 1);
		assertEquals("반갑습니다", ((TextView) reply.findViewById(R.id.txtComment)).getText().toString());
		assertEquals(View.VISIBLE, reply.findViewById(R.id.img_cmt_cmt).getVisibility());
	}

	/** A reply to a comment deleted meanwhile: the server's message shows, and the thread stays open with the text. */
	@Test
	public void replyToDeletedComment() {
		// Creates a top-level comment (parent -1) through the API and keeps its no.
		int no = JsonUtil.getInteger(JsonUtil.getJSONObject(call(api().boardStar_cmt_ins(token(), 1, -1, "star_01", "곧 지울 댓글")), "data"), "no");
		AtvStarRoomInfo info = openPost(openRoom(), 1);
		commentRow(info, at(info, no)).performClick();
		AtvStarRoomComment thread = start(AtvStarRoomComment.class, shadowOf(info).getNextStartedActivityForResult().intent);
		// The comment is deleted after the thread has opened but before the reply is sent.
		call(api().boardStar_cmt_del(token(), no, "star_01"));
		thread._edtReply.setText("답글");
		thread._btnSend.performClick();
		waitFor(() -> dialog("삭제되었거나 없는 댓글입니다.") != null);
		// On that error the thread stays open and keeps the typed text.
		assertFalse(thread.isFinishing());
		assertEquals("답글", thread._edtReply.getText().toString());
	}

	/** Own post in the room: the owner menu deletes it and the room drops the row. */
	@Test
	public void ownPostDelete() {
		// Creates a post through the API so that this member owns it.
		int no = JsonUtil.getInteger(JsonUtil.getJSONObject(call(api().boardStar_ins(textPart("boardStar.ins"), textPart(token()), textPart("star_01"),
				textPart("1"), textPart("지울 글"), null)), "data"), "no");
		AtvStarRoom room = openRoom();
		assertEquals(no + ",2,1,", nos(room._list));
		AtvStarRoomInfo info = openPost(room, no);
		// The owner sees the top-right menu and no report section.
		assertEquals(View.VISIBLE, info._btnTopRight.getVisibility());
		assertEquals(View.GONE, info._baseReport.getVisibility());
		info._btnTopRight.performClick();
		// Item 0 of the owner menu, once confirmed, deletes the post and finishes the screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickInDialog("확인");
		waitFor(info::isFinishing);
		assertEquals(null, roomPost(no));
		// Hands the info screen's result intent to the room, which must drop the deleted row.
		shadowOf(room).receiveResult(new Intent(room, AtvStarRoomInfo.class), Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertEquals("2,1,", nos(room._list));
	}

	// ---------------------------------------------------------------------------------------------

	private static AtvStarRoom openRoom() {
		// Opens the open room from the main screen. It waits for rows, then for any load still in
		// flight, so callers start from a settled list.
		AtvStarRoomMain main = openMain();
		main.findViewById(R.id.baseStarRoom).performClick();
		AtvStarRoom room = start(AtvStarRoom.class, shadowOf(main).getNextStartedActivity());
		waitFor(() -> room._list.getCountAll() > 0);
		runFor(100);
		waitFor(() -> !room._is_call_api_ing);
		return room;
	}

	private static AtvStarRoomInfo openPost(AtvStarRoom room, int no) {
		// Clicks the visible row whose item has this no; openedInfo then starts the screen that
		// click recorded.
		for (int i = 0; i < room._list.getChildCount(); i++)
			if (JsonUtil.getInteger(room._list.getItem(i), "no") == no)
				room._list.getChildAt(i).performClick();
		return openedInfo(room);
	}

	/** Writes the text on the write screen the intent opens; returns the new post's no. */
	private static int write(Intent toWrite, String cont) {
		// Writes the text, waits for the screen to finish with RESULT_OK, and reads the new post's
		// no from the head of the server's list.
		AtvStarWrite write = start(AtvStarWrite.class, toWrite);
		write._edtCont.setText(cont);
		write._btnSend.performClick();
		waitFor(write::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		JSONObject first = JsonUtil.getJSONObject(room(), 0);
		assertEquals(cont, JsonUtil.getString(first, "cont"));
		return JsonUtil.getInteger(first, "no");
	}

	private static JSONArray room() {
		// Fetches page 1 of board star_01 from the server, up to 30 posts, read from
		// data.list_data.
		return JsonUtil.getJSONArray(JsonUtil.getJSONObject(call(api().boardStar_listing(token(), "star_01", 1, 30, "-1")), "data"), "list_data");
	}

	private static JSONObject roomPost(int no) {
		return byNo(room(), no);
	}

	/** Where the comment with this no is in the post's list. */
	private static int at(AtvStarRoomInfo info, int no) {
		// Returns the first index whose item has this no; a missing comment fails the test with an
		// AssertionError.
		for (int i = 0; i < info._list.getCountAll(); i++)
			if (JsonUtil.getInteger(info._list.getItem(i), "no") == no)
				return i;
		throw new AssertionError("no comment " + no);
	}
}
