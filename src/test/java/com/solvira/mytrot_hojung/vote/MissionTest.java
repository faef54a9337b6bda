package com.solvira.mytrot_hojung.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvIntro;
import com.solvira.mytrot_hojung.atv.etc.AtvLuckyNumber;
import com.solvira.mytrot_hojung.atv.more.AtvMoreCharge;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.atv.web.AtvWeb;
import com.solvira.mytrot_hojung.frg.vote.FrgMission;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

/** J12, J14, J15: the 미션 tab, each mission row's action, and the reward for all missions. */
public class MissionTest extends AppTestBase {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final APIInterface api = APIClient.getClient().create(APIInterface.class);
	private AtvVote home;
	private FrgMission mission;

	@Before
	public void missionTabOfNewMember() {
		AtvIntro intro = start(AtvIntro.class, new Intent());
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		shadowOf(intro).getNextStartedActivity();
		home = start(AtvVote.class, new Intent());
		mission = openMissionTab(home);
	}

	/**
	 * J12, J14, J15: rows show "stat / cnt"; blog opens at once; humour, lucky numbers and the video
	 * mission run after an ad and count on the server; the other rows open the screen of their job.
	 */
	@Test
	public void missionRowsOpenTheirJobs() throws Exception {
		assertEquals("투표하기 - 5장", rowText(index("VOTE"), R.id.txtMission));
		assertEquals("0 / 5", rowText(index("VOTE"), R.id.txtMissionStatus));

		Intent blog = tap("READ_BLOG");
		assertEquals(AtvWeb.class.getName(), blog.getComponent().getClassName());
		assertEquals("blog", blog.getStringExtra("EXTRAS_TYPE"));
		waitFor(() -> stat("READ_BLOG") == 1);

		Intent podong = tap("READ_PODONG");
		assertEquals("READ_PODONG", podong.getStringExtra("EXTRAS_TYPE"));
		assertEquals(server.port(), android.net.Uri.parse(podong.getStringExtra("EXTRAS_URL")).getPort());
		assertEquals(String.valueOf(SPUtil.getInstance().getUserNo(ctx)), android.net.Uri.parse(podong.getStringExtra("EXTRAS_URL")).getQueryParameter("member_no"));
		waitFor(() -> stat("READ_PODONG") == 1);

		Intent lucky = tap("READ_LUCKY");
		assertEquals(AtvLuckyNumber.class.getName(), lucky.getComponent().getClassName());
		start(AtvLuckyNumber.class, lucky);
		waitFor(() -> stat("READ_LUCKY") == 1);

		// The video mission opens nothing: it counts, then the list reloads.
		mission._list.getAdapter().getView(index("READ_AD_MOVIE"), null, mission._list).performClick();
		waitFor(() -> stat("READ_AD_MOVIE") == 1);
		waitFor(() -> {
			runFor(400);
			return "1 / 2".equals(rowText(index("READ_AD_MOVIE"), R.id.txtMissionStatus));
		});
		mission.refresh();
		waitFor(() -> "완료".equals(rowText(index("READ_BLOG"), R.id.txtMissionStatus)));

		assertEquals(AtvMoreCharge.class.getName(), tap("PPOBKKI").getComponent().getClassName());
		assertEquals(AtvVote.class.getName(), tap("VOTE").getComponent().getClassName());
		assertEquals(AtvVote.class.getName(), tap("ATTENDANCE").getComponent().getClassName());
		assertEquals(1, tap("DONATION").getIntExtra("EXTRAS_FRG_INDEX", -1));
		assertEquals(2, tap("CHEERUP_WRTE").getIntExtra("EXTRAS_FRG_INDEX", -1));
	}

