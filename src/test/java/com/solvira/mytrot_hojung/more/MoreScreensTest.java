/*
 * Robolectric tests that drive the More tab: each opens it with openMore, seeds history or rewards
 * on the test server through post, then clicks a row and builds the screen it starts with open.
 * Assertions read GListView rows, dialogs, the clipboard, started intents, and the server's member
 * record (vote_cnt, point) and click counts, so both what is shown and what was stored are
 * checked. Most tests first answer the phone prompt with "취소" before touching rows, and waitFor
 * loops let asynchronous calls finish. rankingsFromTopOnReturn appends rows to the server's live
 * logs and cuts them back off in a finally block.
 */
package com.solvira.mytrot_hojung.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.etc.AtvCertification;
import com.solvira.mytrot_hojung.atv.etc.AtvPayment;
import com.solvira.mytrot_hojung.atv.etc.AtvPuzzleRank;
import com.solvira.mytrot_hojung.atv.etc.AtvTrade;
import com.solvira.mytrot_hojung.atv.like.AtvLike;
import com.solvira.mytrot_hojung.atv.more.AtvMore;
import com.solvira.mytrot_hojung.atv.more.AtvMoreAlramSet;
import com.solvira.mytrot_hojung.atv.more.AtvMoreHeart;
import com.solvira.mytrot_hojung.atv.more.AtvMoreLevel;
import com.solvira.mytrot_hojung.atv.more.AtvMoreNotice;
import com.solvira.mytrot_hojung.atv.more.AtvMorePoint;
import com.solvira.mytrot_hojung.atv.more.AtvMorePromo;
import com.solvira.mytrot_hojung.atv.more.AtvMoreRank;
import com.solvira.mytrot_hojung.atv.more.AtvMoreRankHeart;
import com.solvira.mytrot_hojung.atv.more.AtvMoreRankVote;
import com.solvira.mytrot_hojung.atv.more.AtvMoreReq;
import com.solvira.mytrot_hojung.atv.more.AtvMoreVote;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomMain;
import com.solvira.mytrot_hojung.atv.web.AtvWeb;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The screens the More tab opens: histories, rankings, review and share, trade, shop, and its other rows. */
public class MoreScreensTest extends AppTestBase {
	/**
	 * Message of the dialog shown after the share row copies the invitation; click is given it
	 * with the button label to answer that dialog.
	 */
	private static final String SHARE_GUIDE = "추천인 코드와 간단한 소개 문구가\n클립보드에 복사되었습니다.\n\nSMS, 카카오톡 등을 통해서 지인에게 전달해주세요."
			+ "\n\n초대받은 친구가 '마이트롯'에 가입하면\n두분 모두에게 포인트를 드립니다.\n\n(친구 : 100P, 본인 : 50P)";

	/** J39: point, heart and vote history, paged; a history is still listed after leaving and coming back. */
	@Test
	public void historiesListedAndKeptOnReturn() {
		// The tab is later paused and resumed through moreScreen, the controller behind this
		// activity.
		AtvMore more = openMore();
		// Thirty-one ad-point entries make the point history two pages long: the first page holds
		// 30 rows and the 31st arrives only after scrolling.
		for (int i = 0; i < 31; i++)
			post("vote.put_ticket_ad_point", "descrp", "admob", "booster", "N");
		// One heart draw and one vote of 2 tickets give the heart and vote histories exactly one
		// row each.
		post("heart.open_heart_ticket");
		post("vote.do_vote", "artist_no", "1", "vote_cnt", "2");

		ActivityController<AtvMorePoint> point = open(more, R.id.basePointHistory, AtvMorePoint.class);
		GListView list = point.get().findViewById(R.id.list);
		waitFor(() -> list.getCountAll() == 30);
		assertEquals("광고 시청", list.getItem(0).optString("subject"));
		// Selecting the last row of the first page makes the list ask for the next page, which
		// brings the count to 31.
		list.setSelection(29);
		waitFor(() -> list.getCountAll() == 31);
		askedOnceListedOnce(list);
		// Stopping the screen, adding a referral entry on the server and restarting shows the
		// history is fetched again on return: the new entry must head the list with its 100.0 P.
		point.pause().stop();
		post("member.put_rcmd_code", "rcmd_code", "MT1001");
		point.restart().resume();
		waitFor(() -> list.getCountAll() > 0 && list.getItem(0).optString("subject").equals("추천인 코드 입력"));
		assertEquals("100.0 P", rowText(list, 0, R.id.txtPoint));
		askedOnceListedOnce(list);

		GListView hearts = open(more, R.id.baseHeartHistory, AtvMoreHeart.class).get().findViewById(R.id.list);
		waitFor(() -> hearts.getCountAll() == 1);
		assertEquals("하트 뽑기", hearts.getItem(0).optString("subject"));
		askedOnceListedOnce(hearts);

		GListView votes = open(more, R.id.baseVoteHistory, AtvMoreVote.class).get().findViewById(R.id.list);
		waitFor(() -> votes.getCountAll() == 1);
		// Only the end of the subject is checked; the artist name before it is not.
		assertTrue(votes.getItem(0).optString("subject").endsWith("님에게 투표권 2장 투표"));
		assertEquals("2장", rowText(votes, 0, R.id.txtPoint));
		askedOnceListedOnce(votes);
	}

