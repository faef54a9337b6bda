package com.solvira.mytrot_hojung.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.event.AtvEventPP;
import com.solvira.mytrot_hojung.atv.more.AtvMore;
import com.solvira.mytrot_hojung.atv.more.AtvMoreCharge;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.atv.web.AtvWeb;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J24–J27: the free charge screen (More tab → "무료 충전소"): video ad, news reading, heart draw, prize draw. */
public class ChargeTest extends AppTestBase {

	@Before
	public void setUp() {
		// The ad layer and the read-article list live as long as the app's process: each test is a fresh start.
		AtvBase._adFullManager = null;
		AtvWeb._newspic_no_list.clear();
		// home first, as the app starts: it stores the server's settings and the ad reward rates
		start(AtvVote.class, newMember());
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("spu.pn.sys", 0).getFloat("SPU_K_AD_POINT_AMOUNT", 0) > 0);
		runFor(1000);
	}

	/** J24: the video ad plays, tickets and points are credited and shown, the click time is stored. */
	@Test
	public void videoAdCreditsTicketsAndPoints() throws Exception {
		AtvMoreCharge c = openCharge().get();
		JsonObject before = serverMember();
		assertEquals(i(before, "vote_cnt") + "장", c._txtMyVote.getText().toString());
		assertTrue(c._txtAdDesc02.getText().toString().contains("투표권 1장과 포인트 10.5P"));

		c._baseAd.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("투표권 1장, 포인트 10.5P가 적립되었습니다.", ShadowToast.getTextOfLatestToast());
		JsonObject after = serverMember();
		assertEquals(i(before, "vote_cnt") + 1, i(after, "vote_cnt"));
		assertEquals(d(before, "point") + 10.5, d(after, "point"), 0.001);
		assertEquals(i(before, "heart_per") + 10, i(after, "heart_per"));
		runFor(600);
		assertEquals(i(after, "vote_cnt") + "장", c._txtMyVote.getText().toString());
		assertEquals(d(after, "point") + "P", c._txtMyPoint.getText().toString());
		assertEquals(i(after, "vote_cnt"), JsonUtil.getInteger(SPUtil.getInstance().getUserInfo(c), "vote_cnt"));
		assertTrue(SPUtil.getInstance().getClickAdView(c) > 0);
	}

	/** Without the view limit a second ad may follow at once; with it, the cooldown refuses it. */
	@Test
	public void videoAdCooldownOnlyUnderViewLimit() throws Exception {
		AtvMoreCharge c = openCharge().get();
		int votes = i(serverMember(), "vote_cnt");
		watchAd(c);
		runFor(3500);
		watchAd(c);
		assertEquals(votes + 2, i(serverMember(), "vote_cnt"));

		SPUtil.getInstance().setAppConfig(c, new JSONObject("{\"AD_VIEW_LIMIT_YN\":\"Y\"}"));
		runFor(3500);
		c._baseAd.performClick();
		assertEquals("동영상 광고는 1분 이내 연속으로 시청할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		runFor(1000);
		assertEquals(votes + 2, i(serverMember(), "vote_cnt"));
	}

	/** J25: each listed article read to the end pays once; read rows hide; all read → the list reloads. */
	@Test
	public void newsReadingPaysOncePerArticleAndReloadsTheList() throws Exception {
		ActivityController<AtvMoreCharge> cc = openCharge();
		AtvMoreCharge c = cc.get();
		waitFor(() -> c._base_list.getChildCount() == 4);
		double point = d(serverMember(), "point");

		AtvWeb web = openArticle(c, 0);
		readToEnd(web);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("투표권 1장, 포인트 10.5P가 적립되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(point + 10.5, d(serverMember(), "point"), 0.001);
		assertEquals(point + 10.5, JsonUtil.getDouble(SPUtil.getInstance().getUserInfo(c), "point", 0), 0.001);
		assertEquals(View.GONE, c._base_list.getChildAt(0).getVisibility());

		// the same article again (its row reopened from history) pays nothing
		AtvWeb again = start(AtvWeb.class, web.getIntent());
		readToEnd(again);
		runFor(1000);
		assertEquals(point + 10.5, d(serverMember(), "point"), 0.001);

		for(int k = 1; k < 4; k++) {
			ShadowToast.reset();
			readToEnd(openArticle(c, k));
			waitFor(() -> ShadowToast.getLatestToast() != null);
		}
		assertEquals(point + 4 * 10.5, d(serverMember(), "point"), 0.001);
		cc.pause().resume();
		waitFor(() -> c._base_list.getChildCount() == 2);
		assertEquals(View.VISIBLE, c._base_list.getChildAt(0).getVisibility());
	}

	/** The reward needs the page loaded, 2.4 s and a scroll past the content; types C/D fetch their article. */
	@Test
	public void newsRewardNeedsLoadedPageTimeAndScroll() throws Exception {
		JsonObject info = api().newspic_get_newspic_info(token()).execute().body().getAsJsonObject("data");
		AtvWeb web = start(AtvWeb.class, new Intent().putExtra("EXTRAS_TYPE", "READ_NEWSPIC_C"));
		waitFor(() -> info.get("newspic_url").getAsString().equals(shadowOf(web._webView).getLastLoadedUrl()));
		double point = d(serverMember(), "point");

		web._webView.scrollTo(0, 1000);
		shadowOf(web._webView).getWebViewClient().onPageFinished(web._webView, "");
		web._webView.scrollTo(0, 2000);
		runFor(2400);
		assertEquals(point, d(serverMember(), "point"), 0.001);

		pastDoubleTap();
		web._webView.scrollTo(0, 3000);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(point + 10.5, d(serverMember(), "point"), 0.001);
		// the article the server picked is the one paid for: the next pick is another
		JsonObject next = api().newspic_get_newspic_info(token()).execute().body().getAsJsonObject("data");
		assertTrue(i(next, "newspic_no") != i(info, "newspic_no"));
	}

	/** J26: at 100% the heart draw confirms, opens the ticket on the server and shows the hearts drawn. */
	@Test
	public void heartDrawAtFullCharge() throws Exception {
		for(int k = 0; k < 10; k++)
			api().vote_put_ticket_ad_point(token(), "adcolony_full", "N", "", 0, 0).execute();
		AtvMoreCharge c = openCharge().get();
		double hearts = d(serverMember(), "heart");
		assertEquals("하트뽑기권을 사용해 주세요.", c._txtHeartDesc.getText().toString());

		c._base_heart_ppobki.performClick();
		assertNotNull(dialog("하트 뽑기권을 사용하시겠습니까?"));
		clickInDialog("확인");
		waitFor(() -> dialogText().contains("개를 받았습니다."));
		JsonObject after = serverMember();
		int drawn = (int) (d(after, "heart") - hearts);
		assertTrue(drawn >= 1 && drawn <= 10);
		assertEquals(0, i(after, "heart_per"));
		assertTrue(dialogText().contains("하트 " + drawn + "개를 받았습니다."));

		clickInDialog("확인");
		assertEquals(d(after, "heart") + "개", c._txtMyHeart.getText().toString());
		assertEquals(0, c._heart_per);
	}

	/** Below 100% the heart draw only explains how to charge it; the server refuses it too. */
	@Test
	public void heartDrawNeedsFullCharge() throws Exception {
		AtvMoreCharge c = openCharge().get();
		c._base_heart_ppobki.performClick();
		assertTrue(dialogText().startsWith("하트 뽑기권을 100% 충전 후에 사용할 수 있습니다."));
		JsonObject reply = api().heart_open_heart_ticket(token()).execute().body();
		assertEquals(1, reply.get("code").getAsInt());
	}

	/** J27: the ad, the slot grid with its prizes, a draw with the rank image, then the countdown. */
	@Test
	public void prizeDrawAfterAd() throws Exception {
		ActivityController<AtvMoreCharge> cc = openCharge();
		AtvMoreCharge c = cc.get();
		JsonObject list = drawList();
		int free = freeSlots(list);
		assertEquals(String.format("총 25장, 지금 %d장 남았어요.", free), c._txtRemainCountPP.getText().toString());

		c._baseEventPP.performClick();
		assertNotNull(dialog("동영상 광고 시청 후 뽑기 화면으로 이동됩니다.\n\n광고를 시청하시겠습니까?"));
		clickInDialog("확인");
		ShadowActivity.IntentForResult toDraw = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(9921, toDraw.requestCode);
		AtvEventPP pp = start(AtvEventPP.class, toDraw.intent);
		waitFor(() -> pp._multiList.getCountAll() > 0);
		assertEquals("투표권 100장", pp._itemReward01._txtName.getText().toString());
		assertEquals("포인트 20P", pp._itemReward05._txtName.getText().toString());

		int k = firstFree(list);
		JsonObject before = serverMember();
		slot(pp, k).performClick();
		waitFor(() -> dialogText().contains("당첨되었습니다."));
		String msg = dialogText();
		int rank = Integer.parseInt(msg.substring(msg.indexOf("축하합니다! ") + 7).substring(0, 1));
		int[] rankImages = {R.drawable.ic_draw_rank_1, R.drawable.ic_draw_rank_2, R.drawable.ic_draw_rank_3, R.drawable.ic_draw_rank_4, R.drawable.ic_draw_rank_5};
		ImageView img = firstImage(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(rankImages[rank - 1], shadowOf(img.getDrawable()).getCreatedFromResId());
		JsonObject prize = list.getAsJsonObject("bonus").getAsJsonObject(String.valueOf(rank));
		JsonObject after = serverMember();
		assertEquals(i(before, "vote_cnt") + i(prize, "vote"), i(after, "vote_cnt"));
		assertEquals(d(before, "point") + i(prize, "point"), d(after, "point"), 0.001);
		assertEquals(d(before, "heart") + i(prize, "heart"), d(after, "heart"), 0.001);
		clickInDialog("확인");
		assertTrue(pp.isFinishing());

		shadowOf(c).receiveResult(toDraw.intent, 0, null);
		waitFor(() -> c._diff > 14000);
		assertEquals(String.format("총 25장, 지금 %d장 남았어요.", free - 1), c._txtRemainCountPP.getText().toString());
		assertTrue(c._txtRemainTimePP.getText().toString().startsWith("03:59:"));
		c._baseEventPP.performClick();
		assertTrue(dialogText().startsWith("03시간 59분 "));
		assertTrue(dialogText().contains("후에\n뽑기를 선택할 수 있습니다."));
	}

	/** A taken slot is refused on the screen, or by the server with the grid refreshed; the wait can be cut once by 2 h. */
	@Test
	public void prizeDrawTakenSlotsAndTimeCheat() throws Exception {
		JsonObject list = drawList();
		AtvEventPP pp = start(AtvEventPP.class, new Intent());
		waitFor(() -> pp._multiList.getCountAll() > 0);

		int taken = firstTaken(list);
		slot(pp, taken).performClick();
		assertNotNull(dialog("다른 분이 이미 뽑았습니다.\n\n다른 뽑기를 선택해주세요."));
		clickInDialog("확인");

		// someone else draws a slot this screen still shows as free
		int k = firstFree(list);
		String other = api().member_get_by_no("").execute().body().getAsJsonObject("data").get("member_no").getAsString();
		api().ppobkki_play(other, i(list.getAsJsonArray("list").get(k).getAsJsonObject(), "no")).execute();
		slot(pp, k).performClick();
		waitFor(() -> dialog("다른 분이 이미 뽑았습니다.\n\n다른 뽑기를 선택해주세요.") != null);
		assertTrue(slot(pp, k).isSelected());
		clickInDialog("확인");
		assertFalse(pp.isFinishing());
		assertTrue(drawList().get("diff").getAsInt() <= 0);

		// after a draw of our own, a minute into the 4 h wait: the ad cuts it by 2 h, once
		api().ppobkki_play(token(), i(drawList().getAsJsonArray("list").get(firstFree(drawList())).getAsJsonObject(), "no")).execute();
		moveDrawWait(-61);
		AtvMoreCharge c = openCharge().get();
		assertNotNull(dialog("광고를 시청하면\n2시간 앞당길 수 있습니다.\n\n광고를 시청하시겠습니까?"));
		clickInDialog("확인");
		// the list is asked again 1 s after the server's reply, whenever that comes
		waitFor(() -> { runFor(100); return c._diff > 0 && c._diff < 7200; });
		c._baseEventPP.performClick();
		assertTrue(dialogText().startsWith("01시간 58분 "));
		assertEquals(2, api().ppobkki_run_time_cheat(token()).execute().body().get("code").getAsInt());
	}

	/** Leaving the draw before its list comes: the list's reply starts no countdown on the closed screen. */
	@Test
	public void prizeDrawLeftBeforeListStartsNoTimer() {
		ActivityController<AtvEventPP> c = Robolectric.buildActivity(AtvEventPP.class, new Intent()).create();
		c.destroy();
		waitFor(AppTestBase::noCallPending);
		assertNull(c.get()._timer);
	}

	// ---------------------------------------------------------------------------------------------

	private static JsonObject drawList() throws Exception {
		return api().ppobkki_get_list(token()).execute().body().getAsJsonObject("data");
	}

	private static int freeSlots(JsonObject list) {
		int n = 0;
		for(JsonElement e : list.getAsJsonArray("list")) if("N".equals(e.getAsJsonObject().get("use_yn").getAsString())) n++;
		return n;
	}

	private static int firstFree(JsonObject list) { return firstWith(list, "N"); }

	private static int firstTaken(JsonObject list) { return firstWith(list, "Y"); }

	private static int firstWith(JsonObject list, String useYn) {
		JsonArray a = list.getAsJsonArray("list");
		for(int k = 0; k < a.size(); k++) if(useYn.equals(a.get(k).getAsJsonObject().get("use_yn").getAsString())) return k;
		throw new AssertionError("no slot " + useYn);
	}

	/** Moves this member's pending draw time on the server by the given seconds (time passing). */
	@SuppressWarnings("unchecked")
	private static void moveDrawWait(int seconds) throws Exception {
		JsonObject me = ((Map<String, JsonObject>) serverState("members")).get(token());
		me.addProperty("_pp_next", me.get("_pp_next").getAsLong() + seconds * 1000L);
	}

	/** More tab → "무료 충전소", with the draw list and the news loaded. */
	private static ActivityController<AtvMoreCharge> openCharge() {
		AtvMore more = start(AtvMore.class, new Intent());
		runFor(1000);
		more.findViewById(R.id.baseCharge).performClick();
		Intent i = shadowOf(more).getNextStartedActivity();
		ActivityController<AtvMoreCharge> c = Robolectric.buildActivity(AtvMoreCharge.class, i).setup();
		waitFor(() -> c.get()._txtRemainCountPP.getVisibility() == View.VISIBLE);
		runFor(1000);
		return c;
	}

	private static void watchAd(AtvMoreCharge c) {
		ShadowToast.reset();
		c._baseAd.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	/** Taps the k-th article row and opens the web screen it starts. */
	private static AtvWeb openArticle(AtvMoreCharge c, int k) {
		View row = c._base_list.getChildAt(k);
		row.findViewById(R.id.baseBody).performClick();
		Intent toWeb = shadowOf(c).getNextStartedActivity();
		assertEquals("READ_NEWSPIC_B", toWeb.getStringExtra("EXTRAS_TYPE"));
		AtvWeb web = start(AtvWeb.class, toWeb);
		assertEquals(toWeb.getStringExtra("EXTRAS_URL"), shadowOf(web._webView).getLastLoadedUrl());
		runFor(500);
		return web;
	}

	/** The page loads, the reader stays past 2.4 s and more than a second since the last read, then scrolls down. */
	private static void readToEnd(AtvWeb web) {
		shadowOf(web._webView).getWebViewClient().onPageFinished(web._webView, web._url);
		runFor(2400);
		pastDoubleTap();
		web._webView.scrollTo(0, 1000);
	}

	/** The app takes a reward within a second of the last one for a double tap: a reader is slower. */
	private static void pastDoubleTap() {
		long t = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - t > 1000);
	}

	private static View slot(AtvEventPP pp, int k) {
		View row = pp._multiList.getAdapter().getView(k / 5, null, pp._multiList);
		int[] ids = {R.id.btnPP01, R.id.btnPP02, R.id.btnPP03, R.id.btnPP04, R.id.btnPP05};
		return row.findViewById(ids[k % 5]);
	}

	/** All text shown in the latest open dialog. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if(d == null || !d.isShowing()) return "";
		StringBuilder b = new StringBuilder();
		collect(d.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static ImageView firstImage(View v) {
		if(v instanceof ImageView && v.isShown()) return (ImageView) v;
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView img = firstImage(((ViewGroup) v).getChildAt(i));
				if(img != null) return img;
			}
		return null;
	}

	private static void collect(View v, StringBuilder b) {
		if(v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('\n');
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
	}
}
