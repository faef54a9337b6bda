package com.solvira.mytrot_hojung.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvIntro;
import com.solvira.mytrot_hojung.atv.more.AtvMore;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** J19–J23, J47: the More tab's profile, nickname, phone, referral code, favourite artist, withdrawal. */
public class MoreProfileTest extends AppTestBase {
	private static final String PHONE_PROMPT = "핸드폰 번호를 인증 하시겠습니까?\n\n인증을 해두시면 나중에 재설치 시 핸드폰 번호로 기존 정보를 불러올 수 있습니다.";

	private static final String WITHDRAW_ASK = "마이트롯을 사용하시면서 불편하셨던 내용은 문의하기를 통해 글을 남겨주세요.\n불편해소를 위해 운영팀이 최대한 지원하겠습니다.\n\n탈퇴하시겠습니까?";

	private ActivityController<AtvMore> screen;

	/** J19: counters, level and balances from member_get_by_no, again on every resume. */
	@Test
	public void profileShowsServerMemberOnEveryResume() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		assertEquals(JsonUtil.getString(user(), "nick"), text(more, R.id.txtNick));
		assertEquals("미인증 상태입니다.", text(more, R.id.txtPhone));
		assertEquals("Lv.1", text(more, R.id.txtLevel));
		assertEquals("5장", text(more, R.id.txtMyVote));
		assertEquals("100.0P", text(more, R.id.txtMyPoint));
		assertEquals("최애 가수를 선택해주세요.", text(more, R.id.txtArtist));
		assertEquals(View.VISIBLE, more.findViewById(R.id.basePromo).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.baseInputRcmd).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.baseNaver).getVisibility());

		post("vote.put_ticket_ad", "ticket_cnt", "4", "descrp", "");
		screen.pause().resume();
		waitFor(() -> text(more, R.id.txtMyVote).equals("9장"));
	}

	/** J20: the new nickname is stored by the server and shown. */
	@Test
	public void nicknameChangeIsStoredByServer() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		more.findViewById(R.id.btnChangeNick).performClick();
		type("닉네임 변경", "새별님");
		click("확인", "닉네임 변경");
		waitFor(() -> text(more, R.id.txtNick).equals("새별님"));
		assertEquals("새별님", member().get("nick").getAsString());
	}

	/** J21: the first visit's prompt leads to phone auth; the server stores the number. */
	@Test
	public void phoneAuthFromPromptIsStoredByServer() {
		AtvMore more = openMore();
		authPhone("010-1234-5678");
		waitFor(() -> text(more, R.id.txtPhone).equals("010-1234-5678"));
		assertEquals("010-1234-5678", member().get("phone").getAsString());
	}

	/** J22: another member's code is stored once; both get the points the share text promises. */
	@Test
	public void referralCodeIsStoredAndRewarded() {
		AtvMore more = openMore();
		authPhone("010-2222-3333");
		double ownerPoint = member("1001").get("point").getAsDouble();
		more.findViewById(R.id.baseInputRcmd).performClick();
		type("추천인 코드 입력", "MT1001");
		click("확인", "추천인 코드 입력");
		waitFor(() -> text(more, R.id.txtMyPoint).equals("200.0P"));
		assertEquals("MT1001", JsonUtil.getString(user(), "put_rcmd_code"));
		assertEquals("MT1001", member().get("put_rcmd_code").getAsString());
		assertEquals(ownerPoint + 50, member("1001").get("point").getAsDouble(), 0.001);

		screen.pause().stop().destroy();
		AtvMore next = Robolectric.buildActivity(AtvMore.class, new Intent()).setup().get();
		assertEquals(View.GONE, next.findViewById(R.id.baseInputRcmd).getVisibility());
	}

	/** J23: pick a favourite artist, then reset it. */
	@Test
	public void favouriteArtistSetAndReset() {
		AtvMore more = openMore();
		authPhone("010-4444-5555");
		more.findViewById(R.id.btnArtist).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		String name = picker.getListView().getAdapter().getItem(0).toString();
		shadowOf(picker).clickOnItem(0);
		waitFor(() -> text(more, R.id.txtArtist).startsWith(name + ", 팬 : "));
		assertTrue(member().get("artist_no").getAsInt() > 0);
		assertEquals(name + " 별방 입장", text(more, R.id.txtStarRoom));

		more.findViewById(R.id.btnArtist).performClick();
		assertNotNull(dialog("최애 가수를 초기화 하시겠습니까?"));
		click("확인", "최애 가수를 초기화 하시겠습니까?");
		waitFor(() -> text(more, R.id.txtArtist).equals("최애 가수를 선택해주세요."));
		assertEquals(0, member().get("artist_no").getAsInt());
	}

	/** Rules without a phone or favourite artist: each row says what is missing and opens nothing. */
	@Test
	public void rowsNeedPhoneAndFavouriteArtist() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		more.findViewById(R.id.btnArtist).performClick();
		click("확인", "핸드폰 인증 혹은 네이버/카카오톡 연결 후에 이용해주세요.");
		more.findViewById(R.id.baseInputRcmd).performClick();
		click("확인", "핸드폰 인증 혹은 SNS 계정 연결 후에 이용 하실 수 있습니다.");
		more.findViewById(R.id.baseStarRoom).performClick();
		click("확인", "최애 가수를 설정해주세요.");
		more.findViewById(R.id.basePuzzle).performClick();
		click("확인", "최애 가수를 먼저 선택해주세요.");
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	/** Referral code rules: unknown code, own code, empty input, already entered. */
	@Test
	public void referralCodeRules() {
		AtvMore more = openMore();
		authPhone("010-6666-7777");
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
		type("추천인 코드 입력", "  ");
		click("확인", "추천인 코드 입력");
		assertEquals("추천인 코드를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		assertNotNull(dialog("추천인 코드 입력"));
		type("추천인 코드 입력", "MT1002");
		click("확인", "추천인 코드 입력");
		waitFor(() -> "MT1002".equals(JsonUtil.getString(user(), "put_rcmd_code")));
		assertEquals(100 + 100, member().get("point").getAsDouble(), 0.001);

		more.findViewById(R.id.baseInputRcmd).performClick();
		click("확인", "추천인 코드를 이미 등록 하셨습니다.");
		JsonObject again = post("member.put_rcmd_code", "rcmd_code", "MT1003");
		assertEquals("추천인 코드를 이미 등록 하셨습니다.", again.get("message").getAsString());
		assertEquals("MT1002", member().get("put_rcmd_code").getAsString());
	}

	/** J47: two confirmations, member_out, stored data wiped, the screen closes. */
	@Test
	public void withdrawalDeletesMemberAndWipesData() {
		AtvMore more = openMore();
		click("취소", PHONE_PROMPT);
		String token = SPUtil.getInstance().getUserNoEnc(more);
		more.findViewById(R.id.txtWidraw).performClick();
		click("확인", WITHDRAW_ASK);
		click("탈퇴하기");
		waitFor(more::isFinishing);
		assertEquals("", SPUtil.getInstance().getUserNoEnc(more));
		assertEquals(0, more.getSharedPreferences("spu.pn.sys", 0).getAll().size());
		assertEquals(100, postAs(token, "vote.my_vote_ticket_info").get("code").getAsInt());
	}

	// ---------------------------------------------------------------------------------------------

	/** A new member as a user gets one: start → home (which stores the app config) → menu 4. */
	private AtvMore openMore() {
		AtvIntro intro = start(AtvIntro.class, new Intent());
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		AtvVote home = start(AtvVote.class, shadowOf(intro).getNextStartedActivity());
		runFor(1100);
		waitFor(() -> !SPUtil.getInstance().readString(home, "spu.pn.sys", "SPU_K_RCMD_CODE", "").isEmpty());
		home.findViewById(R.id.btnMenu4).performClick();
		screen = Robolectric.buildActivity(AtvMore.class, shadowOf(home).getNextStartedActivity()).setup();
		waitFor(() -> dialog(PHONE_PROMPT) != null);
		return screen.get();
	}

	/** The first visit's prompt → phone auth popup → the number typed. */
	private void authPhone(String phone) {
		click("확인", PHONE_PROMPT);
		type("핸드폰 번호 인증", phone);
		click("확인", "핸드폰 번호 인증");
		waitFor(() -> phone.equals(JsonUtil.getString(user(), "phone")));
	}

	/** The showing dialog (newest first) with a view that shows this text, or null. */
	private static Dialog dialog(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null)
				return shown.get(i);
		return null;
	}

	/** Clicks the view showing this text in the newest dialog that shows it. */
	private static void click(String text) {
		click(text, text);
	}

	/** Clicks the button in the newest dialog that shows the message. */
	private static void click(String button, String message) {
		waitFor(() -> dialog(message) != null && find(dialog(message).getWindow().getDecorView(), button) != null);
		find(dialog(message).getWindow().getDecorView(), button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the input of the popup titled so. */
	private static void type(String title, String value) {
		waitFor(() -> dialog(title) != null);
		editText(dialog(title).getWindow().getDecorView()).setText(value);
	}

	private static EditText editText(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editText(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	private static JSONObject user() {
		return SPUtil.getInstance().getUserInfo(RuntimeEnvironment.getApplication());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The member as the server holds it now. */
	private static JsonObject member() {
		return member(SPUtil.getInstance().getUserNoEnc(RuntimeEnvironment.getApplication()));
	}

	private static JsonObject member(String token) {
		return postAs(token, "member.get_by_no").getAsJsonObject("data");
	}

	private static JsonObject post(String ssid, String... kv) {
		return postAs(SPUtil.getInstance().getUserNoEnc(RuntimeEnvironment.getApplication()), ssid, kv);
	}

	/** One call to the stand-in server as the app makes it (form POST, token "toke"). */
	private static JsonObject postAs(String token, String ssid, String... kv) {
		try {
			StringBuilder body = new StringBuilder("toke=" + token);
			for (int i = 0; i < kv.length; i += 2)
				body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + ssid).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
