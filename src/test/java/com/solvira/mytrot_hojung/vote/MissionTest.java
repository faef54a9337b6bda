package com.solvira.mytrot_hojung.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.etc.AtvLuckyNumber;
import com.solvira.mytrot_hojung.atv.more.AtvMoreCharge;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.atv.web.AtvWeb;
import com.solvira.mytrot_hojung.frg.vote.FrgMission;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.junit.Before;
import org.junit.Test;

/** J12, J14, J15: the 미션 tab, each mission row's action, and the reward for all missions. */
public class MissionTest extends AppTestBase {
	private AtvVote home;
	private FrgMission mission;

	@Before
	public void missionTabOfNewMember() {
		newMember();
		home = start(AtvVote.class, new Intent());
		mission = (FrgMission) openTab(home, 4);
		waitFor(() -> mission._list != null && mission._list.getCountAll() == 10);
	}

	/**
	 * J12, J14, J15: rows show "stat / cnt"; blog opens at once; humour, lucky numbers and the video
	 * mission run after an ad and count on the server; the other rows open the screen of their job.
	 */
	@Test
	public void missionRowsOpenTheirJobs() throws Exception {
		assertEquals("투표하기 - 5장", rowText(mission._list, index("VOTE"), R.id.txtMission));
		assertEquals("0 / 5", rowText(mission._list, index("VOTE"), R.id.txtMissionStatus));

		Intent blog = tap("READ_BLOG");
		assertEquals(AtvWeb.class.getName(), blog.getComponent().getClassName());
		assertEquals("blog", blog.getStringExtra("EXTRAS_TYPE"));
		waitFor(() -> missionStat("READ_BLOG") == 1);

		Intent podong = tap("READ_PODONG");
		assertEquals("READ_PODONG", podong.getStringExtra("EXTRAS_TYPE"));
		assertEquals(server.port(), android.net.Uri.parse(podong.getStringExtra("EXTRAS_URL")).getPort());
		assertEquals(String.valueOf(SPUtil.getInstance().getUserNo(ctx)), android.net.Uri.parse(podong.getStringExtra("EXTRAS_URL")).getQueryParameter("member_no"));
		waitFor(() -> missionStat("READ_PODONG") == 1);

		Intent lucky = tap("READ_LUCKY");
		assertEquals(AtvLuckyNumber.class.getName(), lucky.getComponent().getClassName());
		start(AtvLuckyNumber.class, lucky);
		waitFor(() -> missionStat("READ_LUCKY") == 1);

		// The video mission opens nothing: it counts, then the list reloads.
		mission._list.getAdapter().getView(index("READ_AD_MOVIE"), null, mission._list).performClick();
		waitFor(() -> missionStat("READ_AD_MOVIE") == 1);
		waitFor(() -> {
			runFor(400);
			return "1 / 2".equals(rowText(mission._list, index("READ_AD_MOVIE"), R.id.txtMissionStatus));
		});
		mission.refresh();
		waitFor(() -> "완료".equals(rowText(mission._list, index("READ_BLOG"), R.id.txtMissionStatus)));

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
		waitFor(() -> dialog("모든 미션을 완료해야 보상을 받을 수 있습니다.") != null);

		doEveryMissionOnServer();
		JsonObject before = serverMember();
		AtvVote again = start(AtvVote.class, new Intent());
		waitFor(() -> dialog("미션 100% 달성하였습니다.\n\n미션 보상을 받으세요.") != null);
		find(dialog("미션 100% 달성하였습니다.\n\n미션 보상을 받으세요.").getWindow().getDecorView(), "확인").performClick();
		assertEquals(4, again._pager.getCurrentItem());
		FrgMission tab = (FrgMission) again._adapter.mFragments.get(4);
		waitFor(() -> tab._list.getCountAll() == 10);

		tab._btnReceive.performClick();
		waitFor(() -> dialog("미션 보상으로 투표권 5장, 포인트 50P가 지급되었습니다.") != null);
		assertNotNull(find(dialog("미션 보상으로 투표권 5장, 포인트 50P가 지급되었습니다.").getWindow().getDecorView(), "미션 100% 달성"));
		assertEquals("미션 보상 받기 완료", tab._btnReceive.getText().toString());
		JsonObject after = serverMember();
		assertEquals(before.get("vote_cnt").getAsInt() + 5, after.get("vote_cnt").getAsInt());
		assertEquals(before.get("point").getAsDouble() + 50, after.get("point").getAsDouble(), 0.001);
		assertEquals(1, after.get("success_cnt").getAsInt());

		tab._btnReceive.performClick();
		waitFor(() -> dialog("오늘의 미션 보상을 이미 받았습니다.") != null);
		assertEquals(after.get("vote_cnt").getAsInt(), serverMember().get("vote_cnt").getAsInt());
	}

	/** What the other screens do for each mission, done straight on the server as those screens would. */
	private void doEveryMissionOnServer() throws Exception {
		String t = token();
		data(api().attendance_attendance(t));
		data(api().vote_do_vote(t, 1, 5));
		for(int i = 0; i < 3; i++) data(api().vote_put_ticket_ad_point(t, "ad", "N", "", 0, 0));
		for(int i = 0; i < 2; i++) data(api().memberMission_check_mission_ad_movie(t));
		data(api().memberMission_check_mission_podong(t));
		data(api().memberMission_check_mission_view_blog(t));
		data(api().luckyNumber_get_today_number_list(t));
		data(api().donate_do_donate(t, 1, 10));
		data(api().boardStar_ins(textPart("boardStar.ins"), textPart(t), textPart("star_01"),
				textPart("1"), textPart("응원합니다"), null));
		for(JsonElement slot : data(api().ppobkki_get_list(t)).getAsJsonArray("list"))
			if("N".equals(slot.getAsJsonObject().get("use_yn").getAsString())) {
				data(api().ppobkki_play(t, slot.getAsJsonObject().get("no").getAsInt()));
				break;
			}
	}

	private int index(String code) {
		for(int i = 0; i < mission._list.getCountAll(); i++)
			if(code.equals(JsonUtil.getString(mission._list.getItem(i), "code"))) return i;
		throw new AssertionError("no mission " + code);
	}

	/** Taps the mission's row and returns the screen it opens (after an ad where the mission has one). */
	private Intent tap(String code) {
		mission._list.getAdapter().getView(index(code), null, mission._list).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}
}
