/*
 * Checks the More tab's profile rows against the server's member and against the member info
 * stored on the device. Each test opens the screen with openMore, and a first visit asks for phone
 * authentication, which the test either cancels or accepts through authPhone. Rows that need a
 * phone or a favourite artist are tested in both states. The helpers click, type and user find
 * dialogs by their exact text or title and read the stored member, so a changed message breaks the
 * lookups.
 */
package com.solvira.mytrot_hojung.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.more.AtvMore;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19–J23, J47: the More tab's profile, nickname, phone, referral code, favourite artist, withdrawal. */
public class MoreProfileTest extends AppTestBase {
	/**
	 * The first withdrawal confirmation; it must match the dialog text exactly, since dialogs are
	 * found by their text.
	 */
	private static final String WITHDRAW_ASK = "마이트롯을 사용하시면서 불편하셨던 내용은 문의하기를 통해 글을 남겨주세요.\n불편해소를 위해 운영팀이 최대한 지원하겠습니다.\n\n탈퇴하시겠습니까?";

	/** J19: counters, level and balances from member_get_by_no, again on every resume. */
	@Test
	public void profileShowsServerMemberOnEveryResume() {
		AtvMore more = openMore();
		// Cancelling the prompt leaves the member without a phone, which the phone row reports.
		click("취소", PHONE_PROMPT);
		assertEquals(JsonUtil.getString(user(), "nick"), text(more, R.id.txtNick));
		assertEquals("미인증 상태입니다.", text(more, R.id.txtPhone));
		assertEquals("Lv.1", text(more, R.id.txtLevel));
		// A new member starts with 5 tickets and 100.0 points.
		assertEquals("5장", text(more, R.id.txtMyVote));
		assertEquals("100.0P", text(more, R.id.txtMyPoint));
		assertEquals("최애 가수를 선택해주세요.", text(more, R.id.txtArtist));
		assertEquals(View.VISIBLE, more.findViewById(R.id.basePromo).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.baseInputRcmd).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.baseNaver).getVisibility());

		post("vote.put_ticket_ad", "ticket_cnt", "4", "descrp", "");
		// The 4 tickets are added on the server only; the resume fetches the member again, so 5 +
		// 4 shows "9장".
		moreScreen.pause().resume();
		waitFor(() -> text(more, R.id.txtMyVote).equals("9장"));
	}

	/** J20: the new nickname is stored by the server and shown. */
	@Test
	public void nicknameChangeIsStoredByServer() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		more.findViewById(R.id.btnChangeNick).performClick();
		// type waits for the popup with this title before writing into its input.
		type("닉네임 변경", "새별님");
		click("확인", "닉네임 변경");
		waitFor(() -> text(more, R.id.txtNick).equals("새별님"));
		// The nickname is checked on the server as well as on screen.
		assertEquals("새별님", serverMember().get("nick").getAsString());
	}

	/** J21: the first visit's prompt leads to phone auth; the server stores the number. */
	@Test
	public void phoneAuthFromPromptIsStoredByServer() {
		AtvMore more = openMore();
		authPhone("010-1234-5678");
		waitFor(() -> text(more, R.id.txtPhone).equals("010-1234-5678"));
		assertEquals("010-1234-5678", serverMember().get("phone").getAsString());
	}

	/** J22: another member's code is stored once; both get the points the share text promises. */
	@Test
	public void referralCodeIsStoredAndRewarded() {
		AtvMore more = openMore();
		authPhone("010-2222-3333");
		// "MT1001" is member 1001's code; that member's points are read first to measure its
		// reward.
		double ownerPoint = serverMember("1001").get("point").getAsDouble();
		more.findViewById(R.id.baseInputRcmd).performClick();
		type("추천인 코드 입력", "MT1001");
		click("확인", "추천인 코드 입력");
		// The entering member goes from 100 to 200 points, and the owner gains 50.
		waitFor(() -> text(more, R.id.txtMyPoint).equals("200.0P"));
		assertEquals("MT1001", JsonUtil.getString(user(), "put_rcmd_code"));
		assertEquals("MT1001", serverMember().get("put_rcmd_code").getAsString());
		assertEquals(ownerPoint + 50, serverMember("1001").get("point").getAsDouble(), 0.001);

		moreScreen.pause().stop().destroy();
		AtvMore next = Robolectric.buildActivity(AtvMore.class, new Intent()).setup().get();
		// A new More screen hides the code row once a code has been stored.
		assertEquals(View.GONE, next.findViewById(R.id.baseInputRcmd).getVisibility());
	}

	/** J23: pick a favourite artist, then reset it. */
	@Test
	public void favouriteArtistSetAndReset() {
		AtvMore more = openMore();
		authPhone("010-4444-5555");
		more.findViewById(R.id.btnArtist).performClick();
		// The picker opens after the artist list arrives, so the test waits for an AlertDialog
		// that has a list.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		String name = picker.getListView().getAdapter().getItem(0).toString();
		shadowOf(picker).clickOnItem(0);
		// The artist row shows the picked name followed by its fan count.
		waitFor(() -> text(more, R.id.txtArtist).startsWith(name + ", 팬 : "));
		assertTrue(serverMember().get("artist_no").getAsInt() > 0);
		assertEquals(name + " 별방 입장", text(more, R.id.txtStarRoom));

		// With an artist already set, the same button asks to reset it instead of opening the
		// picker.
		more.findViewById(R.id.btnArtist).performClick();
		assertNotNull(dialog("최애 가수를 초기화 하시겠습니까?"));
		click("확인", "최애 가수를 초기화 하시겠습니까?");
		waitFor(() -> text(more, R.id.txtArtist).equals("최애 가수를 선택해주세요."));
		// After the reset, the server holds artist_no 0.
		assertEquals(0, serverMember().get("artist_no").getAsInt());
	}

	/** Rules without a phone or favourite artist: each row says what is missing and opens nothing. */
	@Test
	public void rowsNeedPhoneAndFavouriteArtist() {
		AtvMore more = openMore();
		// Cancelling leaves no phone and no artist, so each row below answers with its own dialog.
		click("취소", PHONE_PROMPT);
		more.findViewById(R.id.btnArtist).performClick();
		click("확인", "핸드폰 인증 혹은 네이버/카카오톡 연결 후에 이용해주세요.");
		more.findViewById(R.id.baseInputRcmd).performClick();
		click("확인", "핸드폰 인증 혹은 SNS 계정 연결 후에 이용 하실 수 있습니다.");
		more.findViewById(R.id.baseStarRoom).performClick();
		click("확인", "최애 가수를 설정해주세요.");
		more.findViewById(R.id.basePuzzle).performClick();
		click("확인", "최애 가수를 먼저 선택해주세요.");
		// None of the four rows started a screen.
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	/** Referral code rules: unknown code, own code, empty input, already entered. */
	@Test
	public void referralCodeRules() {
		AtvMore more = openMore();
		authPhone("010-6666-7777");
		// The member's own code is read from the stored settings, to try entering it.
		String own = SPUtil.getInstance().readString(more, "spu.pn.sys", "SPU_K_RCMD_CODE", "");

		more.findViewById(R.id.baseInputRcmd).performClick();
		type("추천인 코드 입력", "NOPE999");
		click("확인", "추천인 코드 입력");
		click("확인", "없는 추천인 코드입니다.");

		more.findViewById(R.id.baseInputRcmd).performClick();
		type("추천인 코드 입력", own);
		click("확인", "추천인 코드 입력");
		click("확인", "본인의 추천인 코드는 입력할 수 없습니다.");

		more.findViewById(R.id.baseInputRcmd).performClick();
		// Blank input counts as empty: a toast appears and the popup stays open, so the next code
		// is typed into the same popup.
		type("추천인 코드 입력", "  ");
		click("확인", "추천인 코드 입력");
		assertEquals("추천인 코드를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		assertNotNull(dialog("추천인 코드 입력"));
		type("추천인 코드 입력", "MT1002");
		click("확인", "추천인 코드 입력");
		waitFor(() -> "MT1002".equals(JsonUtil.getString(user(), "put_rcmd_code")));
		// The 100 starting points plus the 100 for entering a code.
		assertEquals(100 + 100, serverMember().get("point").getAsDouble(), 0.001);

		more.findViewById(R.id.baseInputRcmd).performClick();
		click("확인", "추천인 코드를 이미 등록 하셨습니다.");
		// The server also refuses a second code sent directly, and it keeps the first.
		JsonObject again = post("member.put_rcmd_code", "rcmd_code", "MT1003");
		assertEquals("추천인 코드를 이미 등록 하셨습니다.", again.get("message").getAsString());
		assertEquals("MT1002", serverMember().get("put_rcmd_code").getAsString());
	}

	/** J47: two confirmations, member_out, stored data wiped, the screen closes. */
	@Test
	public void withdrawalDeletesMemberAndWipesData() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		// The member number is kept before withdrawal because withdrawal wipes it from the device.
		String token = SPUtil.getInstance().getUserNoEnc(more);
		more.findViewById(R.id.txtWidraw).performClick();
		click("확인", WITHDRAW_ASK);
		// The second confirmation.
		click("탈퇴하기");
		waitFor(more::isFinishing);
		assertEquals("", SPUtil.getInstance().getUserNoEnc(more));
		// The settings file is left with no entries.
		assertEquals(0, more.getSharedPreferences("spu.pn.sys", 0).getAll().size());
		// The old member number now gets code 100 from the server.
		assertEquals(100, postAs(token, "vote.my_vote_ticket_info").get("code").getAsInt());
	}

	// ---------------------------------------------------------------------------------------------

	/** The first visit's prompt → phone auth popup → the number typed. */
	private void authPhone(String phone) {
		click("확인", PHONE_PROMPT);
		type("핸드폰 번호 인증", phone);
		click("확인", "핸드폰 번호 인증");
		// Returns only after the stored member info has the number, so the next steps see an
		// authenticated member.
		waitFor(() -> phone.equals(JsonUtil.getString(user(), "phone")));
	}

	/** Clicks the view showing this text in the newest dialog that shows it. */
	private static void click(String text) {
		// Uses the same text both to find the dialog and to find the view to click.
		click(text, text);
	}

	/** Types into the input of the popup titled so. */
	private static void type(String title, String value) {
		waitFor(() -> dialog(title) != null);
		// The popup's first input field found in its window receives the value.
		editText(dialog(title).getWindow().getDecorView()).setText(value);
	}

	private static JSONObject user() {
		// The member info stored on the device by SPUtil, read through the application context.
		return SPUtil.getInstance().getUserInfo(RuntimeEnvironment.getApplication());
	}
}
