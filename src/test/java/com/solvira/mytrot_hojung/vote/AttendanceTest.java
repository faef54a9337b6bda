package com.solvira.mytrot_hojung.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvIntro;
import com.solvira.mytrot_hojung.atv.attend.AtvAttend;
import com.solvira.mytrot_hojung.atv.etc.AtvAlrim;
import com.solvira.mytrot_hojung.atv.push.AtvPush;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomInfo;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.frg.vote.FrgMission;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J6–J8: AtvVote's own top bar and start-up prompts: attendance after an ad, the attendance book, notifications. */
public class AttendanceTest extends AppTestBase {
	@Before
	public void setUp() {
		newMember();
	}

	/**
	 * J6, J7: "출석부" → 바로이동 opens the attendance book without an ad, empty before any attendance;
	 * 확인 → an ad → attendance on the server → its message → the book lists today, the month's one day.
	 */
	@Test
	public void attendAfterAd() throws Exception {
		AtvVote home = start(AtvVote.class, new Intent());
		home._txtTopRight.performClick();
		clickInDialog("바로이동");
		AtvAttend empty = book(home);
		assertEquals(View.VISIBLE, empty._baseNoData.getVisibility());
		assertEquals("출석 기록이 없습니다.", empty._txtNoData.getText().toString());
		assertEquals("이번 달 출석 : 0일", empty._txtAttendCnt.getText().toString());
		assertEquals(5, serverMember().get("vote_cnt").getAsInt());

		AtvAttend book = attend(home);
		assertEquals("출석 체크 완료! 투표권 3장이 지급되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(FormatUtil.getCurrentDate(), SPUtil.getInstance().readString(ctx, "spu.pn.sys", "SPU_K_ATTEND_DATE", ""));
		assertEquals(8, serverMember().get("vote_cnt").getAsInt());
		assertEquals("이번 달 출석 : 1일", book._txtAttendCnt.getText().toString());
		assertEquals(FormatUtil.getCurrentDate(), rowText(book._list, 0, R.id.txtTitle));
		assertEquals(View.GONE, book._baseNoData.getVisibility());
	}

	/** A second attendance the same day is refused by the server: its message shows and nothing is granted. */
	@Test
	public void attendOncePerDay() throws Exception {
		AtvVote home = start(AtvVote.class, new Intent());
		attend(home);
		attend(home);
		assertEquals("오늘은 이미 출석하셨습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(8, serverMember().get("vote_cnt").getAsInt());
	}

	/**
	 * J8: another member's comment on the member's post and reply to the member's comment show the
	 * bell's badge; the bell lists them newest first and marks them read; a row opens the post.
	 */
	@Test
	public void notificationsOfComments() throws Exception {
		int no = JsonUtil.getInteger(JsonUtil.getJSONObject(call(api().boardStar_ins(textPart("boardStar.ins"), textPart(token()), textPart("star_01"),
				textPart("1"), textPart("내 글"), null)), "data"), "no");
		int mine = i(data(api().boardStar_cmt_ins(token(), no, -1, "star_01", "내 댓글")), "no");
		data(api().boardStar_cmt_ins("1002", no, -1, "star_01", "축하해요"));
		data(api().boardStar_cmt_ins("1002", no, mine, "star_01", "고마워요"));

		AtvVote home = start(AtvVote.class, new Intent());
		waitFor(() -> home._txtAlrimNew.getVisibility() == View.VISIBLE);
		home._btnTopBack.performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(AtvAlrim.class.getName(), it.getComponent().getClassName());
		AtvAlrim alrim = start(AtvAlrim.class, it);
		waitFor(() -> alrim._list.getCountAll() == 2);
		assertEquals("별빛팬님이 회원님의 댓글에 답글을 남겼습니다. \"고마워요\"", rowText(alrim._list, 0, R.id.txtTitle));
		assertEquals("별빛팬님이 회원님의 글에 댓글을 남겼습니다. \"축하해요\"", rowText(alrim._list, 1, R.id.txtTitle));
		assertTrue(rowText(alrim._list, 0, R.id.txtDate).startsWith(FormatUtil.getCurrentDate()));
		AtvVote again = start(AtvVote.class, new Intent());
		waitFor(AppTestBase::noCallPending);
		assertEquals(View.GONE, again._txtAlrimNew.getVisibility());

		tapRow(alrim._list, 0);
		it = shadowOf(alrim).getNextStartedActivity();
		assertEquals(no, it.getIntExtra("EXTRAS_BOARD_NO", -1));
		AtvStarRoomInfo info = start(AtvStarRoomInfo.class, it);
		waitFor(() -> info._list.getCountAll() == 3);
		assertEquals("내 글", info._txtContent.getText().toString());
	}

	/**
	 * A second after start: not attended today → the attendance prompt and the server's config
	 * stored; attended, on the 21st visit → the mission prompt, whose 확인 opens the mission tab.
	 */
	@Test
	public void startPrompts() throws Exception {
		AtvVote home = start(AtvVote.class, new Intent());
		runFor(1000);
		waitFor(() -> dialog("출석 체크를 바로 할까요?") != null);
		waitFor(() -> !SPUtil.getInstance().readString(ctx, "spu.pn.sys", "SPU_K_BLOG_URL", "").isEmpty());
		assertTrue(SPUtil.getInstance().readString(ctx, "spu.pn.sys", "SPU_K_BLOG_URL", "").endsWith("/page/blog"));
		assertEquals(60, SPUtil.getInstance().getClickAdViewGap(ctx));
		assertEquals(2, ctx.getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_ENTER_HOME_COUNT", 0));
		press("출석 체크를 바로 할까요?", "확인");
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(AtvAttend.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(8, serverMember().get("vote_cnt").getAsInt());

		SPUtil.getInstance().writeInt(ctx, "spu.pn.sys", "SPU_K_ENTER_HOME_COUNT", 21);
		AtvVote again = start(AtvVote.class, new Intent());
		runFor(1000);
		press("오늘의 미션을 확인해보시겠습니까?", "확인");
		assertEquals(4, again._pager.getCurrentItem());
		assertEquals(View.VISIBLE, again._slideTab.mTabs.get(4)._baseLine.getVisibility());
		assertTrue(again._adapter.mFragments.get(4) instanceof FrgMission);
	}

	/** A push without a board number (any type but a post's) still reaches the home screen. */
	@Test
	public void pushWithoutBoardNumber() {
		Bundle push = new Bundle();
		push.putString("type", "1");
		push.putString("subject", "공지");
		AtvPush atvPush = start(AtvPush.class, new Intent().putExtra("push", push));
		AtvIntro intro = start(AtvIntro.class, shadowOf(atvPush).getNextStartedActivity());
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		AtvVote home = start(AtvVote.class, shadowOf(intro).getNextStartedActivity());
		assertEquals(6, home._adapter.getCount());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	/** 출석부 → 확인; waits for the attendance book the reply opens and shows it. */
	private AtvAttend attend(AtvVote home) {
		home._txtTopRight.performClick();
		clickInDialog("확인");
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return book(home);
	}

	/** The attendance book home opened, started, with the server's days listed. */
	private static AtvAttend book(AtvVote home) {
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(AtvAttend.class.getName(), it.getComponent().getClassName());
		AtvAttend book = start(AtvAttend.class, it);
		waitFor(() -> book._txtAttendCnt.length() > 0);
		return book;
	}

	/** Presses the button of the dialog on screen that shows the message. */
	private static void press(String message, String button) {
		Dialog d = dialog(message);
		assertNotNull(message, d);
		find(d.getWindow().getDecorView(), button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
