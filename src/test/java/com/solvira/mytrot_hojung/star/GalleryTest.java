/*
 * Robolectric tests for the gallery tab and its write and detail screens, each run as a new member
 * made in setUp. openGallery starts AtvStar and waits for rows, and the list's order and row text
 * are compared with the server listing read through gallery(). A post's detail is opened by
 * tapping its photo in openRow and left through returnFrom, which passes the detail's result back
 * to the list as an activity result. settle waits for the list's running call before each list
 * action so a page load does not overwrite a sort, filter or reload. Posts the tests add are
 * deleted again, leaving the seeded posts 10 to 15.
 */
package com.solvira.mytrot_hojung.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.solvira.mytrot_hojung.AppTestBase;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.star.AtvStar;
import com.solvira.mytrot_hojung.atv.star.AtvStarWrite;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomInfo;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J16–J18: the gallery tab (AtvStar), writing a gallery post (AtvStarWrite), a post's detail (AtvStarRoomInfo). */
public class GalleryTest extends AppTestBase {

	@Before
	public void setUp() {
		// Each test starts as a new member, so its own like and download counts begin at zero.
		newMember();
	}

	/** J16: the six seeded gallery posts, the sorts, the artist filter on and off. */
	@Test
	public void browseSortsAndFilter() throws Exception {
		// Two comments on post 14 put it first in the comment sort.
		call(api().boardStar_cmt_ins(token(), 14, -1, "", "첫 댓글"));
		call(api().boardStar_cmt_ins(token(), 14, -1, "", "둘째 댓글"));
		AtvStar star = openGallery();
		// The default order lists the seeded posts 10 to 15.
		assertEquals("10,11,12,13,14,15,", nos(star._multiList));
		JSONObject first = galleryPost(10);
		assertEquals(String.format("좋아요 %d | 댓글 1 | 조회 %d", JsonUtil.getInteger(first, "like_cnt"), JsonUtil.getInteger(first, "read_cnt")), rowText(star, 0));

		// Waits out any page load before each sort click, or a late page could overwrite the
		// sorted list.
		settle(star);
		star._txtSeqLike.performClick();
		waitFor(() -> nos(star._multiList).equals("10,11,13,12,14,15,"));
		settle(star);
		star._txtSeqComment.performClick();
		waitFor(() -> nos(star._multiList).equals("14,10,11,12,13,15,"));

		settle(star);
		star._txtFilter.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Filtering on 별하랑 leaves posts 10 and 14, and the filter label gains an X; tapping it
		// again clears the filter back to 전체.
		pickItem("별하랑");
		waitFor(() -> nos(star._multiList).equals("10,14,"));
		assertEquals("별하랑 X", star._txtFilter.getText().toString());

		settle(star);
		star._txtFilter.performClick();
		waitFor(() -> nos(star._multiList).equals("10,11,12,13,14,15,"));
		assertEquals("전체", star._txtFilter.getText().toString());
	}

	/** J18: a post opened from the gallery, liked there; back in the list its counts are patched. */
	@Test
	public void openPostLikeAndReturn() throws Exception {
		AtvStar star = openGallery();
		int likes = JsonUtil.getInteger(galleryPost(10), "like_cnt");
		AtvStarRoomInfo info = openRow(star, 0);
		// The read count is taken after the detail opens, so it includes this visit.
		int reads = JsonUtil.getInteger(galleryPost(10), "read_cnt");
		assertEquals("공연장 앞에서 한 장", ((TextView) info._header.findViewById(R.id.txtContent)).getText().toString());
		assertEquals("멋진 사진이에요.", ((TextView) commentRow(info, 0).findViewById(R.id.txtComment)).getText().toString());
		assertEquals("좋아요 " + likes, info._txtLike.getText().toString());

		info._imgHeart.performClick();
		// The like count updates at once on screen; the server's count is then awaited.
		assertEquals("좋아요 " + (likes + 1), info._txtLike.getText().toString());
		waitFor(() -> JsonUtil.getInteger(galleryPost(10), "my_like_cnt") == 1);
		assertEquals(likes + 1, JsonUtil.getInteger(galleryPost(10), "like_cnt"));

		returnFrom(info, star);
		// Back in the list, post 10's row is patched with the new like count and the same read
		// count.
		assertEquals(String.format("좋아요 %d | 댓글 1 | 조회 %d", likes + 1, reads), rowText(star, 0));
	}

