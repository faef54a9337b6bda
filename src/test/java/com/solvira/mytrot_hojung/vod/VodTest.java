package com.solvira.mytrot_hojung.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.artist.AtvArtist;
import com.solvira.mytrot_hojung.atv.artist.AtvArtistVod;
import com.solvira.mytrot_hojung.atv.vod.AtvVod;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.frg.artist.FrgArtist;
import com.solvira.mytrot_hojung.frg.artist.FrgTrot;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;

import org.json.JSONObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J48 (video lists) and J49 (playing), from the bottom bar's video screen. */
public class VodTest extends AppTestBase {

	@Before
	public void setUp() {
		newMember();
	}

	/** J48: the video list (rows bound, newest first, re-sorted by plays), the artists by video count, one artist's videos. */
	@Test
	public void videoScreenListsSortsAndOpensAnArtist() throws Exception {
		AtvArtist screen = videoScreen();
		FrgTrot trot = (FrgTrot) screen._adapter.mFragments.get(0);
		assertEquals(16, trot._list.getCountAll());
		assertTrue(sorted(trot._list, "reg_dttm"));
		View row = rowShowing(trot._list, 0);
		JSONObject first = trot._list.getItem(0);
		assertEquals(first.getString("title"), text(row, R.id.txtTitle));
		assertEquals(first.getString("artist_name"), text(row, R.id.txtArtist));
		assertEquals("재생 " + FormatUtil.toPriceFormat(first.getString("play_cnt")), text(row, R.id.txtPlayCount));

		trot._txtSeqPlay.performClick();
		// the member drags the list as the reply comes, before it is laid out again
		long end = System.currentTimeMillis() + 10000;
		while(!(trot._list.getCountAll() == 16 && sorted(trot._list, "play_cnt")) && System.currentTimeMillis() < end)
			if(!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
		long t = SystemClock.uptimeMillis();
		for(int y : new int[] { 300, 200, 100 })
			trot._list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		waitFor(AppTestBase::noCallPending);

		find(screen.getWindow().getDecorView(), "가수").performClick();
		FrgArtist artists = (FrgArtist) screen._adapter.mFragments.get(1);
		waitFor(() -> artists._list.getCountAll() == 6);
		assertTrue(sorted(artists._list, "vod_cnt"));
		JSONObject top = artists._list.getItem(0);
		View artistRow = rowShowing(artists._list, 0);
		assertEquals(top.getString("name"), text(artistRow, R.id.txtArtist));
		assertEquals(top.getString("vod_tro_cnt"), text(artistRow, R.id.txtTrotCount));

		artistRow.performClick();
		Intent it = shadowOf(screen).getNextStartedActivity();
		assertEquals(AtvArtistVod.class.getName(), it.getComponent().getClassName());
		AtvArtistVod vods = start(AtvArtistVod.class, it);
		FrgTrot one = (FrgTrot) vods._adapter.mFragments.get(0);
		waitFor(() -> one._list.getCountAll() > 0);
		assertEquals(top.getString("name"), vods._txtTopTitle.getText().toString());
		assertEquals(top.getInt("vod_cnt"), one._list.getCountAll());
		for(int i = 0; i < one._list.getCountAll(); i++)
			assertEquals(top.getInt("no"), one._list.getItem(i).getInt("artist_no"));

		// Played from there: the player holds that artist's videos, on the one tapped.
		AtvVod vod = openPlayer(vods, one, 1);
		assertEquals(one._list.getCountAll(), vod._list.getCountAll());
		assertEquals(one._list.getItem(1).getInt("no"), vod.getVodNo());
	}

	/**
	 * J49: a row opens the YouTube notice, then the player on that video with the list stored; play,
	 * next (end, next start), Back while playing asks first; play counts reach the server.
	 */
	@Test
	public void rowPlaysTheVideoAndCountsPlays() throws Exception {
		AtvArtist screen = videoScreen();
		FrgTrot trot = (FrgTrot) screen._adapter.mFragments.get(0);
		JSONObject picked = trot._list.getItem(1), after = trot._list.getItem(2);
		int plays = playCount(picked.getInt("no")), nextPlays = playCount(after.getInt("no"));

		rowShowing(trot._list, 1).performClick();
		assertNotNull(dialog("확인"));
		assertNull(shadowOf(screen).peekNextStartedActivity());
		clickInDialog("확인");
		Intent it = shadowOf(screen).getNextStartedActivity();
		assertEquals(picked.getInt("no"), it.getIntExtra("EXTRAS_VOD_NO", -1));

		AtvVod vod = start(AtvVod.class, it);
		assertEquals(16, vod._list.getCountAll());
		assertEquals(1, AtvVod._current_position);
		runFor(500);
		assertPlaying(vod, 1);
		waitFor(() -> playCount(picked.optInt("no")) == plays + 1);

		vod._btnPlay.performClick();
		assertTrue(vod._youTubePlayer.isPlaying());
		assertEquals(View.VISIBLE, vod._btnPause.getVisibility());

		vod._btnPlayNext.performClick();
		runFor(500);
		assertPlaying(vod, 2);
		waitFor(() -> playCount(after.optInt("no")) == nextPlays + 1);
		assertEquals(2, serverMember().get("vod_cnt").getAsInt());

		// next only cues the video: it is played again
		vod._btnPlay.performClick();
		vod.onBackPressed();
		assertNotNull(dialog(vod.getString(R.string.alert_youtube)));
		clickInDialog("취소");
		assertFalse(vod.isFinishing());
		vod.onBackPressed();
		clickInDialog("확인");
		assertTrue(vod.isFinishing());

		// The notice shows once a day: the next row opens the player at once.
		rowShowing(trot._list, 0).performClick();
		assertEquals(AtvVod.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Previous from the first video wraps to the last and counts its play; paused, Back leaves at once. */
	@Test
	public void previousWrapsAndBackWhilePausedLeaves() throws Exception {
		AtvVod vod = openPlayer(videoScreen(), 0);
		runFor(500);
		int last = vod._list.getItem(15).getInt("no"), plays = playCount(last);
		vod._btnPlayBefore.performClick();
		runFor(500);
		assertPlaying(vod, 15);
		waitFor(() -> playCount(last) == plays + 1);

		vod._btnPlay.performClick();
		vod._btnPause.performClick();
		assertFalse(vod._youTubePlayer.isPlaying());
		assertEquals(View.VISIBLE, vod._btnPlay.getVisibility());
		vod.onBackPressed();
		assertTrue(vod.isFinishing());
		assertNull(dialog(vod.getString(R.string.alert_youtube)));
	}

	/**
	 * The point some seconds into a playing video: none with the ad-remove item or with the setting
	 * off; then credited with its toast and history row, and only once for the same video.
	 */
	@Test
	public void pointOnlyWithSettingAndNoAdRemoveItemAndOncePerVideo() throws Exception {
		AtvArtist screen = videoScreen();
		assertEquals("Y", SPUtil.getInstance().readString(ctx, "spu.pn.sys", "SPU_K_USE_AD_YOUTUBE", "N"));
		double point = serverMember().get("point").getAsDouble();
		JSONObject user = SPUtil.getInstance().getUserInfo(ctx);
		SPUtil.getInstance().setUserInfo(ctx, new JSONObject(user.toString()).put("ad_remove_yn", "Y"));
		AtvVod vod = openPlayer(screen, 0);
		playAWhile(vod, 0);

		SPUtil.getInstance().setUserInfo(ctx, user);
		SPUtil.getInstance().writeString(ctx, "spu.pn.sys", "SPU_K_USE_AD_YOUTUBE", "N");
		playAWhile(vod, 1);
		waitForReplies();
		assertEquals(point, serverMember().get("point").getAsDouble(), 0.001);

		SPUtil.getInstance().writeString(ctx, "spu.pn.sys", "SPU_K_USE_AD_YOUTUBE", "Y");
		playAWhile(vod, 2);
		waitFor(() -> "포인트 5P가 적립되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(point + 5, serverMember().get("point").getAsDouble(), 0.001);
		JsonArray hist = data(api().memberPointHistory_listing(token(), "GET", 30, -1)).getAsJsonArray("list");
		assertEquals(vod._list.getItem(2).getString("title"), hist.get(0).getAsJsonObject().get("vod_name").getAsString());
		assertEquals(1, count(hist, "GET_VOD"));

		playAWhile(vod, 2);
		waitFor(() -> "오늘 이미 포인트가 적립된 영상입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(point + 5, serverMember().get("point").getAsDouble(), 0.001);
	}

	/**
	 * Paging: each page is asked once however often the list is laid out while it comes; an empty
	 * page ends paging; scrolling to the end and coming back to the screen add no row twice; a row
	 * opens the player with every row listed.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void pagingEndsAtAnEmptyPage() throws Exception {
		List<JsonObject> videos = (List<JsonObject>) serverState("videos");
		for(int i = 0; i < 20; i++) {
			JsonObject v = videos.get(i % 16).deepCopy();
			v.addProperty("no", 900 + i);
			videos.add(v);
		}
		try {
			ActivityController<AtvArtist> c = Robolectric.buildActivity(AtvArtist.class, new Intent()).setup();
			FrgTrot trot = (FrgTrot) c.get()._adapter.mFragments.get(0);
			FrgArtist artists = (FrgArtist) c.get()._adapter.mFragments.get(1);
			waitFor(() -> trot._list.getCountAll() == 30 && artists._list.getCountAll() == 6);
			ListView list = trot._list;
			list.setSelection(list.getCount() - 1);
			for(int i = 0; i < 2; i++) {
				list.requestLayout();
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			}
			waitForReplies();
			assertEquals(36, trot._list.getCountAll());
			rowShowing(trot._list, 35);
			waitFor(() -> !trot._is_more_data);
			rowShowing(trot._list, 0);
			rowShowing(trot._list, 35);
			assertEquals(36, trot._list.getCountAll());
			// The player gets every row listed, the first page's too.
			rowShowing(trot._list, 0).performClick();
			clickInDialog("확인");
			AtvVod vod = start(AtvVod.class, shadowOf(c.get()).getNextStartedActivity());
			assertEquals(36, vod._list.getCountAll());
			assertEquals(0, AtvVod._current_position);

			c.pause().resume();
			waitForReplies();
			assertEquals(6, artists._list.getCountAll());
		} finally {
			videos.subList(16, videos.size()).clear();
		}
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * The home screen (which stores the server's settings a second in), then the bottom bar's first
	 * button: the video screen with its first page.
	 */
	private AtvArtist videoScreen() {
		AtvVote home = start(AtvVote.class, new Intent());
		runFor(1000);
		waitFor(() -> !SPUtil.getInstance().readString(home, "spu.pn.sys", "SPU_K_USE_AD_YOUTUBE", "").isEmpty());
		while(shadowOf(home).getNextStartedActivity() != null);
		home.findViewById(R.id.btnMenu1).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(AtvArtist.class.getName(), it.getComponent().getClassName());
		AtvArtist screen = start(AtvArtist.class, it);
		FrgTrot trot = (FrgTrot) screen._adapter.mFragments.get(0);
		waitFor(() -> trot._list.getCountAll() > 0);
		return screen;
	}

	/** Taps row i on a video list and confirms the YouTube notice: the player on that video. */
	private static AtvVod openPlayer(AtvArtist screen, int i) {
		return openPlayer(screen, (FrgTrot) screen._adapter.mFragments.get(0), i);
	}

	private static AtvVod openPlayer(Activity screen, FrgTrot trot, int i) {
		rowShowing(trot._list, i).performClick();
		clickInDialog("확인");
		return start(AtvVod.class, shadowOf(screen).getNextStartedActivity());
	}

	/** Taps row i in the player, presses play and lets 30 s pass (the point comes 15–29 s in). */
	private static void playAWhile(AtvVod vod, int i) {
		rowShowing(vod._list, i).performClick();
		vod._btnPlay.performClick();
		runFor(30000);
	}

	/** Waits until the app's server calls have all come back and their replies have run. */
	private static void waitForReplies() {
		waitFor(AppTestBase::noCallPending);
		runFor(100);
	}

	private static int count(JsonArray hist, String gubunDtl) {
		int n = 0;
		for(JsonElement e : hist)
			if(gubunDtl.equals(e.getAsJsonObject().get("gubun_dtl").getAsString())) n++;
		return n;
	}

	private static void assertPlaying(AtvVod vod, int position) {
		assertEquals(position, AtvVod._current_position);
		for(int i = 0; i < vod._list.getCountAll(); i++)
			assertEquals(i == position ? "Y" : "N", vod._list.getItem(i).optString("is_play"));
		int color = ((ColorDrawable) rowShowing(vod._list, position).getBackground()).getColor();
		assertEquals(vod.getResources().getColor(R.color.play_row), color);
	}

	/** Every row's value under key (a number, or else text) is at least the next row's. */
	private static boolean sorted(GListView list, String key) {
		for(int i = 1; i < list.getCountAll(); i++) {
			Object a = list.getItem(i - 1).opt(key), b = list.getItem(i).opt(key);
			if(a instanceof Number ? ((Number) a).doubleValue() < ((Number) b).doubleValue() : a.toString().compareTo(b.toString()) < 0)
				return false;
		}
		return true;
	}

	/** Scrolls the list to data row i and returns its view. */
	private static View rowShowing(ListView list, int i) {
		list.setSelection(list.getHeaderViewsCount() + i);
		runFor(100);
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private static int playCount(int vodNo) {
		for(JsonElement e : data(api().artistvod_listing(token(), -1, "", "recent", 99999, "-1", "", "")).getAsJsonArray("list_data"))
			if(e.getAsJsonObject().get("no").getAsInt() == vodNo)
				return e.getAsJsonObject().get("play_cnt").getAsInt();
		throw new AssertionError("no video " + vodNo);
	}
}