	/** Once its last page came, an open history asks the server no more, and lists each row once. */
	private static void askedOnceListedOnce(GListView list) {
		// Lets layout run, then the list's page calls finish before the shown dialogs are counted
		// as the measure of requests made.
		runFor(100);
		waitFor(AppTestBase::noCallPending);
		int asked = ShadowDialog.getShownDialogs().size();
		// Idles for one second of wall-clock time; any further page request in that window would
		// show another dialog and fail the next assertion.
		long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(asked, ShadowDialog.getShownDialogs().size());
		// nos joins row numbers with commas and split drops the trailing empty piece, so "3,2,1,"
		// gives three numbers; a row listed twice makes the set smaller than getCountAll.
		assertEquals(list.getCountAll(), new HashSet<>(Arrays.asList(nos(list).split(","))).size());
	}

	/** J40: vote, point and heart rankings (what was used) show the member's own rank, by week and month. */
	@Test
	public void rankingsShowOwnRankByTerm() {
		AtvMore more = openMore();
		Activity heart = open(more, R.id.baseHeartRank, AtvMoreRankHeart.class).get();
		// Before the member has used anything, the heart ranking shows its no-rank text instead of
		// a place.
		waitFor(() -> text(heart, R.id.txtMyRank).endsWith("등록된 순위가 없습니다."));

		// One vote, one ticket bought with points and one heart donation put the member into all
		// three rankings.
		post("vote.do_vote", "artist_no", "1", "vote_cnt", "3");
		post("point.buy_vote_ticket", "point", "10");
		post("eventFund.put_heart", "no", "1", "heart", "2");
		ranked(open(more, R.id.baseVoteRank, AtvMoreRankVote.class).get());
		ranked(open(more, R.id.basePointRank, AtvMoreRank.class).get());
		ranked(open(more, R.id.baseHeartRank, AtvMoreRankHeart.class).get());
	}

	/** The ranking shows the member's rank and row for the week, and its row again for the month. */
	private static void ranked(Activity rank) {
		waitFor(() -> text(rank, R.id.txtMyRank).endsWith("위"));
		GListView list = rank.findViewById(R.id.list);
		// Rows are matched on the encoded member number, the value rows collects from each row's
		// member_no.
		String me = SPUtil.getInstance().getUserNoEnc(rank);
		// Both sides carry commas, so ",12," cannot match inside ",112,".
		assertTrue(rows(list).contains("," + me + ","));
		// Emptying the list before switching to the month makes the next check see only rows
		// loaded for the month, not the week's leftovers.
		list.removeAll();
		rank.findViewById(R.id.txtSeqMonth).performClick();
		waitFor(() -> rows(list).contains("," + me + ","));
	}