	/**
	 * J12: "보상 받기" before every mission is done is refused; once all are done the home screen
	 * prompts, the tab grants the reward once, and a second press is refused.
	 */
	@Test
	public void rewardOnceWhenAllDone() throws Exception {
		mission._btnReceive.performClick();
		waitFor(() -> showing("모든 미션을 완료해야 보상을 받을 수 있습니다.") != null);

		doEveryMissionOnServer();
		JsonObject before = member();
		AtvVote again = start(AtvVote.class, new Intent());
		waitFor(() -> showing("미션 100% 달성하였습니다.\n\n미션 보상을 받으세요.") != null);
		find(showing("미션 100% 달성하였습니다.\n\n미션 보상을 받으세요.").getWindow().getDecorView(), "확인").performClick();
		assertEquals(4, again._pager.getCurrentItem());
		FrgMission tab = (FrgMission) again._adapter.mFragments.get(4);
		waitFor(() -> tab._list.getCountAll() == 10);

		tab._btnReceive.performClick();
		waitFor(() -> showing("미션 보상으로 투표권 5장, 포인트 50P가 지급되었습니다.") != null);
		assertNotNull(find(showing("미션 보상으로 투표권 5장, 포인트 50P가 지급되었습니다.").getWindow().getDecorView(), "미션 100% 달성"));
		assertEquals("미션 보상 받기 완료", tab._btnReceive.getText().toString());
		JsonObject after = member();
		assertEquals(before.get("vote_cnt").getAsInt() + 5, after.get("vote_cnt").getAsInt());
		assertEquals(before.get("point").getAsDouble() + 50, after.get("point").getAsDouble(), 0.001);
		assertEquals(1, after.get("success_cnt").getAsInt());

		tab._btnReceive.performClick();
		waitFor(() -> showing("오늘의 미션 보상을 이미 받았습니다.") != null);
		assertEquals(after.get("vote_cnt").getAsInt(), member().get("vote_cnt").getAsInt());
	}

	/** What the other screens do for each mission, done straight on the server as those screens would. */
	private void doEveryMissionOnServer() throws Exception {
		String t = SPUtil.getInstance().getUserNoEnc(ctx);
		call(api.attendance_attendance(t));
		call(api.vote_do_vote(t, 1, 5));
		for(int i = 0; i < 3; i++) call(api.vote_put_ticket_ad_point(t, "ad", "N", "", 0, 0));
		for(int i = 0; i < 2; i++) call(api.memberMission_check_mission_ad_movie(t));
		call(api.memberMission_check_mission_podong(t));
		call(api.memberMission_check_mission_view_blog(t));
		call(api.luckyNumber_get_today_number_list(t));
		call(api.donate_do_donate(t, 1, 10));
		MediaType text = MediaType.parse("text/plain");
		call(api.boardStar_ins(RequestBody.create(text, "boardStar.ins"), RequestBody.create(text, t), RequestBody.create(text, "star_01"),
				RequestBody.create(text, "1"), RequestBody.create(text, "응원합니다"), null));
		for(JsonElement slot : call(api.ppobkki_get_list(t)).getAsJsonArray("list"))
			if("N".equals(slot.getAsJsonObject().get("use_yn").getAsString())) {
				call(api.ppobkki_play(t, slot.getAsJsonObject().get("no").getAsInt()));
				break;
			}
	}

	private static JsonObject call(Call<JsonObject> call) throws Exception {
		JsonObject reply = call.execute().body();
		assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
		return reply.getAsJsonObject("data");
	}

	private JsonObject member() throws Exception {
		return call(api.member_get_by_no(SPUtil.getInstance().getUserNoEnc(ctx)));
	}

	private int stat(String code) {
		try {
			for(JsonElement row : call(api.memberMission_get(SPUtil.getInstance().getUserNoEnc(ctx))).getAsJsonArray("list"))
				if(code.equals(row.getAsJsonObject().get("code").getAsString())) return row.getAsJsonObject().get("stat").getAsInt();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
		return -1;
	}

	private static FrgMission openMissionTab(AtvVote home) {
		home._slideTab.mTabs.get(4)._btnTab.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		FrgMission frg = (FrgMission) home._adapter.mFragments.get(4);
		waitFor(() -> frg._list != null && frg._list.getCountAll() == 10);
		return frg;
	}

	private int index(String code) {
		for(int i = 0; i < mission._list.getCountAll(); i++)
			if(code.equals(JsonUtil.getString(mission._list.getItem(i), "code"))) return i;
		throw new AssertionError("no mission " + code);
	}

	private String rowText(int i, int id) {
		return ((TextView) mission._list.getAdapter().getView(i, null, mission._list).findViewById(id)).getText().toString();
	}

	/** Taps the mission's row and returns the screen it opens (after an ad where the mission has one). */
	private Intent tap(String code) {
		mission._list.getAdapter().getView(index(code), null, mission._list).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	private static Dialog showing(String text) {
		for(Dialog d : ShadowDialog.getShownDialogs())
			if(d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
		return null;
	}
}
