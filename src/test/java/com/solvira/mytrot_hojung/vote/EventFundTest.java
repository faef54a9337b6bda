package com.solvira.mytrot_hojung.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvIntro;
import com.solvira.mytrot_hojung.atv.etc.AtvEventFundDetail;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.frg.vote.FrgEventFund;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13: the 이벤트펀딩 tab: hearts for a running fund, the participants of an ended one. */
public class EventFundTest extends AppTestBase {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final APIInterface api = APIClient.getClient().create(APIInterface.class);
	private AtvVote home;
	private FrgEventFund fund;

	@Before
	public void fundTabOfNewMember() {
		AtvIntro intro = start(AtvIntro.class, new Intent());
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		shadowOf(intro).getNextStartedActivity();
		home = start(AtvVote.class, new Intent());
		home._slideTab.mTabs.get(5)._btnTab.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		fund = (FrgEventFund) home._adapter.mFragments.get(5);
		waitFor(() -> fund._list != null && fund._list.getCountAll() == 2);
	}

	/** J13: hearts given to a running fund leave the member's balance and show in the fund's total and participants. */
	@Test
	public void giveHeartsToRunningFund() throws Exception {
		JSONObject row = fund._list.getItem(0);
		int no = JsonUtil.getInteger(row, "no"), cur = JsonUtil.getInteger(row, "heart_cur");
		assertEquals("S", JsonUtil.getString(row, "state"));
		tapRow(0);
		typeInPopup("3");
		clickInDialog("하트 보내기");
		waitFor(() -> "하트 3개로 펀딩에 참여하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> fund._list.getCountAll() == 2 && JsonUtil.getInteger(fund._list.getItem(0), "heart_cur") == cur + 3);
		assertEquals("현재 하트 " + (cur + 3) + "개", text(0, R.id.txtCurrent));
		assertEquals(2.0, JsonUtil.getDouble(SPUtil.getInstance().getUserInfo(ctx), "heart"), 0.001);

		JsonObject detail = api.eventFund_get(token(), no).execute().body().getAsJsonObject("data");
		assertEquals(2.0, api.member_get_by_no(token()).execute().body().getAsJsonObject("data").get("heart").getAsDouble(), 0.001);
		boolean joined = false;
		for(JsonElement p : detail.getAsJsonArray("participant_list"))
			joined |= token().equals(p.getAsJsonObject().get("member_no").getAsString()) && p.getAsJsonObject().get("heart").getAsInt() == 3;
		assertTrue(joined);
	}

	/** An empty count is stopped on the phone; more hearts than held is refused by the server; the popup stays open for both. */
	@Test
	public void heartsRefused() throws Exception {
		tapRow(0);
		Dialog popup = ShadowDialog.getLatestDialog();
		clickInDialog("하트 보내기");
		assertEquals("보낼 하트 개수를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		typeInPopup("6");
		clickInDialog("하트 보내기");
		waitFor(() -> dialogWith("하트가 부족합니다. (보유 5개)") != null);
		assertTrue(popup.isShowing());
		assertEquals(5.0, api.member_get_by_no(token()).execute().body().getAsJsonObject("data").get("heart").getAsDouble(), 0.001);
	}

	/** J13: the 종료 tab lists ended funds; one opens its detail with the participants, most hearts first. */
	@Test
	public void endedFundParticipants() {
		JSONObject running = fund._list.getItem(0);
		fund._txtSeqDone.performClick();
		waitFor(() -> fund._list.getCountAll() == 2 && fund._list.getItem(0) != running);
		JSONObject ended = fund._list.getItem(1);
		assertEquals("E", JsonUtil.getString(ended, "state"));
		tapRow(1);
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(AtvEventFundDetail.class.getName(), it.getComponent().getClassName());
		assertEquals(JsonUtil.getInteger(ended, "no"), it.getIntExtra("EXTRAS_NO", -1));

		AtvEventFundDetail detail = start(AtvEventFundDetail.class, it);
		waitFor(() -> detail._list.getCountAll() == 3);
		assertEquals(JsonUtil.getString(ended, "subject"), detail._txtTopTitle.getText().toString());
		assertEquals("총 3명의 팬분들이 참여해주셨습니다.", detail._txtDesc.getText().toString());
		String[] hearts = {"130 하트", "50 하트", "30 하트"};
		for(int i = 0; i < 3; i++) {
			View row = detail._list.getAdapter().getView(i, null, detail._list);
			assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.txtRank)).getText().toString());
			assertEquals(hearts[i], ((TextView) row.findViewById(R.id.txtPoint)).getText().toString());
		}
		assertEquals(View.VISIBLE, detail._btnYoutube.getVisibility());
	}

	private void tapRow(int i) {
		fund._list.getAdapter().getView(i, null, fund._list).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String text(int i, int id) {
		return ((TextView) fund._list.getAdapter().getView(i, null, fund._list).findViewById(id)).getText().toString();
	}

	private static void typeInPopup(String text) {
		findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
	}

	private static EditText findEdit(View v) {
		if(v instanceof EditText) return (EditText) v;
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if(e != null) return e;
			}
		return null;
	}

	private String token() {
		return SPUtil.getInstance().getUserNoEnc(ctx);
	}
}