	/** A ranking of more than one page shows its top again when the member comes back to it. */
	@Test
	@SuppressWarnings("unchecked")
	public void rankingsFromTopOnReturn() throws Exception {
		AtvMore more = openMore();
		// serverState hands back the fake server's live lists, so adding to them adds ranking
		// entries directly.
		List<List<JsonObject>> logs = Arrays.asList((List<JsonObject>) serverState("voteLog"), (List<JsonObject>) serverState("pointHist"), (List<JsonObject>) serverState("heartHist"));
		int[] from = new int[3], mine = new int[3];
		// from marks each log's size before the member acts and mine its size after, so rows from
		// from up to mine are the member's own entries to copy.
		for (int k = 0; k < 3; k++) from[k] = logs.get(k).size();
		post("vote.do_vote", "artist_no", "1", "vote_cnt", "3");
		post("point.buy_vote_ticket", "point", "10");
		post("eventFund.put_heart", "no", "1", "heart", "2");
		for (int k = 0; k < 3; k++) mine[k] = logs.get(k).size();
		try {
			// 100 more members used the same: 101 ranked in each
			for (int i = 0; i < 100; i++) {
				// A fresh member number for each copy; with the member this makes 101 ranked
				// entries per ranking, one more than the first page holds.
				String no = serverMember("").get("member_no").getAsString();
				for (int k = 0; k < 3; k++)
					for (int j = from[k]; j < mine[k]; j++) {
						// deepCopy keeps the member's own row unchanged when member_no is replaced
						// on the copy.
						JsonObject row = logs.get(k).get(j).deepCopy();
						row.addProperty("member_no", no);
						logs.get(k).add(row);
					}
			}
			fromTopOnReturn(open(more, R.id.baseVoteRank, AtvMoreRankVote.class));
			fromTopOnReturn(open(more, R.id.basePointRank, AtvMoreRank.class));
			fromTopOnReturn(open(more, R.id.baseHeartRank, AtvMoreRankHeart.class));
		} finally {
			// Cutting each log back to its starting size removes the member's rows and all copies,
			// restoring the server for later tests.
			for (int k = 0; k < 3; k++) logs.get(k).subList(from[k], logs.get(k).size()).clear();
		}
	}

	/** The first page (100 rows, from rank 1) is listed again after the screen pauses and resumes. */
	private static void fromTopOnReturn(ActivityController<?> rank) {
		GListView list = rank.get().findViewById(R.id.list);
		// With 101 ranked, exactly the first page of 100 should be in and no call running before
		// the screen is paused.
		waitFor(() -> list.getCountAll() == 100 && noCallPending());
		// After pause and resume the list must again hold only the first page, starting at rank 1,
		// not an appended or scrolled view.
		rank.pause().resume();
		waitFor(AppTestBase::noCallPending);
		assertEquals(100, list.getCountAll());
		assertEquals(1, list.getItem(0).optInt("rank"));
	}