	/** J17: write with a photo picked from the gallery app; the new post heads the reloaded list. */
	@Test
	public void writePostWithPhoto() throws Exception {
		AtvStar star = openGallery();
		star.findViewById(R.id.btnWrite).performClick();
		ShadowActivity.IntentForResult toWrite = shadowOf(star).getNextStartedActivityForResult();
		// The write screen is started for request 3333 with type 2, the gallery type.
		assertEquals(3333, toWrite.requestCode);
		assertEquals(2, toWrite.intent.getIntExtra("EXTRAS_TYPE", -1));
		AtvStarWrite write = start(AtvStarWrite.class, toWrite.intent);

		pickPhoto(write, R.id.btnPhoto, image("stage.jpg", 400, 400, "jpg"));
		assertEquals(View.VISIBLE, write._imgPhoto.getVisibility());
		write._edtCont.setText("무대 뒤 풍경");
		write._btnSend.performClick();
		waitFor(write::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

		// The new post heads the server's recent listing with the text and a .jpg image.
		JSONObject mine = JsonUtil.getJSONObject(gallery(), 0);
		assertEquals("무대 뒤 풍경", JsonUtil.getString(mine, "cont"));
		assertTrue(JsonUtil.getString(mine, "img01").endsWith(".jpg"));
		settle(star);
		// Delivering RESULT_OK for the write request makes the gallery reload, putting the new
		// post ahead of post 10.
		shadowOf(star).receiveResult(toWrite.intent, Activity.RESULT_OK, null);
		waitFor(() -> nos(star._multiList).startsWith(JsonUtil.getInteger(mine, "no") + ",10,"));
		// Deleting the post keeps the gallery at its six seeded posts for other tests.
		call(api().boardStar_del(token(), JsonUtil.getInteger(mine, "no"), ""));
	}

	/** The write rules: text and a photo are needed; every third entry plays an ad first, then the screen opens. */
	@Test
	public void writeNeedsTextAndPhotoAndPassesTheAdGate() throws Exception {
		AtvStar star = openGallery();
		for (int i = 1; i <= 3; i++) {
			// Resetting the last ad each round means a change shows an ad played on that entry;
			// only the third does, yet every entry starts the write screen.
			AtvBase._adFullManager._last_ad = Constants.enum_ad.none;
			star.findViewById(R.id.btnWrite).performClick();
			runFor(100);
			assertEquals("entry " + i, i == 3, AtvBase._adFullManager._last_ad != Constants.enum_ad.none);
			ShadowActivity.IntentForResult next = shadowOf(star).getNextStartedActivityForResult();
			assertNotNull("entry " + i, next);
			assertEquals(AtvStarWrite.class.getName(), next.intent.getComponent().getClassName());
			assertEquals(2, next.intent.getIntExtra("EXTRAS_TYPE", -1));
		}
		AtvStarWrite write = start(AtvStarWrite.class, new Intent().putExtra("EXTRAS_TYPE", 2));
		write._btnSend.performClick();
		// Sending with no text, then with text but no photo, is refused each time with its dialog.
		assertNotNull(dialog("내용을 입력해주세요."));
		clickInDialog("확인");
		write._edtCont.setText("사진 없이");
		write._btnSend.performClick();
		assertNotNull(dialog("사진을 선택해주세요."));
		// Neither refused send added a post; the server still holds six.
		assertEquals(6, gallery().length());
	}

	/** Others' post: no owner menu, header report (type M, the author); download refused without permission, counted with it. */
	@Test
	public void othersPostReportAndDownloadPermission() throws Exception {
		AtvStar star = openGallery();
		AtvStarRoomInfo info = openRow(star, 0);
		assertEquals(View.GONE, info._btnTopRight.getVisibility());
		assertEquals(View.VISIBLE, info._baseReport.getVisibility());

		// Opening the detail asks for storage permission through TedPermissionActivity; it is
		// denied here with request code 2000.
		Intent ask = shadowOf(info).getNextStartedActivity();
		assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
		TedPermissionActivity perm = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
		perm.onRequestPermissionsResult(2000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		// Without permission the download shows a refusal, asks for permission again and leaves
		// the server's download count at 0.
		info._txtDownload.performClick();
		assertNotNull(dialog("저장 권한이 없습니다."));
		clickInDialog("확인");
		assertEquals(TedPermissionActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, JsonUtil.getInteger(galleryPost(10), "download_cnt"));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The screen makes DCIM/Mytrot in the public folder, which here is not under the external storage it saves to.
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Mytrot");
		folder.mkdirs();
		AtvStarRoomInfo again = openRow(star, 0);
		again._txtDownload.performClick();
		// With permission, the label becomes "다운로드 1", the server counts one download and one
		// non-empty file lands in the folder.
		waitFor(() -> "다운로드 1".equals(again._txtDownload.getText().toString()));
		assertEquals(1, JsonUtil.getInteger(galleryPost(10), "download_cnt"));
		waitFor(() -> "갤러리에 다운로드 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);

		// The header report takes a reason and then the submit button; the stored type M report
		// must name 1001.
		again._baseReport.performClick();
		clickInDialog("욕설/비방");
		clickInDialog("신고하기");
		waitFor(() -> dialog("신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다.") != null);
		assertEquals("1001", reportTarget("M"));
	}

	/** Own post: the owner menu deletes it (after the confirmation); the gallery reloads without it. */
	@Test
	public void ownPostDelete() throws Exception {
		// Writes a post straight through the API as multipart, type "2" with a 400×400 PNG as
		// pic1, so it heads the gallery as the member's own.
		JSONObject mine = call(api().boardStar_ins(textPart("boardStar.ins"), textPart(token()), textPart(""), textPart("2"), textPart("내 사진"),
				okhttp3.MultipartBody.Part.createFormData("pic1", "me.png", okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), png(400, 400)))));
		int no = JsonUtil.getInteger(JsonUtil.getJSONObject(mine, "data"), "no");
		AtvStar star = openGallery();
		assertTrue(nos(star._multiList).startsWith(no + ","));
		AtvStarRoomInfo info = openRow(star, 0);
		// The owner sees the top-right menu and no report button.
		assertEquals(View.VISIBLE, info._btnTopRight.getVisibility());
		assertEquals(View.GONE, info._baseReport.getVisibility());

		info._btnTopRight.performClick();
		// Item 0 of the owner menu, then the confirmation, deletes the post and closes the screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickInDialog("확인");
		waitFor(info::isFinishing);
		assertEquals(6, gallery().length());
		returnFrom(info, star);
		waitFor(() -> nos(star._multiList).equals("10,11,12,13,14,15,"));
	}

	// ---------------------------------------------------------------------------------------------

	private static AtvStar openGallery() {
		AtvStar star = start(AtvStar.class, new Intent());
		waitFor(() -> star._multiList.getCountAll() > 0);
		return star;
	}

	/** Lets the list lay out and the next-page request it asks for at the bottom come back. */
	private static void settle(AtvStar star) {
		// Lets the list lay out, then waits until the page request it asks for near the bottom has
		// come back.
		runFor(100);
		waitFor(() -> !star._is_call_api_ing);
	}

	/** Taps the photo of the i-th post (two a row) and starts the detail screen it asks for. */
	private static AtvStarRoomInfo openRow(AtvStar star, int i) {
		runFor(100);
		// Child 0 of the list is not a post row, so post i sits in child 1 + i/2, left image for
		// even i: post 3 is child 2, img02.
		star._multiList.getChildAt(1 + i / 2).findViewById(i % 2 == 0 ? R.id.img01 : R.id.img02).performClick();
		AtvStarRoomInfo info = openedInfo(star);
		runFor(100);
		return info;
	}

	/** Back on the detail screen; its result goes to the gallery as the request 7419 it came from. */
	private static void returnFrom(AtvStarRoomInfo info, AtvStar star) {
		// The delete flow has already finished the screen, so back is pressed only while it is
		// still open.
		if (!info.isFinishing())
			info.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		settle(star);
		// receiveResult looks up the request code of the matching started intent, so an intent for
		// AtvStarRoomInfo routes the result as the request the detail came from.
		Intent request = new Intent(star, AtvStarRoomInfo.class);
		shadowOf(star).receiveResult(request, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		runFor(100);
	}

	private static String rowText(AtvStar star, int i) {
		runFor(100);
		// Same row and side mapping as openRow, reading the counts line under the photo.
		return ((TextView) star._multiList.getChildAt(1 + i / 2).findViewById(i % 2 == 0 ? R.id.txtInfo01 : R.id.txtInfo02)).getText().toString();
	}

	private static JSONArray gallery() {
		// The server's recent listing of gallery posts (type 2, up to 30), taken from
		// data.list_data.
		return JsonUtil.getJSONArray(JsonUtil.getJSONObject(call(api().board_listing(token(), "recent", 30, "-1", 2, "")), "data"), "list_data");
	}

	private static JSONObject galleryPost(int no) {
		return byNo(gallery(), no);
	}
}
