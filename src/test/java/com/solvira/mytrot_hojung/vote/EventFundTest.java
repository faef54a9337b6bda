package com.solvira.mytrot_hojung.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.etc.AtvEventFundDetail;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.frg.vote.FrgEventFund;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13: the 이벤트펀딩 tab: hearts for a running fund, the participants of an ended one. */
public class EventFundTest extends AppTestBase {
	private AtvVote home;
	private FrgEventFund fund;

	@Before
	public void fundTabOfNewMember() {
		newMember();
		home = start(AtvVote.class, new Intent());
		fund = (FrgEventFund) openTab(home, 5);
		waitFor(() -> fund._list != null && fund._list.getCountAll() == 2 && noCallPending());
	}

	/** J13: hearts given to a running fund leave the member's balance and show in the fund's total and participants. */
	@Test
	public void giveHeartsToRunningFund() throws Exception {
		JSONObject row = fund._list.getItem(0);
		int no = JsonUtil.getInteger(row, "no"), cur = JsonUtil.getInteger(row, "heart_cur");
		assertEquals("S", JsonUtil.getString(row, "state"));
		tapRow(fund._list, 0);
		typeInDialog("3");
		clickInDialog("하트 보내기");
		waitFor(() -> "하트 3개로 펀딩에 참여하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> fund._list.getCountAll() == 2 && JsonUtil.getInteger(fund._list.getItem(0), "heart_cur") == cur + 3);
		assertEquals("현재 하트 " + (cur + 3) + "개", rowText(fund._list, 0, R.id.txtCurrent));
		assertEquals(2.0, JsonUtil.getDouble(SPUtil.getInstance().getUserInfo(ctx), "heart"), 0.001);

		JsonObject detail = api().eventFund_get(token(), no).execute().body().getAsJsonObject("data");
		assertEquals(2.0, serverMember().get("heart").getAsDouble(), 0.001);
		boolean joined = false;
		for(JsonElement p : detail.getAsJsonArray("participant_list"))
			joined |= token().equals(p.getAsJsonObject().get("member_no").getAsString()) && p.getAsJsonObject().get("heart").getAsInt() == 3;
		assertTrue(joined);
	}

	/** An empty count is stopped on the phone; more hearts than held is refused by the server; the popup stays open for both. */
	@Test
	public void heartsRefused() throws Exception {
		tapRow(fund._list, 0);
		Dialog popup = ShadowDialog.getLatestDialog();
		clickInDialog("하트 보내기");
		assertEquals("보낼 하트 개수를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		typeInDialog("6");
		clickInDialog("하트 보내기");
		waitFor(() -> dialog("하트가 부족합니다. (보유 5개)") != null);
		assertTrue(popup.isShowing());
		assertEquals(5.0, serverMember().get("heart").getAsDouble(), 0.001);
	}

	/** J13: the 종료 tab lists ended funds; one opens its detail with the participants, most hearts first. */
	@Test
	public void endedFundParticipants() {
		fund._txtSeqDone.performClick();
		waitFor(() -> fund._list.getCountAll() == 2 && "E".equals(JsonUtil.getString(fund._list.getItem(0), "state")));
		JSONObject ended = fund._list.getItem(1);
		assertEquals("E", JsonUtil.getString(ended, "state"));
		tapRow(fund._list, 1);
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

	/** A fund the server no longer has: its message, and no video button with nothing to open. */
	@Test
	public void goneFundShowsNoVideoButton() {
		AtvEventFundDetail detail = start(AtvEventFundDetail.class, new Intent().putExtra("EXTRAS_NO", 999));
		waitFor(() -> dialog("펀딩 정보가 없습니다.") != null);
		assertEquals(View.GONE, detail._btnYoutube.getVisibility());
	}
}