	/** J44: the review row grants 3 tickets and opens the store. */
	@Test
	public void reviewGrantsTicketsAndOpensStore() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		// For a fresh member the review counter loaded by the tab is 0; the limits test later
		// waits for 2.
		waitFor(() -> more.cnt_addVoteTicketReview == 0);
		int tickets = serverMember().get("vote_cnt").getAsInt();
		more.findViewById(R.id.baseReview).performClick();
		waitFor(() -> serverMember().get("vote_cnt").getAsInt() == tickets + 3);
		assertTrue(shadowOf(more).getNextStartedActivity().getDataString().startsWith("market://details?id="));
	}

	/** J45: the share row grants 2 tickets, copies the invitation with the member's code and amounts, then offers the chooser. */
	@Test
	public void shareGrantsTicketsCopiesTextAndOffersChooser() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		waitFor(() -> more.cnt_addVoteTicketShare == 0);
		int tickets = serverMember().get("vote_cnt").getAsInt();
		more.findViewById(R.id.baseShare).performClick();
		// The copied invitation must carry the referral code the server holds for this member.
		String code = serverMember().get("rcmd_code").getAsString();
		String copied = ((ClipboardManager) more.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied.contains("추천인코드 : " + code));
		assertTrue(copied.contains("100P") && copied.contains("50P"));
		// Answering the guide dialog is what starts the chooser.
		click("확인", SHARE_GUIDE);
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent whose text equals the clipboard text.
		assertEquals(copied, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		waitFor(() -> serverMember().get("vote_cnt").getAsInt() == tickets + 2);
	}

	/** Limits: review pays once, also on a later visit; share pays five times. */
	@Test
	public void reviewAndShareRewardLimits() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		waitFor(() -> more.cnt_addVoteTicketReview == 0 && more.cnt_addVoteTicketShare == 0);
		int tickets = serverMember().get("vote_cnt").getAsInt();
		// Two review clicks and six share clicks, each share followed by its guide dialog.
		more.findViewById(R.id.baseReview).performClick();
		more.findViewById(R.id.baseReview).performClick();
		for (int i = 0; i < 6; i++) {
			more.findViewById(R.id.baseShare).performClick();
			click("확인", SHARE_GUIDE);
		}
		// Every click is logged even past its limit, so the server counts 6 shares and 2 reviews.
		waitFor(() -> clicks("SHARE_000") == 6 && clicks("REVIEW") == 2);
		// Worked: one paid review gives 3 and five paid shares give 5 × 2 = 10, so tickets rise by
		// 13; the second review and sixth share pay nothing.
		assertEquals(tickets + 3 + 5 * 2, serverMember().get("vote_cnt").getAsInt());

		moreScreen.pause().stop().destroy();
		// A rebuilt tab loads its counters from the server, 2 reviews and 6 shares, so the limits
		// hold on a later visit.
		AtvMore again = Robolectric.buildActivity(AtvMore.class, new Intent()).setup().get();
		waitFor(() -> again.cnt_addVoteTicketReview == 2 && again.cnt_addVoteTicketShare == 6);
		again.findViewById(R.id.baseReview).performClick();
		again.findViewById(R.id.baseShare).performClick();
		waitFor(() -> clicks("SHARE_000") == 7 && clicks("REVIEW") == 3);
		// Both clicks are logged, yet tickets stay at +13.
		assertEquals(tickets + 13, serverMember().get("vote_cnt").getAsInt());
	}

	/** J28: points traded for tickets (2 a point) from the More tab. */
	@Test
	public void tradePointsForTickets() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		ActivityController<AtvTrade> trade = open(more, R.id.baseTrade, AtvTrade.class);
		((SeekBar) trade.get().findViewById(R.id.seekBar)).setProgress(20);
		trade.get().findViewById(R.id.btnTrade).performClick();
		click("확인", "포인트 20P를 투표권 40장으로 교환하시겠습니까?");
		click("확인", "포인트 20P를 투표권 40장으로 교환하였습니다.");
		waitFor(() -> trade.get().isFinishing());
		// Worked from a new member's 100 points and 5 tickets: 100 − 20 = 80 points and 5 + 40 =
		// 45 tickets.
		assertEquals(80, serverMember().get("point").getAsDouble(), 0.001);
		assertEquals(45, serverMember().get("vote_cnt").getAsInt());
	}

	/** J29: the shop lists the item the app knows to sell; it has no billing. */
	@Test
	public void paymentListsShopItem() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		Activity pay = open(more, R.id.basePay, AtvPayment.class).get();
		assertEquals("광고 제거 30일", text(pay, R.id.txtName));
		assertEquals("3,300원", text(pay, R.id.txtPrice));
		pay.findViewById(R.id.btnPay).performClick();
		// Tapping pay only shows the unavailable dialog.
		click("확인", "결제 기능을 사용할 수 없습니다.");
	}

	/** J30: a fan certificate for the artist and day picked. */
	@Test
	public void certificateForPickedArtist() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		more.findViewById(R.id.baseCerti).performClick();
		// The first list dialog lists artists; the label of item 1 is kept to compare with the
		// certificate.
		AlertDialog picker = listDialog();
		String name = picker.getListView().getAdapter().getItem(1).toString();
		shadowOf(picker).clickOnItem(1);
		// The second list dialog picks the day; its item 1 sends "yesterday" as EXTRAS_TYPE.
		shadowOf(listDialog()).clickOnItem(1);
		Intent toCerti = shadowOf(more).getNextStartedActivity();
		assertEquals("yesterday", toCerti.getStringExtra("EXTRAS_TYPE"));
		Activity certi = Robolectric.buildActivity(AtvCertification.class, toCerti).setup().get();
		assertEquals(name, text(certi, R.id.txtArtist));
		assertTrue(text(certi, R.id.txtDesc).endsWith(name + " 님의 팬임을 인증합니다."));
	}

	/** J33: the puzzle and its ranking open at once, and after an ad on every third board entry. */
	@Test
	public void puzzleOpensAfterAdOnEveryThirdEntry() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		// The puzzle row is clicked only after the refreshed member info carries the favorite
		// artist's name.
		post("member.update_favorite_artist", "artist_no", "2");
		moreScreen.pause().resume();
		waitFor(() -> !SPUtil.getInstance().getUserInfo(more).optString("artist_name").isEmpty());
		runFor(100);
		for (int i = 1; i <= 3; i++) {
			// The last ad played is noted before each click; only the third click changes it, yet
			// every click still starts AtvWeb with type "puzzle".
			Constants.enum_ad last = AtvBase._adFullManager._last_ad;
			more.findViewById(R.id.basePuzzle).performClick();
			// Running the main looper lets work posted by the click finish before the ad is
			// compared.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i == 3, last != AtvBase._adFullManager._last_ad);
			Intent web = shadowOf(more).getNextStartedActivity();
			assertEquals(AtvWeb.class.getName(), web.getComponent().getClassName());
			assertEquals("puzzle", web.getStringExtra("EXTRAS_TYPE"));
		}
		more.findViewById(R.id.basePuzzleRank).performClick();
		assertEquals(AtvPuzzleRank.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	/** J34, J50: a video request is stored, then leads to the search popup; an inquiry is stored before its notice. */
	@Test
	public void requestAndInquiryStored() throws Exception {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		more.findViewById(R.id.baseReqVod).performClick();
		// Item 0 of the request menu opens the video request screen.
		shadowOf(listDialog()).clickOnItem(0);
		Intent toReq = shadowOf(more).getNextStartedActivity();
		AtvMoreReq req = Robolectric.buildActivity(AtvMoreReq.class, toReq).setup().get();
		req.findViewById(R.id.btnSend).performClick();
		// Sending with an empty field only shows the enter-content dialog.
		click("확인", "내용을 입력해주세요.");
		((EditText) req.findViewById(R.id.edtReq)).setText("가수 곡명");
		req.findViewById(R.id.btnSend).performClick();
		waitFor(req::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(req).getResultCode());
		// The RESULT_OK from the request screen is handed back to the tab, which then shows the
		// search dialog.
		shadowOf(more).receiveResult(toReq, Activity.RESULT_OK, null);

		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		editText(search.getWindow().getDecorView()).setText("트로트");
		// The positive button turns the typed text into a web-search intent carrying it as QUERY.
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
		assertEquals("트로트", web.getStringExtra(SearchManager.QUERY));

		more.findViewById(R.id.baseReqVod).performClick();
		// Item 1 of the same menu opens the screen as an inquiry.
		shadowOf(listDialog()).clickOnItem(1);
		AtvMoreReq ask = Robolectric.buildActivity(AtvMoreReq.class, shadowOf(more).getNextStartedActivity()).setup().get();
		ask._edtReq.setText("문의 내용");
		ask._btnSend.performClick();
		click("확인", "문의가 접수되었습니다.");
		assertTrue(ask.isFinishing());
		// Collects this member's stored inquiries as type:content; the video request is stored
		// with type 1 and the inquiry with type 2, in that order.
		StringBuilder stored = new StringBuilder();
		for (Object o : (List<?>) serverState("inquiries"))
			if (token().equals(((JsonObject) o).get("member_no").getAsString()))
				stored.append(((JsonObject) o).get("type").getAsString()).append(':').append(((JsonObject) o).get("cont").getAsString()).append(',');
		assertEquals("1:가수 곡명,2:문의 내용,", stored.toString());
	}

	/** J35: notices and FAQ listed newest first, a row opens its content; the new-notice badge goes once the notices were read. */
	@Test
	public void noticesListedReadAndBadgeCleared() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		// The new-notice badge shows before the notices are read.
		assertEquals(View.VISIBLE, more.findViewById(R.id.txtNoticeNew).getVisibility());
		AtvMoreNotice notice = open(more, R.id.baseNotice, AtvMoreNotice.class).get();
		waitFor(() -> notice._list.getCountAll() == 3);
		assertEquals("3,2,1,", nos(notice._list));
		// Opening the notices stores the highest number, 3, under SPU_K_LASTEST_NOTICE_NO in
		// "spu.pn.sys"; after the tab resumes the badge is gone.
		assertEquals(3, more.getSharedPreferences("spu.pn.sys", 0).getInt("SPU_K_LASTEST_NOTICE_NO", 0));
		tapRow(notice._list, 0);
		// Tapping a row shows its title and body in one dialog.
		assertNotNull(dialog("서버 점검 안내\n\n안정적인 서비스를 위해 새벽 2시부터 4시까지 서버 점검이 진행됩니다."));
		moreScreen.pause().resume();
		assertEquals(View.GONE, more.findViewById(R.id.txtNoticeNew).getVisibility());

		AtvMoreNotice faq = open(more, R.id.baseFaq, AtvMoreNotice.class).get();
		assertEquals("자주 묻는 질문", text(faq, R.id.txtTopTitle));
		waitFor(() -> faq._list.getCountAll() == 2);
		assertEquals("포인트는 어디에 쓰나요?", rowText(faq._list, 0, R.id.txtTitle));
	}

	/** J41: the proof shot picked is registered; its tickets and points show on the More tab and in the point history. */
	@Test
	public void promoProofRegisteredAndRewarded() throws Exception {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		Activity promo = open(more, R.id.basePromo, AtvMorePromo.class).get();
		pickPhoto(promo, R.id.btnPromo, image("promo.jpg", 400, 400, "jpg"));
		click("확인", "인증샷이 등록 되었습니다.\n투표권 10장, 포인트 100P가 지급되었습니다.");
		assertTrue(promo.isFinishing());
		moreScreen.pause().resume();
		// Worked: 5 + 10 tickets gives 15장, 100 + 100 points gives 200.0P.
		waitFor(() -> text(more, R.id.txtMyVote).equals("15장") && text(more, R.id.txtMyPoint).equals("200.0P"));
		GListView points = open(more, R.id.basePointHistory, AtvMorePoint.class).get().findViewById(R.id.list);
		waitFor(() -> points.getCountAll() == 1);
		assertEquals("홍보 보상", rowText(points, 0, R.id.txtGubun));
	}

	/** J31 entry, J32, J36–J38, J41–J43, J46: the other rows open their screens. */
	@Test
	public void otherRowsOpenTheirScreens() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		// Favorite artist 3 is set and awaited locally so the star room can be checked to open for
		// artist 3.
		post("member.update_favorite_artist", "artist_no", "3");
		moreScreen.pause().resume();
		waitFor(() -> SPUtil.getInstance().getUserInfo(more).optInt("artist_no") == 3);

		assertEquals("마이트롯 블로그", text(open(more, R.id.baseBlog, AtvWeb.class).get(), R.id.txtTopTitle));
		assertEquals("이용 약관", text(open(more, R.id.baseAgree, AtvWeb.class).get(), R.id.txtTopTitle));
		assertEquals("즐겨찾기", text(open(more, R.id.baseFavorite, AtvLike.class).get(), R.id.txtTopTitle));
		assertEquals("레벨 안내", text(open(more, R.id.baseLevel, AtvMoreLevel.class).get(), R.id.txtTopTitle));
		assertEquals("홍보 인증", text(open(more, R.id.basePromo, AtvMorePromo.class).get(), R.id.txtTopTitle));
		assertEquals("알림 설정", text(open(more, R.id.baseSettingAlram, AtvMoreAlramSet.class).get(), R.id.txtTopTitle));
		Activity room = open(more, R.id.baseStarRoom, AtvStarRoomMain.class).get();
		assertEquals(3, room.getIntent().getIntExtra("EXTRAS_ARTIST_NO", -1));

		more.findViewById(R.id.baseVersion).performClick();
		// The version row opens the store page of this app's own package.
		assertEquals("market://details?id=" + more.getPackageName(), shadowOf(more).getNextStartedActivity().getDataString());
		more.findViewById(R.id.baseMoreApp).performClick();
		assertTrue(shadowOf(more).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/"));
		// Opening the more-apps link is logged once, and the blog opened above counts once toward
		// the READ_BLOG mission.
		waitFor(() -> clicks("MORE_APP") == 1);
		waitFor(() -> missionStat("READ_BLOG") == 1);
	}

	// ---------------------------------------------------------------------------------------------

	/** Clicks a row of the More tab and starts the screen it opens. */
	private static <T extends Activity> ActivityController<T> open(AtvMore more, int row, Class<T> cls) {
		// Asserts the started screen is of the expected class, then builds it from that intent
		// through setup.
		more.findViewById(row).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** How many clicks of this log code the server holds for the member. */
	private static int clicks(String code) {
		// The server's count of this member's clicks comes back as data.cnt.
		return post("logClick.my_action_info", "action_code", code).getAsJsonObject("data").get("cnt").getAsInt();
	}

	/**
	 * member_no of each row, each followed by a comma and the whole led by one, so a number can be
	 * searched as ",no,".
	 */
	private static String rows(GListView list) {
		StringBuilder sb = new StringBuilder(",");
		for (int i = 0; i < list.getCountAll(); i++)
			sb.append(list.getItem(i).optString("member_no")).append(',');
		return sb.toString();
	}

	/** The newest showing list dialog, once one shows. */
	private static AlertDialog listDialog() {
		// A one-element array lets the lambda hand back the dialog it finds.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Searches from the newest shown dialog; only an AlertDialog that is showing and has a
			// list view counts, so message dialogs are skipped.
			for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--)
				if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing() && ((AlertDialog) shown.get(i)).getListView() != null)
					found[0] = (AlertDialog) shown.get(i);
			return found[0] != null;
		});
		return found[0];
	}
}
