package com.solvira.mytrot_hojung.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.more.AtvMoreCharge;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.frg.vote.FrgDonate;
import com.solvira.mytrot_hojung.frg.vote.FrgVote;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4, J5 (FrgVote) and J9 (FrgDonate): giving tickets and points to an artist from the home tabs. */
public class VoteTest extends AppTestBase {
	private AtvVote home;
	private FrgVote vote;

	@Before
	public void homeOfNewMember() {
		newMember();
		home = start(AtvVote.class, new Intent());
		vote = (FrgVote) home._adapter.mFragments.get(0);
		waitFor(() -> vote._list.getCountAll() == 6 && vote._txtTicket.getText().toString().startsWith("투표권 : 5장"));
	}

	/** J4: five tickets → the count popup; 2 votes → "투표 완료", the row, header, stored and server counts move. */
	@Test
	public void voteSeveralTickets() throws Exception {
		JSONObject artist = vote._list.getItem(0);
		int total = JsonUtil.getInteger(artist, "vote_cnt_month");
		tapRow(vote._list, 0);
		typeInDialog("2");
		clickInDialog("투표하기");
		waitVoted(0, 2);

		View row = vote._list.getAdapter().getView(0, null, vote._list);
		assertEquals("2", ((TextView) row.findViewById(R.id.txtMyCount)).getText().toString());
		assertEquals(String.valueOf(total + 2), ((TextView) row.findViewById(R.id.txtVoteCount)).getText().toString());
		assertTrue(vote._txtTicket.getText().toString().startsWith("투표권 : 3장"));
		assertEquals(3, JsonUtil.getInteger(SPUtil.getInstance().getUserInfo(ctx), "vote_cnt"));
		JsonObject m = serverMember();
		assertEquals(3, m.get("vote_cnt").getAsInt());
		assertEquals(2, m.get("voted_cnt").getAsInt());

		// The ad box hands the charge screen the server's ad amounts.
		vote._baseAd.performClick();
		Intent charge = shadowOf(home).getNextStartedActivity();
		assertEquals(AtvMoreCharge.class.getName(), charge.getComponent().getClassName());
		assertEquals(1, charge.getIntExtra("EXTRAS_AD_TICKET", -1));
		assertEquals(10.5, charge.getDoubleExtra("EXTRAS_AD_POINT", -1), 0.001);
		assertEquals("광고 시청이 '더보기 > 무료충전소'으로 이동했습니다.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Rules of the tickets: the last ticket goes through a yes/no confirm; none left with no wait
	 * → the free allotment; none left while the wait runs → no allotment, and a vote is refused
	 * with the server's message. An empty count keeps the popup open.
	 */
	@Test
	public void ticketsRunOut() throws Exception {
		voteWithPop(0, "4");
		assertTrue(vote._txtTicket.getText().toString().startsWith("투표권 : 1장"));

		tapRow(vote._list, 1);
		assertNotNull(dialog(JsonUtil.getString(vote._list.getItem(1), "name") + " 님에게 투표하시겠습니까?"));
		clickInDialog("확인");
		waitVoted(1, 1);
		// None left and no wait: vote_put_ticket_init grants 5, and the header shows them.
		waitFor(() -> vote._txtTicket.getText().toString().startsWith("투표권 : 5장"));
		assertEquals(5, serverMember().get("vote_cnt").getAsInt());

		tapRow(vote._list, 0);
		typeInDialog("");
		clickInDialog("투표하기");
		assertEquals("투표할 개수를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		typeInDialog("5");
		clickInDialog("투표하기");
		waitVoted(0, 5);
		waitFor(() -> vote._txtTicket.getText().toString().startsWith("투표권 : 0장"));
		JsonObject m = serverMember();
		assertEquals(0, m.get("vote_cnt").getAsInt());
		assertTrue(m.get("vote_dttm_remain").getAsString().compareTo("00:00:00") > 0);

		tapRow(vote._list, 0);
		clickInDialog("확인");
		waitFor(() -> dialog("투표권이 부족합니다. (보유 0장)") != null);
		assertEquals(10, serverMember().get("voted_cnt").getAsInt());
	}

	/** J5: period and gender pickers reload the ranking in that order; the favourite toggle pins the favourite on top. */
	@Test
	public void rankingByPeriodGenderAndFavourite() throws Exception {
		JSONObject before = vote._list.getItem(0);
		vote._txtSeq.performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> vote._list.getCountAll() == 6 && vote._list.getItem(0) != before);
		assertEquals("주간", vote._txtSeq.getText().toString());
		assertEquals("vote_cnt_week", SPUtil.getInstance().readString(ctx, "spu.pn.sys", "SPU_K_RANK_SEQ", ""));
		assertSortedBy("vote_cnt_week");

		vote._txtGender.performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> vote._list.getCountAll() == 3);
		assertEquals("여자", vote._txtGender.getText().toString());
		for(int i = 0; i < 3; i++) assertEquals("F", JsonUtil.getString(vote._list.getItem(i), "gender"));
		assertSortedBy("vote_cnt_week");

		// No favourite yet: only the message.
		vote._btnCheckFavorite.performClick();
		assertNotNull(dialog("더보기 화면에서 최애 가수를 설정해주세요."));

		int lastNo = JsonUtil.getInteger(vote._list.getItem(2), "no");
		JsonObject m = api().member_update_favorite_artist(token(), lastNo).execute().body();
		SPUtil.getInstance().setUserInfo(ctx, new JSONObject(m.getAsJsonObject("data").toString()));
		vote._btnCheckFavorite.performClick();
		vote._btnCheckFavorite.performClick();
		waitFor(() -> vote._list.getCountAll() == 4);
		assertEquals(lastNo, JsonUtil.getInteger(vote._list.getItem(0), "no"));
		assertEquals(lastNo, JsonUtil.getInteger(vote._list.getItem(3), "no"));
		assertEquals("3. ", ((TextView) vote._list.getAdapter().getView(0, null, vote._list).findViewById(R.id.txtArtist)).getText().toString().substring(0, 3));
	}

	/** J9: the 기부 tab gives points to the artist tapped; the server, the stored member and the header show the new balance. */
	@Test
	public void donatePoints() throws Exception {
		FrgDonate donate = (FrgDonate) home._adapter.mFragments.get(1);
		waitFor(() -> donate._list.getCountAll() == 6);
		assertEquals("내 포인트 : 100 P", donate._txtMyPoint.getText().toString());
		String name = JsonUtil.getString(donate._list.getItem(0), "name");

		tapRow(donate._list, 0);
		typeInDialog("30");
		pressPositive();
		waitFor(() -> dialog(name + " 님에게 30P를 기부하였습니다.") != null);
		waitFor(() -> donate._txtMyPoint.getText().toString().equals("내 포인트 : 70 P"));
		assertEquals(70.0, serverMember().get("point").getAsDouble(), 0.001);
		assertEquals(70.0, JsonUtil.getDouble(SPUtil.getInstance().getUserInfo(ctx), "point"), 0.001);
	}

	/** Donation errors: an empty amount is stopped on the phone; more than the balance is refused by the server. */
	@Test
	public void donateRefused() throws Exception {
		FrgDonate donate = (FrgDonate) home._adapter.mFragments.get(1);
		waitFor(() -> donate._list.getCountAll() == 6);
		tapRow(donate._list, 0);
		pressPositive();
		assertNotNull(dialog("기부할 포인트를 입력해주세요."));

		tapRow(donate._list, 0);
		typeInDialog("101");
		pressPositive();
		waitFor(() -> dialog("포인트가 부족합니다. (보유 100P)") != null);
		assertEquals(100.0, serverMember().get("point").getAsDouble(), 0.001);
	}

	private void voteWithPop(int row, String count) {
		tapRow(vote._list, row);
		typeInDialog(count);
		clickInDialog("투표하기");
		waitVoted(row, Integer.parseInt(count));
	}

	/** Waits for the "투표 완료" popup of this vote, and closes it. */
	private void waitVoted(int row, int n) {
		String msg = JsonUtil.getString(vote._list.getItem(row), "name") + " 님에게 투표권 " + n + "장이 투표 되었습니다.";
		waitFor(() -> dialog(msg) != null);
		assertNotNull(find(dialog(msg).getWindow().getDecorView(), "투표 완료"));
		dialog(msg).dismiss();
	}

	private void assertSortedBy(String key) {
		for(int i = 1; i < vote._list.getCountAll(); i++)
			assertTrue(JsonUtil.getInteger(vote._list.getItem(i - 1), key) >= JsonUtil.getInteger(vote._list.getItem(i), key));
		View row = vote._list.getAdapter().getView(0, null, vote._list);
		assertEquals(String.valueOf(JsonUtil.getInteger(vote._list.getItem(0), key)), ((TextView) row.findViewById(R.id.txtVoteCount)).getText().toString().replace(",", ""));
	}

	private static void pressPositive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
