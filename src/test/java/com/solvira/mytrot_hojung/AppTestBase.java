package com.solvira.mytrot_hojung;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvira.mytrot_hojung.atv.AtvIntro;
import com.solvira.mytrot_hojung.atv.more.AtvMore;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomInfo;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomMain;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.solvira.mytrot_hojung.view.JsonListView;

import org.json.JSONArray;
import org.json.JSONObject;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import stubserver.StubServer;

/**
 * Starts the stand-in server in-process on a free port and points the app's server setting at it;
 * holds the helpers the tests share (screens, dialogs, server calls).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The More tab's prompt on the first visit of a member without a phone. */
	protected static final String PHONE_PROMPT = "핸드폰 번호를 인증 하시겠습니까?\n\n인증을 해두시면 나중에 재설치 시 핸드폰 번호로 기존 정보를 불러올 수 있습니다.";

	protected static StubServer server;

	/** The app. */
	protected final Context ctx = RuntimeEnvironment.getApplication();

	/** The More tab that openMore started. */
	protected ActivityController<AtvMore> moreScreen;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("mytrot.server.url", "http://127.0.0.1:" + server.port() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	// ---- the looper and screens

	/** Runs the main looper (the app's callbacks) until cond holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while(!cond.getAsBoolean()) {
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Lets the main looper's clock run on by the given time (delayed posts). */
	protected static void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** A new member as the app makes one: AtvIntro, until it starts the home screen (its intent left unread). */
	protected static AtvIntro startIntro() {
		AtvIntro intro = start(AtvIntro.class, new Intent());
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		return intro;
	}

	/** A new member as the app makes one (AtvIntro); returns the intent it opens the home screen with. */
	protected static Intent newMember() {
		return shadowOf(startIntro()).getNextStartedActivity();
	}

	/** A new member who has picked 별하랑 (artist 1, room star_01) as favourite, stored as the app's user. */
	protected static void newFan() {
		newMember();
		call(api().member_update_favorite_artist(token(), 1));
		becomeMember(token());
	}

	/** A new member as a user gets one: start → home (which stores the app config) → menu 4. */
	protected AtvMore openMore() {
		AtvVote home = start(AtvVote.class, newMember());
		runFor(1100);
		waitFor(() -> !SPUtil.getInstance().readString(home, "spu.pn.sys", "SPU_K_RCMD_CODE", "").isEmpty());
		home.findViewById(R.id.btnMenu4).performClick();
		moreScreen = Robolectric.buildActivity(AtvMore.class, shadowOf(home).getNextStartedActivity()).setup();
		waitFor(() -> dialog(PHONE_PROMPT) != null && noCallPending());
		return moreScreen.get();
	}

	/** More → 별방: the star room of the stored member's favourite artist. */
	protected static AtvStarRoomMain openMain() {
		AtvMore more = start(AtvMore.class, new Intent());
		waitFor(() -> more._baseStarRoom.isShown());
		more._baseStarRoom.performClick();
		AtvStarRoomMain main = start(AtvStarRoomMain.class, shadowOf(more).getNextStartedActivity());
		waitFor(() -> main._artist_pic_list != null);
		return main;
	}

	/** Taps the home screen's tab as a user does, and lets the pager build its fragment. */
	protected static Fragment openTab(AtvVote home, int index) {
		home._slideTab.mTabs.get(index)._btnTab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home._adapter.mFragments.get(index);
	}

	/** Taps the i-th row of the list as the adapter builds it. */
	protected static void tapRow(GListView list, int i) {
		list.getAdapter().getView(i, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the view id in the i-th row of the list as the adapter builds it. */
	protected static String rowText(GListView list, int i, int id) {
		return text(list.getAdapter().getView(i, null, list), id);
	}

	/** The post's detail screen a tap on from asked for (request 7419), started, with its comments listed. */
	protected static AtvStarRoomInfo openedInfo(Activity from) {
		ShadowActivity.IntentForResult it = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(7419, it.requestCode);
		AtvStarRoomInfo info = start(AtvStarRoomInfo.class, it.intent);
		waitFor(() -> info._list.getCountAll() > 0);
		return info;
	}

	/** The comment row at i as the list builds it (the post header fills the screen above it). */
	protected static View commentRow(AtvStarRoomInfo info, int i) {
		return info._list.getAdapter().getView(i, null, info._list);
	}

	/** The text of the view id on the screen. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the view id under v. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The "no" of every item of the list, each followed by a comma. */
	protected static String nos(JsonListView<?> list) {
		StringBuilder b = new StringBuilder();
		for (JSONObject o : list.getAdapter().mList)
			b.append(JsonUtil.getInteger(o, "no")).append(',');
		return b.toString();
	}

	/** The item of the list whose "no" is no, or null. */
	protected static JSONObject byNo(JSONArray list, int no) {
		for (int i = 0; i < list.length(); i++)
			if (JsonUtil.getInteger(JsonUtil.getJSONObject(list, i), "no") == no)
				return JsonUtil.getJSONObject(list, i);
		return null;
	}

	// ---- dialogs

	/** True when no server call of the app is under way; the replies that came are handled first. */
	protected static boolean noCallPending() {
		Dispatcher calls = ((OkHttpClient) APIClient.getClient().callFactory()).dispatcher();
		boolean none = calls.runningCallsCount() + calls.queuedCallsCount() == 0;
		shadowOf(Looper.getMainLooper()).idle();
		return none;
	}

	/** Clicks the view showing exactly this text in the newest showing dialog that has it, and lets the calls it makes finish. */
	protected static void clickInDialog(String text) {
		Dialog d = dialog(text);
		if(d == null) throw new AssertionError("no \"" + text + "\" in a dialog");
		find(d.getWindow().getDecorView(), text).performClick();
		waitFor(AppTestBase::noCallPending);
	}

	/** The showing dialog (newest first) with a view that shows this text, or null. */
	protected static Dialog dialog(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null)
				return shown.get(i);
		return null;
	}

	/** Clicks the button in the newest dialog that shows the message, and lets the calls it makes finish. */
	protected static void click(String button, String message) {
		waitFor(() -> dialog(message) != null && find(dialog(message).getWindow().getDecorView(), button) != null);
		find(dialog(message).getWindow().getDecorView(), button).performClick();
		waitFor(AppTestBase::noCallPending);
	}

	/** Types into the input of the newest showing dialog that has one. */
	protected static void typeInDialog(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			EditText e = shown.get(i).isShowing() ? editText(shown.get(i).getWindow().getDecorView()) : null;
			if (e != null) {
				e.setText(text);
				return;
			}
		}
		throw new AssertionError("no input in a dialog");
	}

	/** Clicks the item showing this text in the latest list dialog. */
	protected static void pickItem(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(d).getItems();
		for (int i = 0; i < items.length; i++)
			if (text.contentEquals(items[i])) {
				shadowOf(d).clickOnItem(i);
				return;
			}
		throw new AssertionError("no item " + text);
	}

	protected static View find(View root, String text) {
		if(root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
		if(root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for(int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text);
				if(v != null) return v;
			}
		}
		return null;
	}

	/** The first input under v, or null. */
	protected static EditText editText(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editText(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	// ---- photos

	/** Taps the button of the screen and answers the picker it starts with the picture at uri. */
	protected static void pickPhoto(Activity screen, int button, Uri uri) {
		screen.findViewById(button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The gallery app's provider as far as the screens ask it: a picture's type from its name. */
	public static class Gallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) {
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
		}
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A picture of w × h in the format, served by the content resolver under a content Uri named name. */
	protected static Uri image(String name, int w, int h, String format) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		byte[] bytes = encode(w, h, format);
		Uri uri = Uri.parse("content://media/external/images/media/" + name);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
		return uri;
	}

	/** A png picture of w × h. */
	protected static byte[] png(int w, int h) throws Exception {
		return encode(w, h, "png");
	}

	/** A picture of w × h, encoded in the format. */
	protected static byte[] encode(int w, int h, String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	// ---- the server

	/** The app's own server calls. */
	protected static APIInterface api() {
		return APIClient.getClient().create(APIInterface.class);
	}

	/** The stored member's token. */
	protected static String token() {
		return SPUtil.getInstance().getUserNoEnc(RuntimeEnvironment.getApplication());
	}

	/** Runs the call now; its whole reply. */
	protected static JSONObject call(Call<JsonObject> c) {
		try {
			return new JSONObject(c.execute().body().toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the call now; its reply must have code 0; its data. */
	protected static JsonObject data(Call<JsonObject> call) {
		JsonObject body;
		try {
			body = call.execute().body();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		assertEquals(body.toString(), 0, body.get("code").getAsInt());
		return body.getAsJsonObject("data");
	}

	/** A text form part. */
	protected static RequestBody textPart(String s) {
		return RequestBody.create(MediaType.parse("text/plain"), s);
	}

	/** The stored member as the server holds it now. */
	protected static JsonObject serverMember() {
		return serverMember(token());
	}

	/** The member of the token as the server holds it now. */
	protected static JsonObject serverMember(String token) {
		return data(api().member_get_by_no(token));
	}

	/** Stores the member of the token as the app's user (what the app does after member_get_by_no). */
	protected static void becomeMember(String no) {
		JSONObject m = JsonUtil.getJSONObject(call(api().member_get_by_no(no)), "data");
		SPUtil.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), m);
	}

	/** The stat of the stored member's mission with this code, as the server holds it. */
	protected static int missionStat(String code) {
		for (JsonElement e : data(api().memberMission_get(token())).getAsJsonArray("list"))
			if (code.equals(e.getAsJsonObject().get("code").getAsString())) return i(e.getAsJsonObject(), "stat");
		throw new AssertionError("no mission " + code);
	}

	/** One call to the stand-in server as the app makes it (form POST, the stored member's token "toke"). */
	protected static JsonObject post(String ssid, String... kv) {
		return postAs(token(), ssid, kv);
	}

	/** One call to the stand-in server as the app makes it (form POST, token "toke"). */
	protected static JsonObject postAs(String token, String ssid, String... kv) {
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

	/** A field of the stand-in server's state (its Api object), read as it stands. */
	protected static Object serverState(String field) throws Exception {
		java.lang.reflect.Field f = server.getClass().getDeclaredField("api");
		f.setAccessible(true);
		Object api = f.get(server);
		java.lang.reflect.Field s = api.getClass().getDeclaredField(field);
		s.setAccessible(true);
		return s.get(api);
	}

	/** The target member of the latest stored report of the type (read from the server's state). */
	protected static String reportTarget(String type) throws Exception {
		String target = null;
		for (Object o : (List<?>) serverState("reports")) {
			JsonObject rep = (JsonObject) o;
			if (type.equals(rep.get("type").getAsString()))
				target = rep.get("target_member_no").getAsString();
		}
		return target;
	}

	/** The member k of o as an int. */
	protected static int i(JsonObject o, String k) { return o.get(k).getAsInt(); }

	/** The member k of o as a double. */
	protected static double d(JsonObject o, String k) { return o.get(k).getAsDouble(); }
}
