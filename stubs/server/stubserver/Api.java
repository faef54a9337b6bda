/*
 * Builds every record at start from seed.json, turning the seed's offsets in days into times
 * before the start time. Calls then go through handle(), which is synchronized, records the
 * request's base URL and lets dispatch route the ssid to one action method that returns {message,
 * data}. An ApiError thrown at any depth becomes the reply's non-zero code. Most actions first
 * find the caller by the "toke" parameter through me(). Times are kept as "yyyy-MM-dd HH:mm:ss"
 * strings and filtered by comparing them as text. Likes, blocks and one-time rewards are kept as
 * strings in the shared marks set. Member keys starting with "_" stay internal, because memberJson
 * leaves them out.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stands in for the app's backend: every call the app makes ("ssid" = module.action), answered
 * from state kept in memory and seeded from seed.json. Replies are {"code","message","data"};
 * code 0 is success and every other code carries a message. Paths under "/" in stored records
 * (images, uploads, pages) go out as absolute URLs to this server.
 */
public class Api {

	/** A refused call: its code and message become the reply; extra keys go to the reply's root. */
	static class ApiError extends RuntimeException {
		final int code;
		final JsonObject root = new JsonObject();

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A file part of a multipart request. */
	static class Upload {
		String fileName;
		String contentType;
		byte[] bytes;
	}

	static final ZoneId ZONE = ZoneId.systemDefault();
	/** The draw's can_apply_dttm is read by the app as the time at GMT+9 (AtvMoreCharge.updateRemainTime). */
	static final ZoneId DRAW_ZONE = ZoneOffset.ofHours(9);
	static final DateTimeFormatter DTTM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final long HOUR = 3600_000L;
	static final long DAY = 24 * HOUR;
	/** Newest first: by reg_dttm, then by no. */
	static final Comparator<JsonObject> RECENT = Comparator.comparing((JsonObject r) -> s(r, "reg_dttm")).reversed()
			.thenComparingInt(r -> -i(r, "no"));

	final JsonObject config;
	final JsonObject rules;
	final JsonObject missionReward;
	final JsonObject ppBonus;
	final List<JsonObject> artists = new ArrayList<>();
	final Map<String, JsonObject> members = new LinkedHashMap<>();
	final List<JsonObject> voteLog = new ArrayList<>();
	final List<JsonObject> videos = new ArrayList<>();
	final List<JsonObject> vodPlays = new ArrayList<>();
	final List<JsonObject> pics = new ArrayList<>();
	final List<JsonObject> posts = new ArrayList<>();
	final List<JsonObject> promos = new ArrayList<>();
	final List<JsonObject> comments = new ArrayList<>();
	/** Notifications kept for a member: another member's comment on their post (type 40) or reply to their comment (41). */
	final List<JsonObject> pushes = new ArrayList<>();
	final List<JsonObject> vsList = new ArrayList<>();
	final List<JsonObject> funds = new ArrayList<>();
	final List<JsonObject> fundHearts = new ArrayList<>();
	final List<JsonObject> ppSlots = new ArrayList<>();
	final List<JsonObject> newspics = new ArrayList<>();
	final List<JsonObject> notices = new ArrayList<>();
	final List<JsonObject> faqs = new ArrayList<>();
	final List<JsonObject> lucky = new ArrayList<>();
	final List<JsonObject> puzzleLog = new ArrayList<>();
	final List<JsonObject> missions = new ArrayList<>();
	final Map<String, JsonObject> missionState = new HashMap<>();
	final List<JsonObject> pointHist = new ArrayList<>();
	final List<JsonObject> heartHist = new ArrayList<>();
	final List<JsonObject> donations = new ArrayList<>();
	final List<JsonObject> clickLog = new ArrayList<>();
	final List<JsonObject> attendance = new ArrayList<>();
	final List<JsonObject> reports = new ArrayList<>();
	final List<JsonObject> inquiries = new ArrayList<>();
	final List<JsonObject> items = new ArrayList<>();
	/** Per-member marks: likes, blocks, rewards already paid. */
	final Set<String> marks = new HashSet<>();
	/** Uploaded files by their path "/upload/n.ext". */
	final Map<String, Upload> uploads = new HashMap<>();
	final Random random = new Random();

	int nextMemberNo = 1001, nextPicNo = 1, nextPostNo = 1, nextCommentNo = 1, nextHistNo = 1, nextUploadNo = 1;
	/** "http://host:port" of the request being answered. */
	String base = "";

	// =============================================================================================
	// seed

	public Api() {
		JsonObject seed;
		try (InputStream in = openSeed()) {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("seed.json not readable", e);
		}
		config = seed.getAsJsonObject("config_info");
		rules = seed.getAsJsonObject("rules");
		missionReward = seed.getAsJsonObject("mission_reward");
		ppBonus = seed.getAsJsonObject("ppobkki").getAsJsonObject("bonus");
		long now = now();

		for (JsonElement e : seed.getAsJsonArray("artists")) {
			JsonObject a = e.getAsJsonObject();
			artists.add(obj("no", i(a, "no"), "name", s(a, "name"), "gender", s(a, "gender"), "artist_board_id", s(a, "board"),
					"pic", "/img/artist_" + i(a, "no") + ".png", "_base_vote", i(a, "vote_cnt")));
		}
		for (JsonElement e : seed.getAsJsonArray("members")) {
			JsonObject sm = e.getAsJsonObject();
			JsonObject m = newMember(s(sm, "member_no"));
			for (Map.Entry<String, JsonElement> x : sm.entrySet())
				m.add(x.getKey(), x.getValue().deepCopy());
			m.addProperty("_reg", now - (long) (d(m, "reg_days_ago") * DAY));
			m.addProperty("_artist_reg", now - (long) (d(m, "artist_days_ago") * DAY));
			m.remove("reg_days_ago");
			m.remove("artist_days_ago");
			members.put(s(m, "member_no"), m);
			nextMemberNo = Math.max(nextMemberNo, Integer.parseInt(s(m, "member_no")) + 1);
		}
		for (JsonElement e : seed.getAsJsonArray("vote_log")) {
			JsonObject v = e.getAsJsonObject();
			voteLog.add(obj("member_no", s(v, "member_no"), "artist_no", i(v, "artist_no"), "cnt", i(v, "cnt"), "reg_dttm", ago(v, now)));
		}
		for (JsonElement e : seed.getAsJsonArray("videos")) {
			JsonObject v = e.getAsJsonObject().deepCopy();
			v.addProperty("reg_dttm", ago(v, now));
			v.remove("days_ago");
			videos.add(v);
		}
		for (JsonElement e : seed.getAsJsonArray("vod_plays")) {
			JsonObject v = e.getAsJsonObject();
			JsonObject vod = find(videos, i(v, "vod_no"));
			vodPlays.add(obj("member_no", s(v, "member_no"), "vod_no", i(v, "vod_no"), "artist_no", i(vod, "artist_no"), "reg_dttm", ago(v, now)));
		}
		for (JsonElement e : seed.getAsJsonArray("artist_pics")) {
			JsonObject p = e.getAsJsonObject();
			pics.add(obj("no", i(p, "no"), "artist_no", i(p, "artist_no"), "member_no", s(p, "member_no"), "like_cnt", i(p, "like_cnt"),
					"path", "/img/pic_" + i(p, "no") + ".png", "reg_dttm", ago(p, now)));
			nextPicNo = Math.max(nextPicNo, i(p, "no") + 1);
		}
		for (JsonElement e : seed.getAsJsonArray("posts")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject artist = artistByBoard(s(p, "board"));
			posts.add(obj("no", i(p, "no"), "artist_board_id", s(p, "board"), "artist_no", artist == null ? 0 : i(artist, "no"),
					"category", i(p, "category"), "member_no", s(p, "member_no"), "cont", s(p, "cont"),
					"img01", p.get("img").getAsBoolean() ? "/img/post_" + i(p, "no") + ".png" : "",
					"like_cnt", i(p, "like_cnt"), "hate_cnt", 0, "read_cnt", i(p, "read_cnt"), "download_cnt", 0, "comment_cnt", 0,
					"reg_dttm", ago(p, now)));
			nextPostNo = Math.max(nextPostNo, i(p, "no") + 1);
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			int no = i(c, "no");
			comments.add(obj("no", no, "board_no", i(c, "board_no"), "g0", i(c, "parent") > 0 ? i(c, "parent") : no,
					"member_no", s(c, "member_no"), "cont", s(c, "cont"), "reg_dttm", ago(c, now)));
			inc(find(posts, i(c, "board_no")), "comment_cnt", 1);
			nextCommentNo = Math.max(nextCommentNo, no + 1);
		}
		for (JsonElement e : seed.getAsJsonArray("vs")) {
			JsonObject v = e.getAsJsonObject().deepCopy();
			int no = i(v, "no");
			JsonArray picks = v.getAsJsonArray("picks");
			JsonArray item = new JsonArray();
			item.add(obj("no", 1, "img01", "/img/vs_" + no + "_a.png", "pick_cnt", picks.get(0).getAsInt()));
			item.add(obj("no", 2, "img01", "/img/vs_" + no + "_b.png", "pick_cnt", picks.get(1).getAsInt()));
			v.add("item", item);
			v.addProperty("vs_pick_cnt", picks.get(0).getAsInt() + picks.get(1).getAsInt());
			v.remove("picks");
			v.addProperty("reg_dttm", ago(v, now));
			v.remove("days_ago");
			vsList.add(v);
		}
		for (JsonElement e : seed.getAsJsonArray("funds")) {
			JsonObject f = e.getAsJsonObject();
			int no = i(f, "no");
			String dttm = ago(f, now);
			int cur = 0;
			for (JsonElement pe : f.getAsJsonArray("participants")) {
				JsonObject p = pe.getAsJsonObject();
				fundHearts.add(obj("fund_no", no, "member_no", s(p, "member_no"), "heart", i(p, "heart"), "reg_dttm", dttm));
				cur += i(p, "heart");
			}
			funds.add(obj("no", no, "artist_no", i(f, "artist_no"), "subject", s(f, "subject"), "img_url", "/img/fund_" + no + ".png",
					"heart_goal", i(f, "heart_goal"), "heart_cur", cur, "state", s(f, "state"), "video_url", s(f, "video_url"), "reg_dttm", dttm));
		}
		int slotNo = 1;
		for (JsonElement e : seed.getAsJsonObject("ppobkki").getAsJsonArray("slots")) {
			JsonObject sl = e.getAsJsonObject();
			String usedBy = s(sl, "used_by");
			ppSlots.add(obj("no", slotNo++, "use_yn", usedBy.isEmpty() ? "N" : "Y", "_bonus_num", i(sl, "bonus"), "_member_no", usedBy));
		}
		for (JsonElement e : seed.getAsJsonArray("newspic")) {
			JsonObject n = e.getAsJsonObject();
			int no = i(n, "no");
			newspics.add(obj("no", no, "title", s(n, "title"), "author", s(n, "author"), "category", s(n, "category"),
					"img_url", "/img/news_" + no + ".png", "url", "/page/news/" + no, "reg_dttm", ago(n, now)));
		}
		for (String key : new String[]{"notices", "faqs"})
			for (JsonElement e : seed.getAsJsonArray(key)) {
				JsonObject n = e.getAsJsonObject();
				(key.equals("faqs") ? faqs : notices).add(obj("no", i(n, "no"), "title", s(n, "title"), "cont", s(n, "cont"), "reg_dttm", ago(n, now)));
			}
		for (JsonElement e : seed.getAsJsonArray("puzzle")) {
			JsonObject r = e.getAsJsonObject();
			puzzleLog.add(obj("no", puzzleLog.size() + 1, "member_no", s(r, "member_no"), "sec", i(r, "sec"), "moves", i(r, "moves"), "reg_dttm", ago(r, now)));
		}
		for (JsonElement e : seed.getAsJsonArray("lucky")) {
			JsonObject l = e.getAsJsonObject();
			JsonObject row = obj("dates", ago(l, now).substring(0, 10));
			JsonArray nums = l.getAsJsonArray("nums");
			for (int k = 0; k < nums.size(); k++)
				row.addProperty(String.format("num%02d", k + 1), nums.get(k).getAsInt());
			lucky.add(row);
		}
		for (JsonElement e : seed.getAsJsonArray("missions"))
			missions.add(e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("point_history")) {
			JsonObject h = e.getAsJsonObject();
			pointHist.add(hist(s(h, "member_no"), s(h, "gubun"), s(h, "gubun_dtl"), s(h, "subject"), "", "", "point_amount", d(h, "amount"), ago(h, now)));
		}
		for (JsonElement e : seed.getAsJsonArray("heart_history")) {
			JsonObject h = e.getAsJsonObject();
			heartHist.add(hist(s(h, "member_no"), s(h, "gubun"), s(h, "gubun_dtl"), s(h, "subject"), "", "", "heart_amount", d(h, "amount"), ago(h, now)));
		}
		for (List<JsonObject> hist : List.of(pointHist, heartHist)) {
			hist.sort(Comparator.comparing((JsonObject h) -> s(h, "reg_dttm")));
			for (JsonObject h : hist)
				h.addProperty("no", nextHistNo++);
		}
		for (JsonElement e : seed.getAsJsonArray("donations")) {
			JsonObject dn = e.getAsJsonObject();
			donations.add(obj("member_no", s(dn, "member_no"), "artist_no", i(dn, "artist_no"), "point", i(dn, "point"), "reg_dttm", ago(dn, now)));
		}
	}

	/**
	 * seed.json: the file named by the system property "stubserver.seed", else seed.json on the
	 * class path, else stubs/server/seed.json or ./seed.json from the working directory.
	 */
	static InputStream openSeed() throws java.io.IOException {
		String path = System.getProperty("stubserver.seed");
		if (path != null)
			return new java.io.FileInputStream(path);
		InputStream in = Api.class.getResourceAsStream("/seed.json");
		if (in != null)
			return in;
		java.io.File f = new java.io.File("stubs/server/seed.json");
		return new java.io.FileInputStream(f.exists() ? f : new java.io.File("seed.json"));
	}

	// =============================================================================================
	// dispatcher

	/** Answers one call (null for an unknown ssid); a refused call becomes a non-zero code. */
	public synchronized JsonObject handle(String ssid, Map<String, String> p, Map<String, Upload> files, String base) {
		this.base = base;
		JsonObject reply = new JsonObject();
		try {
			Object[] r = dispatch(ssid, p, files);
			if (r == null)
				return null;
			reply.addProperty("code", 0);
			reply.addProperty("message", (String) r[0]);
			reply.add("data", (JsonObject) r[1]);
		} catch (ApiError e) {
			reply.addProperty("code", e.code);
			reply.addProperty("message", e.getMessage());
			reply.add("data", new JsonObject());
			for (Map.Entry<String, JsonElement> x : e.root.entrySet())
				reply.add(x.getKey(), x.getValue());
		}
		return reply;
	}

	/** Returns {message, data}; null for an ssid this server does not know. */
	Object[] dispatch(String ssid, Map<String, String> p, Map<String, Upload> f) {
		switch (ssid) {
			case "member.get_by_no": return memberGetByNo(p);
			case "member.update_favorite_artist": return memberUpdateFavoriteArtist(p);
			case "member.update_nick": return memberUpdateNick(p);
			case "member.update_phone": return memberUpdatePhone(p);
			case "member.put_rcmd_code": return memberPutRcmdCode(p);
			case "member.out": return memberOut(p);
			case "memberItem.get_all": return memberItemGetAll(p);
			case "memberBlock.block_by_board": return memberBlockByBoard(p);
			case "common.check_app_version": return ok("", obj("config_info", configInfo(members.get(str(p, "toke")))));
			case "notice.listing": return noticeListing(p);
			case "inquiry.ins": return inquiryIns(p);
			case "attendance.attendance": return attendance(p);
			case "attendance.listing": return attendanceListing(p);
			case "logClick.add_log": return logClickAdd(p);
			case "logClick.my_action_info": return logClickMyAction(p);

			case "vote.do_vote": return voteDoVote(p);
			case "vote.my_vote_ticket_info": return ok("", memberJson(me(p)));
			case "vote.put_ticket_init": return votePutTicketInit(p);
			case "vote.put_ticket_ad": return votePutTicketAd(p);
			case "vote.put_ticket_ad_point": return votePutTicketAdPoint(p);
			case "vote.ranking_get_artist": return voteRankingGetArtist(p);

			case "vote.ranking_get_all":
			case "point.ranking_get_all":
			case "heart.ranking_get_all":
			case "board.ranking_get_all":
			case "starroom.ranking_get_all":
			case "donate.ranking_get_all":
			case "artistVod.ranking_get_all": return ranking(ssid, p);
			case "puzzle.put_record": return puzzlePutRecord(p);
			case "puzzle.ranking_get_all": return puzzleRanking(p);

			case "artist.vote_listing": return artistVoteListing(p);
			case "artist.artist_pic_list_recent": return artistPicList(p, false);
			case "artist.artist_pic_list_like": return artistPicList(p, true);
			case "artist.artist_pic_like": return artistPicLike(p, true);
			case "artist.artist_pic_unlike": return artistPicLike(p, false);
			case "artist.artist_pic_ins": return artistPicIns(p, f);

			case "artistvod.listing": return artistvodListing(p);
			case "artistvod.play_start": return artistvodPlay(p, true);
			case "artistvod.play_end": return artistvodPlay(p, false);

			case "point.vod_point": return pointVodPoint(p);
			case "point.buy_vote_ticket": return pointBuyVoteTicket(p);
			case "point.buy_heart": return pointBuyHeart(p);
			case "heart.open_heart_ticket": return heartOpenHeartTicket(p);
			case "memberPointHistory.listing": return historyListing(p, pointHist);
			case "memberHeartHistory.listing": return historyListing(p, heartHist);

			case "memberMission.get": return missionGet(p);
			case "memberMission.bonus": return missionBonus(p);
			case "memberMission.check_mission_podong": return missionCheck(p, "READ_PODONG");
			case "memberMission.check_mission_ad_movie": return missionCheck(p, "READ_AD_MOVIE");
			case "memberMission.check_mission_view_blog": return missionCheck(p, "READ_BLOG");
			case "push.listing": return pushListing(p);

			case "ppobkki.get_list": return ppobkkiGetList(p);
			case "ppobkki.play": return ppobkkiPlay(p);
			case "ppobkki.run_time_cheat": return ppobkkiRunTimeCheat(p);
			case "newspic.get_newspic_info": return newspicInfo(p);
			case "luckyNumber.get_today_number_list": return luckyNumbers(p);

			case "eventFund.get_list": return eventFundGetList(p);
			case "eventFund.get": return eventFundGet(p);
			case "eventFund.put_heart": return eventFundPutHeart(p);
			case "donate.do_donate": return donateDoDonate(p);

			case "board.listing": return boardListing(p);
			case "vs.listing": return vsListing(p);
			case "boardPromo.ins": return boardPromoIns(p, f);
			case "vs.view": return vsView(p);
			case "vs.pick": return vsPick(p);

			case "boardStar.get_starroom_main_data": return starroomMainData(p);
			case "boardStar.listing": return boardStarListing(p);
			case "boardStar.view": return boardStarView(p);
			case "boardStar.inc_like": return boardStarIncLike(p);
			case "boardStar.inc_download": return boardStarIncDownload(p);
			case "boardStar.cmt_ins": return boardStarCmtIns(p);
			case "boardStar.cmt_del": return boardStarCmtDel(p);
			case "boardStar.del": return boardStarDel(p);
			case "boardStar.ins": return boardStarIns(p, f);
			case "accuse.ins_direct": return accuseInsDirect(p);
		}
		return null;
	}

	// =============================================================================================
	// member, app, logs

	Object[] memberGetByNo(Map<String, String> p) {
		JsonObject m = members.get(str(p, "toke"));
		if (m == null) {
			m = newMember(String.valueOf(nextMemberNo++));
			members.put(s(m, "member_no"), m);
		}
		return ok("", memberJson(m));
	}

	/** A new member: login type A, level 1, the starting balances of rules.new_member. */
	JsonObject newMember(String no) {
		JsonObject def = rules.getAsJsonObject("new_member");
		return obj("member_no", no, "nick", "트롯팬" + no, "login_type", "A", "email", "", "phone", "", "put_rcmd_code", "", "rcmd_code", "MT" + no,
				"lv_pnt", 0, "artist_no", 0, "vote_cnt", i(def, "vote_cnt"), "point", d(def, "point"), "heart", d(def, "heart"),
				"heart_per", i(def, "heart_per"), "voted_cnt", 0, "vod_cnt", 0, "vod_time", 0, "board_write_cnt", 0,
				"get_like_cnt", 0, "put_like_cnt", 0, "point_get", 0, "point_use", 0, "success_cnt", 0,
				"_reg", now(), "_artist_reg", 0L);
	}

	Object[] memberUpdateFavoriteArtist(Map<String, String> p) {
		JsonObject m = me(p);
		int artistNo = num(p, "artist_no");
		if (artistNo < 1) {
			m.addProperty("artist_no", 0);
			m.addProperty("_artist_reg", 0L);
			return ok("최애 가수가 해제 되었습니다.", memberJson(m));
		}
		JsonObject a = artist(artistNo);
		m.addProperty("artist_no", artistNo);
		m.addProperty("_artist_reg", now());
		return ok(s(a, "name") + " 님을 최애 가수로 설정하였습니다.", memberJson(m));
	}

	Object[] memberUpdateNick(Map<String, String> p) {
		JsonObject m = me(p);
		String nick = str(p, "nick").trim();
		if (nick.isEmpty())
			throw new ApiError(2, "닉네임을 입력해주세요.");
		m.addProperty("nick", nick);
		return ok("닉네임이 변경 되었습니다.", memberJson(m));
	}

	Object[] memberUpdatePhone(Map<String, String> p) {
		JsonObject m = me(p);
		String phone = str(p, "phone").trim();
		if (phone.isEmpty())
			throw new ApiError(2, "핸드폰 번호를 입력해주세요.");
		m.addProperty("phone", phone);
		return ok("핸드폰 번호가 인증 되었습니다.", memberJson(m));
	}

	/**
	 * Stores another member's referral code once; both get points (config RCMD_POINT to the one who
	 * enters it, RCMD_POINT_RCV to its owner), as the share text promises.
	 */
	Object[] memberPutRcmdCode(Map<String, String> p) {
		JsonObject m = me(p);
		String code = str(p, "rcmd_code").trim();
		if (!s(m, "put_rcmd_code").isEmpty())
			throw new ApiError(2, "추천인 코드를 이미 등록 하셨습니다.");
		if (code.isEmpty())
			throw new ApiError(3, "추천인 코드를 입력해주세요.");
		JsonObject owner = null;
		for (JsonObject x : members.values())
			if (code.equalsIgnoreCase(s(x, "rcmd_code")))
				owner = x;
		if (owner == null)
			throw new ApiError(4, "없는 추천인 코드입니다.");
		if (owner == m)
			throw new ApiError(5, "본인의 추천인 코드는 입력할 수 없습니다.");
		m.addProperty("put_rcmd_code", s(owner, "rcmd_code"));
		addPoint(m, i(config, "RCMD_POINT"), "GET", "GET_RCMD", "추천인 코드 입력", "", "");
		addPoint(owner, i(config, "RCMD_POINT_RCV"), "GET", "GET_RCMD", "친구 초대 (" + s(m, "nick") + ")", "", "");
		return ok(String.format("추천인 코드가 등록 되었습니다. %dP가 지급되었습니다.", i(config, "RCMD_POINT")), memberJson(m));
	}

	Object[] memberOut(Map<String, String> p) {
		JsonObject m = me(p);
		members.remove(s(m, "member_no"));
		missionState.remove(s(m, "member_no"));
		return ok("탈퇴 처리 되었습니다.", new JsonObject());
	}

	Object[] memberItemGetAll(Map<String, String> p) {
		JsonObject m = me(p);
		String type = str(p, "type");
		JsonArray list = new JsonArray();
		for (JsonObject it : items)
			if (s(it, "member_no").equals(s(m, "member_no")) && (type.isEmpty() || type.equals(s(it, "type"))))
				list.add(it.deepCopy());
		return ok("", obj("data", list));
	}

	Object[] memberBlockByBoard(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject post = post(num(p, "board_no"));
		if (s(post, "member_no").equals(s(m, "member_no")))
			throw new ApiError(2, "본인은 차단할 수 없습니다.");
		marks.add("block:" + s(m, "member_no") + ":" + s(post, "member_no"));
		return ok("차단 되었습니다.", new JsonObject());
	}

	/** The app config; RCMD_CODE is the asking member's own referral code (the share text's). */
	JsonObject configInfo(JsonObject m) {
		JsonObject c = config.deepCopy();
		if (m != null)
			c.addProperty("RCMD_CODE", s(m, "rcmd_code"));
		for (Map.Entry<String, JsonElement> e : config.entrySet())
			if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString() && e.getValue().getAsString().startsWith("/"))
				c.addProperty(e.getKey(), base + e.getValue().getAsString());
		return c;
	}

	/** Notices (type "notice", numbered as LASTEST_NOTICE_NO counts) or FAQ ("faq"), newest first. */
	Object[] noticeListing(Map<String, String> p) {
		me(p);
		String type = str(p, "type");
		if (!type.equals("notice") && !type.equals("faq"))
			throw new ApiError(2, "게시판 정보가 없습니다.");
		List<JsonObject> rows = new ArrayList<>(type.equals("faq") ? faqs : notices);
		rows.sort(RECENT);
		return ok("", listOf(rows));
	}

	/** A video request (type 1) or an inquiry (type 2) from the More tab, stored as typed. */
	Object[] inquiryIns(Map<String, String> p) {
		JsonObject m = me(p);
		String type = str(p, "type");
		String cont = str(p, "cont").trim();
		if (!type.equals("1") && !type.equals("2"))
			throw new ApiError(2, "요청 종류를 확인해주세요.");
		if (cont.isEmpty())
			throw new ApiError(3, "내용을 입력해주세요.");
		JsonObject r = obj("no", inquiries.size() + 1, "member_no", s(m, "member_no"), "type", type, "cont", cont, "reg_dttm", fmt(now()));
		inquiries.add(r);
		return ok(type.equals("1") ? "영상 추가 요청이 접수되었습니다." : "문의가 접수되었습니다.", obj("no", i(r, "no")));
	}

	Object[] attendance(Map<String, String> p) {
		JsonObject m = me(p);
		String today = today();
		for (JsonObject a : attendance)
			if (s(a, "member_no").equals(s(m, "member_no")) && s(a, "date").equals(today))
				throw new ApiError(1, "오늘은 이미 출석하셨습니다.");
		attendance.add(obj("member_no", s(m, "member_no"), "date", today, "reg_dttm", fmt(now())));
		int vote = i(rules, "attendance_vote");
		inc(m, "vote_cnt", vote);
		inc(m, "lv_pnt", 5);
		progress(m, "ATTENDANCE", 1);
		return ok("출석 체크 완료! 투표권 " + vote + "장이 지급되었습니다.", memberJson(m));
	}

	/** The member's attendance days of the current month, newest first. */
	Object[] attendanceListing(Map<String, String> p) {
		JsonObject m = me(p);
		String month = today().substring(0, 8);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : attendance)
			if (s(a, "member_no").equals(s(m, "member_no")) && s(a, "date").startsWith(month))
				rows.add(obj("date", s(a, "date"), "reg_dttm", s(a, "reg_dttm")));
		rows.sort(RECENT);
		return ok("", listOf(rows));
	}

	Object[] logClickAdd(Map<String, String> p) {
		JsonObject m = me(p);
		clickLog.add(obj("member_no", s(m, "member_no"), "log_code", str(p, "log_code"), "reg_dttm", fmt(now())));
		return ok("", new JsonObject());
	}

	/** Counts the member's logged clicks whose code starts with action_code (REVIEW counts REVIEW_01). */
	Object[] logClickMyAction(Map<String, String> p) {
		JsonObject m = me(p);
		String code = str(p, "action_code");
		int cnt = 0;
		for (JsonObject c : clickLog)
			if (s(c, "member_no").equals(s(m, "member_no")) && !code.isEmpty() && s(c, "log_code").startsWith(code))
				cnt++;
		return ok("", obj("cnt", cnt));
	}

	// =============================================================================================
	// votes and tickets

	Object[] voteDoVote(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject a = artist(num(p, "artist_no"));
		int n = num(p, "vote_cnt");
		if (n < 1)
			throw new ApiError(2, "투표할 투표권 수를 확인해주세요.");
		if (i(m, "vote_cnt") < n)
			throw new ApiError(3, "투표권이 부족합니다. (보유 " + i(m, "vote_cnt") + "장)");
		inc(m, "vote_cnt", -n);
		inc(m, "voted_cnt", n);
		inc(m, "lv_pnt", n);
		voteLog.add(obj("member_no", s(m, "member_no"), "artist_no", i(a, "no"), "cnt", n, "reg_dttm", fmt(now())));
		progress(m, "VOTE", n);
		return ok(String.format("%s 님에게 투표권 %d장이 투표 되었습니다.", s(a, "name"), n),
				obj("vote_cnt", i(m, "vote_cnt"), "artist", artistJson(a, m)));
	}

	/** Grants the free allotment when the member has no ticket and the cooldown has run out. */
	Object[] votePutTicketInit(Map<String, String> p) {
		JsonObject m = me(p);
		if (i(m, "vote_cnt") >= 1 || now() < l(m, "_free_next"))
			return ok("", memberJson(m));
		int cnt = i(rules, "ticket_init_cnt");
		inc(m, "vote_cnt", cnt);
		m.addProperty("_free_next", now() + i(rules, "ticket_init_minutes") * 60_000L);
		return ok("무료 투표권 " + cnt + "장이 지급되었습니다.", memberJson(m));
	}

	Object[] votePutTicketAd(Map<String, String> p) {
		JsonObject m = me(p);
		int cnt = num(p, "ticket_cnt");
		if (cnt < 1)
			throw new ApiError(2, "지급할 투표권 수를 확인해주세요.");
		inc(m, "vote_cnt", cnt);
		return ok("투표권 " + cnt + "장이 지급되었습니다.", memberJson(m));
	}

	/** The ad / news-reading reward: tickets and points at the configured rates, heart draw charge. */
	Object[] votePutTicketAdPoint(Map<String, String> p) {
		JsonObject m = me(p);
		String descrp = str(p, "descrp");
		int newspicNo = num(p, "newspic_no");
		String mark = "newspic:" + s(m, "member_no") + ":" + newspicNo;
		if (newspicNo > 0 && marks.contains(mark))
			throw new ApiError(1, "이미 보상을 받은 글입니다.");
		if (newspicNo > 0)
			marks.add(mark);
		int tickets = i(config, "AD_TICKET_AMOUNT");
		double point = d(config, "AD_POINT_AMOUNT");
		boolean news = descrp.startsWith("newspic");
		inc(m, "vote_cnt", tickets);
		addPoint(m, point, "GET", "GET_AD", news ? "오늘의 HOT이슈 읽기" : "광고 시청", "", "");
		m.addProperty("heart_per", Math.min(100, i(m, "heart_per") + i(rules, "heart_per_ad")));
		progress(m, "GET_AD_BONUS", 1);
		return ok(String.format("투표권 %d장, 포인트 %sP가 적립되었습니다.", tickets, num(point)),
				obj("member", memberJson(m), "amount_ticket_ad", tickets, "point_amount", point));
	}

	/** Artist vote totals for a month (ym yyyyMM) or a week (ymd yyyyMMdd of its Monday). */
	Object[] voteRankingGetArtist(Map<String, String> p) {
		me(p);
		String term = str(p, "term");
		LocalDate today = LocalDate.now(ZONE);
		String from, to;
		if ("week".equals(term)) {
			String ymd = str(p, "ymd");
			LocalDate start = ymd.length() == 8 ? LocalDate.parse(ymd, DateTimeFormatter.BASIC_ISO_DATE) : weekStart(today);
			from = start + " 00:00:00";
			to = start.plusDays(7) + " 00:00:00";
		} else {
			String ym = str(p, "ym");
			LocalDate start = ym.length() == 6 ? LocalDate.of(Integer.parseInt(ym.substring(0, 4)), Integer.parseInt(ym.substring(4, 6)), 1) : today.withDayOfMonth(1);
			from = start + " 00:00:00";
			to = start.plusMonths(1) + " 00:00:00";
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : artists) {
			int sum = 0;
			for (JsonObject v : voteLog)
				if (i(v, "artist_no") == i(a, "no") && between(s(v, "reg_dttm"), from, to))
					sum += i(v, "cnt");
			rows.add(obj("artist_no", i(a, "no"), "artist_name", s(a, "name"), "pic", url(s(a, "pic")), "artist_gender", s(a, "gender"),
					"artist_board_id", s(a, "artist_board_id"), "total_vote_sum", sum));
		}
		rows.sort(Comparator.comparingInt((JsonObject r) -> -i(r, "total_vote_sum")).thenComparingInt(r -> i(r, "artist_no")));

		String first = today.toString();
		for (JsonObject v : voteLog)
			if (s(v, "reg_dttm").compareTo(first) < 0)
				first = s(v, "reg_dttm").substring(0, 10);
		LocalDate firstDay = LocalDate.parse(first);
		JsonArray validYm = new JsonArray();
		for (LocalDate d = today.withDayOfMonth(1); !d.isBefore(firstDay.withDayOfMonth(1)) && validYm.size() < 12; d = d.minusMonths(1))
			validYm.add(obj("ym", String.format("%04d%02d", d.getYear(), d.getMonthValue())));
		JsonArray validYmd = new JsonArray();
		for (LocalDate d = weekStart(today); !d.isBefore(weekStart(firstDay)) && validYmd.size() < 12; d = d.minusWeeks(1))
			validYmd.add(obj("ymd", d.format(DateTimeFormatter.BASIC_ISO_DATE),
					"text", String.format("%04d년 %02d월 %02d일 주", d.getYear(), d.getMonthValue(), d.getDayOfMonth())));

		JsonObject data = page(rows, num(p, "last_no"), num(p, "limit"), "list");
		data.add("valid_ym", validYm);
		data.add("valid_ymd", validYmd);
		return ok("", data);
	}

	// =============================================================================================
	// member rankings

	/**
	 * Member rankings. The ssid picks what is summed; artist_no / artist_board_id (star room
	 * ranks) narrow it to one artist; term is week / month / day / all; category picks cheer-up
	 * (1) or gallery (2) posts for board.ranking_get_all.
	 */
	Object[] ranking(String ssid, Map<String, String> p) {
		JsonObject m = me(p);
		String term = str(p, "term");
		String type = str(p, "type").toUpperCase();
		int artistNo = num(p, "artist_no");
		String boardId = str(p, "artist_board_id");
		String category = str(p, "category");
		Map<String, Double> sums = new HashMap<>();
		String key;
		switch (ssid) {
			case "vote.ranking_get_all":
				key = "vote_sum";
				for (JsonObject v : voteLog)
					if ((artistNo < 1 || i(v, "artist_no") == artistNo) && inTerm(s(v, "reg_dttm"), term))
						add(sums, s(v, "member_no"), i(v, "cnt"));
				break;
			case "donate.ranking_get_all":
				key = "donate_sum";
				for (JsonObject v : donations)
					if ((artistNo < 1 || i(v, "artist_no") == artistNo) && inTerm(s(v, "reg_dttm"), term))
						add(sums, s(v, "member_no"), i(v, "point"));
				break;
			case "artistVod.ranking_get_all":
				key = "vod_sum";
				for (JsonObject v : vodPlays)
					if ((artistNo < 1 || i(v, "artist_no") == artistNo) && inTerm(s(v, "reg_dttm"), term))
						add(sums, s(v, "member_no"), 1);
				break;
			case "point.ranking_get_all":
			case "heart.ranking_get_all":
				boolean point = ssid.startsWith("point");
				key = point ? "point_sum" : "heart_sum";
				for (JsonObject h : point ? pointHist : heartHist)
					if ((type.isEmpty() || type.equals(s(h, "gubun"))) && inTerm(s(h, "reg_dttm"), term))
						add(sums, s(h, "member_no"), d(h, point ? "point_amount" : "heart_amount"));
				break;
			default: // board.ranking_get_all, starroom.ranking_get_all
				boolean starroom = ssid.startsWith("starroom");
				key = starroom ? "starroom_sum" : "2".equals(category) ? "gallery_sum" : "cheerup_sum";
				for (JsonObject b : posts) {
					int cat = i(b, "category");
					boolean catOk = starroom ? (cat == 1 || cat == 99) : category.isEmpty() ? (cat == 1 || cat == 2) : String.valueOf(cat).equals(category);
					boolean artistOk = (boardId.isEmpty() || boardId.equals(s(b, "artist_board_id"))) && (artistNo < 1 || i(b, "artist_no") == artistNo);
					if (catOk && artistOk && inTerm(s(b, "reg_dttm"), term))
						add(sums, s(b, "member_no"), 1);
				}
		}
		boolean decimal = key.equals("point_sum") || key.equals("heart_sum");
		List<JsonObject> rows = rankRows(sums, key, decimal);
		JsonObject my = obj("rank", 0, key, 0);
		for (JsonObject r : rows)
			if (s(r, "member_no").equals(s(m, "member_no")))
				my = obj("rank", i(r, "rank"), key, r.get(key));
		int lastNo = Math.max(0, num(p, "last_no"));
		int limit = num(p, "limit");
		JsonArray list = new JsonArray();
		for (int k = lastNo; k < rows.size() && list.size() < limit; k++)
			list.add(rows.get(k));
		int next = lastNo + list.size();
		return ok("", obj("list", list, "my_ranking", my, "last_no", next < rows.size() ? next : 0));
	}

	List<JsonObject> rankRows(Map<String, Double> sums, String key, boolean decimal) {
		List<Map.Entry<String, Double>> entries = new ArrayList<>(sums.entrySet());
		entries.removeIf(e -> !members.containsKey(e.getKey()) || e.getValue() <= 0);
		entries.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : Double.compare(b.getValue(), a.getValue()));
		List<JsonObject> rows = new ArrayList<>();
		String updated = fmt(now());
		for (Map.Entry<String, Double> e : entries) {
			JsonObject mem = members.get(e.getKey());
			JsonObject r = obj("member_no", e.getKey(), "nick", s(mem, "nick"), "lv", lv(mem), "rank", rows.size() + 1, "reg_dttm", updated);
			if (decimal)
				r.addProperty(key, e.getValue());
			else
				r.addProperty(key, e.getValue().intValue());
			rows.add(r);
		}
		return rows;
	}

	/** A finished puzzle of the member: its seconds and moves. */
	Object[] puzzlePutRecord(Map<String, String> p) {
		JsonObject m = me(p);
		int sec = num(p, "sec"), moves = num(p, "moves");
		if (sec < 1 || moves < 1)
			throw new ApiError(2, "퍼즐 기록을 확인해주세요.");
		int no = puzzleLog.size() + 1;
		puzzleLog.add(obj("no", no, "member_no", s(m, "member_no"), "sec", sec, "moves", moves, "reg_dttm", fmt(now())));
		return ok("", obj("no", no));
	}

	/** "RANK": every member's best record (fewest seconds, then fewest moves), ranked; "MY": the member's records, newest first. */
	Object[] puzzleRanking(Map<String, String> p) {
		JsonObject m = me(p);
		Comparator<JsonObject> best = Comparator.comparingInt((JsonObject r) -> i(r, "sec")).thenComparingInt(r -> i(r, "moves"))
				.thenComparing(r -> s(r, "reg_dttm"));
		List<JsonObject> rows = new ArrayList<>();
		if ("MY".equals(str(p, "type").toUpperCase())) {
			for (JsonObject r : puzzleLog)
				if (s(r, "member_no").equals(s(m, "member_no")))
					rows.add(r);
			rows.sort(RECENT);
		} else {
			Map<String, JsonObject> bests = new HashMap<>();
			for (JsonObject r : puzzleLog)
				if (members.containsKey(s(r, "member_no")))
					bests.merge(s(r, "member_no"), r, (a, b) -> best.compare(a, b) <= 0 ? a : b);
			rows.addAll(bests.values());
			rows.sort(best.thenComparing(r -> s(r, "member_no")));
		}
		JsonArray list = new JsonArray();
		for (JsonObject r : rows) {
			JsonObject mem = members.get(s(r, "member_no"));
			list.add(obj("no", i(r, "no"), "rank", list.size() + 1, "member_no", s(r, "member_no"), "nick", nick(mem), "lv", lv(mem),
					"sec", i(r, "sec"), "moves", i(r, "moves"), "reg_dttm", s(r, "reg_dttm")));
		}
		return ok("", obj("list", list));
	}

	// =============================================================================================
	// artists, pictures, videos

	Object[] artistVoteListing(Map<String, String> p) {
		JsonObject m = me(p);
		String sort = str(p, "sort");
		String gender = str(p, "gender");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : artists)
			if (gender.isEmpty() || gender.equals(s(a, "gender")))
				rows.add(artistJson(a, m));
		String key = rows.isEmpty() || rows.get(0).has(sort) ? sort : "vote_cnt";
		rows.sort(Comparator.comparingDouble((JsonObject r) -> -d(r, key)).thenComparingInt(r -> i(r, "no")));
		JsonObject data = page(rows, num(p, "last_no"), num(p, "limit"), "list_data");
		data.addProperty("amount_ticket_ad", i(config, "AD_TICKET_AMOUNT"));
		data.addProperty("point_amount", d(config, "AD_POINT_AMOUNT"));
		return ok("", data);
	}

	JsonObject artistJson(JsonObject a, JsonObject viewer) {
		int no = i(a, "no");
		String week = weekStart(LocalDate.now(ZONE)) + " 00:00:00";
		String month = LocalDate.now(ZONE).withDayOfMonth(1) + " 00:00:00";
		int all = i(a, "_base_vote"), w = 0, mo = 0, mine = 0;
		for (JsonObject v : voteLog) {
			if (i(v, "artist_no") != no)
				continue;
			int c = i(v, "cnt");
			all += c;
			if (s(v, "reg_dttm").compareTo(week) >= 0) w += c;
			if (s(v, "reg_dttm").compareTo(month) >= 0) mo += c;
			if (viewer != null && s(v, "member_no").equals(s(viewer, "member_no"))) mine += c;
		}
		int tro = 0, ent = 0, etc = 0;
		for (JsonObject v : videos)
			if (i(v, "artist_no") == no) {
				String c = s(v, "category");
				if (c.equals("tro")) tro++;
				else if (c.equals("ent")) ent++;
				else etc++;
			}
		return obj("no", no, "name", s(a, "name"), "pic", url(s(a, "pic")), "gender", s(a, "gender"), "artist_board_id", s(a, "artist_board_id"),
				"vote_cnt", all, "vote_cnt_week", w, "vote_cnt_month", mo, "my_vote_cnt", mine,
				"vod_cnt", tro + ent + etc, "vod_tro_cnt", tro, "vod_ent_cnt", ent, "vod_etc_cnt", etc);
	}

	Object[] artistPicList(Map<String, String> p, boolean byLike) {
		JsonObject m = me(p);
		int artistNo = num(p, "artist_no");
		List<JsonObject> rows = picRows(artistNo, m);
		if (byLike)
			rows.sort(Comparator.comparingInt((JsonObject r) -> -i(r, "like_cnt")).thenComparingInt(r -> -i(r, "no")));
		return ok("", listOf(rows));
	}

	/** The artist's pictures, newest first; the most liked one is the main picture. */
	List<JsonObject> picRows(int artistNo, JsonObject viewer) {
		List<JsonObject> rows = new ArrayList<>();
		JsonObject main = null;
		for (JsonObject pic : pics)
			if (i(pic, "artist_no") == artistNo && (main == null || i(pic, "like_cnt") > i(main, "like_cnt")
					|| (i(pic, "like_cnt") == i(main, "like_cnt") && i(pic, "no") > i(main, "no"))))
				main = pic;
		for (JsonObject pic : pics) {
			if (i(pic, "artist_no") != artistNo)
				continue;
			JsonObject owner = members.get(s(pic, "member_no"));
			rows.add(obj("no", i(pic, "no"), "artist_no", artistNo, "path", url(s(pic, "path")), "like_cnt", i(pic, "like_cnt"),
					"like_yn", marks.contains("piclike:" + s(viewer, "member_no") + ":" + i(pic, "no")) ? "Y" : "N",
					"main_yn", pic == main ? "Y" : "N", "member_no", s(pic, "member_no"), "member_nick", nick(owner), "member_lv", lv(owner),
					"reg_dttm", s(pic, "reg_dttm")));
		}
		rows.sort(Comparator.comparingInt((JsonObject r) -> -i(r, "no")));
		return rows;
	}

	Object[] artistPicLike(Map<String, String> p, boolean like) {
		JsonObject m = me(p);
		JsonObject pic = find(pics, num(p, "artist_pic_no"));
		if (pic == null)
			throw new ApiError(1, "사진 정보가 없습니다.");
		String mark = "piclike:" + s(m, "member_no") + ":" + i(pic, "no");
		if (like == marks.contains(mark))
			throw new ApiError(2, like ? "좋아요는 1인 1회만 가능합니다." : "좋아요를 누르지 않은 사진입니다.");
		int delta = like ? 1 : -1;
		if (like) marks.add(mark);
		else marks.remove(mark);
		inc(pic, "like_cnt", delta);
		inc(m, "put_like_cnt", delta);
		inc(members.get(s(pic, "member_no")), "get_like_cnt", delta);
		return ok("", obj("like_cnt", i(pic, "like_cnt")));
	}

	Object[] artistPicIns(Map<String, String> p, Map<String, Upload> f) {
		JsonObject m = me(p);
		JsonObject a = artist(num(p, "artist_no"));
		Upload up = f.get("pic1");
		if (up == null || up.bytes.length == 0)
			throw new ApiError(2, "사진을 선택해주세요.");
		int no = nextPicNo++;
		pics.add(obj("no", no, "artist_no", i(a, "no"), "member_no", s(m, "member_no"), "like_cnt", 0, "path", store(up), "reg_dttm", fmt(now())));
		return ok("등록 되었습니다.", obj("no", no));
	}

	Object[] artistvodListing(Map<String, String> p) {
		me(p);
		int artistNo = num(p, "artist_no");
		String category = str(p, "category");
		String keyword = str(p, "keyword");
		String sort = str(p, "sort");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject v : videos) {
			JsonObject a = find(artists, i(v, "artist_no"));
			if ((artistNo > 0 && i(v, "artist_no") != artistNo) || (!category.isEmpty() && !category.equals(s(v, "category")))
					|| (!keyword.isEmpty() && !s(v, "title").contains(keyword) && !s(a, "name").contains(keyword)))
				continue;
			rows.add(obj("no", i(v, "no"), "artist_no", i(v, "artist_no"), "artist_name", s(a, "name"), "title", s(v, "title"),
					"vod_name", s(v, "title"), "youtube_id", s(v, "youtube_id"), "category", s(v, "category"), "play_cnt", i(v, "play_cnt"),
					"editor_score", i(v, "editor_score"), "img_url", url("/img/vod_" + i(v, "no") + ".png"), "reg_dttm", s(v, "reg_dttm")));
		}
		Comparator<JsonObject> cmp;
		switch (sort) {
			case "title": cmp = Comparator.comparing((JsonObject r) -> s(r, "title")); break;
			case "play": cmp = Comparator.comparingInt((JsonObject r) -> -i(r, "play_cnt")); break;
			case "editor_score": cmp = Comparator.comparingInt((JsonObject r) -> -i(r, "editor_score")); break;
			default: cmp = Comparator.comparing((JsonObject r) -> s(r, "reg_dttm")).reversed();
		}
		rows.sort(cmp.thenComparingInt(r -> -i(r, "no")));
		JsonObject data = page(rows, parseInt(str(p, "last_no")), num(p, "limit"), "list_data");
		data.addProperty("last_no", String.valueOf(data.get("last_no").getAsInt()));
		return ok("", data);
	}

	/** Play start counts a play; play end adds the watched seconds to the member's play time. */
	Object[] artistvodPlay(Map<String, String> p, boolean start) {
		JsonObject m = me(p);
		JsonObject v = find(videos, num(p, "vod_no"));
		if (v == null)
			throw new ApiError(1, "영상 정보가 없습니다.");
		String key = "_play_" + i(v, "no");
		if (start) {
			inc(v, "play_cnt", 1);
			inc(m, "vod_cnt", 1);
			vodPlays.add(obj("member_no", s(m, "member_no"), "vod_no", i(v, "no"), "artist_no", i(v, "artist_no"), "reg_dttm", fmt(now())));
			m.addProperty(key, now());
		} else if (m.has(key)) {
			long sec = (now() - l(m, key)) / 1000;
			inc(m, "vod_time", (int) Math.min(sec, 3 * 3600));
			m.remove(key);
		}
		return ok("", obj("play_cnt", i(v, "play_cnt")));
	}

	// =============================================================================================
	// points, hearts

	Object[] pointVodPoint(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject v = find(videos, num(p, "vod_no"));
		if (v == null)
			throw new ApiError(1, "영상 정보가 없습니다.");
		String mark = "vodpoint:" + s(m, "member_no") + ":" + i(v, "no") + ":" + today();
		if (marks.contains(mark))
			throw new ApiError(2, "오늘 이미 포인트가 적립된 영상입니다.");
		marks.add(mark);
		double point = d(rules, "vod_point");
		addPoint(m, point, "GET", "GET_VOD", "영상 재생 적립", s(find(artists, i(v, "artist_no")), "name"), s(v, "title"));
		return ok("포인트 " + num(point) + "P가 적립되었습니다.", memberJson(m));
	}

	/** 1 point buys 2 tickets; at least 10 points. */
	Object[] pointBuyVoteTicket(Map<String, String> p) {
		JsonObject m = me(p);
		int point = num(p, "point");
		if (point < 10)
			throw new ApiError(2, "10P 이상 부터 교환할 수 있습니다.");
		if (d(m, "point") < point)
			throw new ApiError(3, "포인트가 부족합니다. (보유 " + num(d(m, "point")) + "P)");
		addPoint(m, point, "USE", "USE_TRADE", "투표권 교환", "", "");
		inc(m, "vote_cnt", point * 2);
		return ok(String.format("포인트 %dP를 투표권 %d장으로 교환하였습니다.", point, point * 2), memberJson(m));
	}

	/** 10 points buy 1 heart; in steps of 10 points. */
	Object[] pointBuyHeart(Map<String, String> p) {
		JsonObject m = me(p);
		int point = num(p, "point");
		if (point < 10 || point % 10 != 0)
			throw new ApiError(2, "10P 단위로 10P 이상 부터 교환할 수 있습니다.");
		if (d(m, "point") < point)
			throw new ApiError(3, "포인트가 부족합니다. (보유 " + num(d(m, "point")) + "P)");
		addPoint(m, point, "USE", "USE_TRADE", "하트 교환", "", "");
		addHeart(m, point / 10, "GET", "GET_TRADE", "포인트 교환");
		return ok(String.format("포인트 %dP를 하트 %d개로 교환하였습니다.", point, point / 10), memberJson(m));
	}

	Object[] heartOpenHeartTicket(Map<String, String> p) {
		JsonObject m = me(p);
		if (i(m, "heart_per") < 100)
			throw new ApiError(1, "하트 뽑기권을 100% 충전 후에 사용할 수 있습니다.");
		int min = i(rules, "heart_draw_min"), max = i(rules, "heart_draw_max");
		int amount = min + random.nextInt(max - min + 1);
		m.addProperty("heart_per", 0);
		addHeart(m, amount, "GET", "GET_DRAW", "하트 뽑기");
		return ok("하트 " + amount + "개를 받았습니다.", obj("heart_amount", amount, "member", memberJson(m)));
	}

	/** The member's history of one type (GET / USE), newest first, below the last_no row. */
	Object[] historyListing(Map<String, String> p, List<JsonObject> hist) {
		JsonObject m = me(p);
		String type = str(p, "type").toUpperCase();
		if (hist == pointHist && type.equals("VOTE"))
			hist = voteHistory(m);
		int lastNo = num(p, "last_no");
		int limit = num(p, "limit");
		JsonArray list = new JsonArray();
		for (int k = hist.size() - 1; k >= 0 && list.size() < limit; k--) {
			JsonObject h = hist.get(k);
			if (s(h, "member_no").equals(s(m, "member_no")) && (type.isEmpty() || type.equals(s(h, "gubun"))) && (lastNo < 1 || i(h, "no") < lastNo))
				list.add(h.deepCopy());
		}
		return ok("", obj("list", list));
	}

	/**
	 * The member's votes as history rows (AtvMoreVote's list), oldest first; "no" numbers all votes
	 * by time, so it stays the same between pages.
	 */
	List<JsonObject> voteHistory(JsonObject m) {
		List<JsonObject> all = new ArrayList<>(voteLog);
		all.sort(Comparator.comparing((JsonObject v) -> s(v, "reg_dttm")));
		List<JsonObject> rows = new ArrayList<>();
		for (int k = 0; k < all.size(); k++) {
			JsonObject v = all.get(k);
			if (s(v, "member_no").equals(s(m, "member_no")))
				rows.add(obj("no", k + 1, "member_no", s(m, "member_no"), "gubun", "VOTE", "gubun_dtl", "VOTE",
						"subject", s(find(artists, i(v, "artist_no")), "name") + " 님에게 투표권 " + i(v, "cnt") + "장 투표",
						"artist_name", "", "vod_name", "", "point_amount", i(v, "cnt"), "reg_dttm", s(v, "reg_dttm")));
		}
		return rows;
	}

	void addPoint(JsonObject m, double amount, String gubun, String dtl, String subject, String artistName, String vodName) {
		boolean get = gubun.equals("GET");
		m.addProperty("point", d(m, "point") + (get ? amount : -amount));
		m.addProperty(get ? "point_get" : "point_use", d(m, get ? "point_get" : "point_use") + amount);
		pointHist.add(hist(s(m, "member_no"), gubun, dtl, subject, artistName, vodName, "point_amount", amount, fmt(now())));
	}

	void addHeart(JsonObject m, double amount, String gubun, String dtl, String subject) {
		m.addProperty("heart", d(m, "heart") + (gubun.equals("GET") ? amount : -amount));
		heartHist.add(hist(s(m, "member_no"), gubun, dtl, subject, "", "", "heart_amount", amount, fmt(now())));
	}

	JsonObject hist(String memberNo, String gubun, String dtl, String subject, String artistName, String vodName, String amountKey, double amount, String dttm) {
		return obj("no", nextHistNo++, "member_no", memberNo, "gubun", gubun, "gubun_dtl", dtl, "subject", subject,
				"artist_name", artistName, "vod_name", vodName, amountKey, amount, "reg_dttm", dttm);
	}

	// =============================================================================================
	// missions

	/** Today's mission state of the member, started afresh each day. */
	JsonObject missionOf(JsonObject m) {
		JsonObject st = missionState.get(s(m, "member_no"));
		if (st == null || !today().equals(s(st, "date"))) {
			st = obj("date", today(), "reward_yn", "N", "stat", new JsonObject());
			missionState.put(s(m, "member_no"), st);
		}
		return st;
	}

	void progress(JsonObject m, String code, int n) {
		JsonObject stat = missionOf(m).getAsJsonObject("stat");
		for (JsonObject def : missions)
			if (s(def, "code").equals(code))
				stat.addProperty(code, Math.min(i(def, "cnt"), i(stat, code) + n));
	}

	Object[] missionGet(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject st = missionOf(m);
		JsonArray list = new JsonArray();
		boolean all = true;
		for (JsonObject def : missions) {
			int stat = i(st.getAsJsonObject("stat"), s(def, "code"));
			boolean done = stat >= i(def, "cnt");
			all &= done;
			list.add(obj("code", s(def, "code"), "name", s(def, "name"), "unit", s(def, "unit"), "stat", stat, "cnt", i(def, "cnt"),
					"complete_yn", done ? "Y" : "N"));
		}
		return ok("", obj("list", list, "success_cnt", i(m, "success_cnt"), "reward", missionReward.deepCopy(),
				"reward_yn", s(st, "reward_yn"), "can_reward_yn", all && "N".equals(s(st, "reward_yn")) ? "Y" : "N",
				"podong_url", base + "/page/podong?member_no=[mt_member_no]", "push_unread_cnt", unreadPushes(m).size()));
	}

	List<JsonObject> unreadPushes(JsonObject m) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject n : pushes)
			if (s(n, "member_no").equals(s(m, "member_no")) && "N".equals(s(n, "read_yn")))
				rows.add(n);
		return rows;
	}

	/** The member's notifications, newest first; reading the list marks them read. */
	Object[] pushListing(Map<String, String> p) {
		JsonObject m = me(p);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject n : pushes)
			if (s(n, "member_no").equals(s(m, "member_no"))) {
				rows.add(n.deepCopy());
				n.addProperty("read_yn", "Y");
			}
		rows.sort(RECENT);
		return ok("", listOf(rows));
	}

	Object[] missionBonus(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject st = missionOf(m);
		if ("Y".equals(s(st, "reward_yn")))
			throw new ApiError(1, "오늘의 미션 보상을 이미 받았습니다.");
		for (JsonObject def : missions)
			if (i(st.getAsJsonObject("stat"), s(def, "code")) < i(def, "cnt"))
				throw new ApiError(2, "모든 미션을 완료해야 보상을 받을 수 있습니다.");
		int vote = i(missionReward, "reward_vote"), point = i(missionReward, "reward_point");
		inc(m, "vote_cnt", vote);
		addPoint(m, point, "GET", "GET_MISSION", "미션 성공 보상", "", "");
		inc(m, "success_cnt", 1);
		st.addProperty("reward_yn", "Y");
		return ok(String.format("미션 보상으로 투표권 %d장, 포인트 %dP가 지급되었습니다.", vote, point), obj("reward_yn", "Y", "member", memberJson(m)));
	}

	Object[] missionCheck(Map<String, String> p, String code) {
		JsonObject m = me(p);
		progress(m, code, 1);
		return ok("", obj("code", code, "stat", i(missionOf(m).getAsJsonObject("stat"), code)));
	}

	// =============================================================================================
	// draw, news, lucky numbers

	Object[] ppobkkiGetList(Map<String, String> p) {
		JsonObject m = me(p);
		long next = Math.max(l(m, "_pp_next"), now());
		long diff = (next - now()) / 1000;
		JsonArray newsList = new JsonArray();
		for (JsonObject n : newspics)
			if (!marks.contains("newspic:" + s(m, "member_no") + ":" + i(n, "no")) && newsList.size() < i(rules, "newspic_list_cnt"))
				newsList.add(newspicJson(n));
		return ok("", obj("can_time_cheat", diff > 0 && !m.has("_pp_cheated") ? "Y" : "N", "diff", diff, "can_apply_dttm", fmt(next, DRAW_ZONE),
				"list", slotList(), "newspic_list", newsList, "bonus", bonusJson()));
	}

	Object[] ppobkkiPlay(Map<String, String> p) {
		JsonObject m = me(p);
		if (ppSlots.isEmpty())
			throw new ApiError(1, "진행중인 뽑기가 없습니다.\n\n잠시 후에 다시 이용해주세요.");
		long wait = (l(m, "_pp_next") - now()) / 1000;
		if (wait > 0)
			throw new ApiError(1, String.format("다음 뽑기는 %02d:%02d:%02d 후에 가능합니다.", wait / 3600, wait / 60 % 60, wait % 60));
		JsonObject slot = find(ppSlots, num(p, "no"));
		if (slot == null || !"N".equals(s(slot, "use_yn"))) {
			ApiError e = new ApiError(2, slot == null ? "뽑기 정보가 없습니다." : "다른 분이 이미 뽑았습니다.\n\n다른 뽑기를 선택해주세요.");
			e.root.add("list", slotList());
			throw e;
		}
		slot.addProperty("use_yn", "Y");
		slot.addProperty("_member_no", s(m, "member_no"));
		int num = i(slot, "_bonus_num");
		JsonObject prize = ppBonus.getAsJsonObject(String.valueOf(num));
		inc(m, "vote_cnt", i(prize, "vote"));
		if (i(prize, "point") > 0)
			addPoint(m, i(prize, "point"), "GET", "GET_PPOBKKI", "추억의 뽑기 " + num + "등", "", "");
		if (i(prize, "heart") > 0)
			addHeart(m, i(prize, "heart"), "GET", "GET_PPOBKKI", "추억의 뽑기 " + num + "등");
		m.addProperty("_pp_next", now() + i(rules, "ppobkki_minutes") * 60_000L);
		m.remove("_pp_cheated");
		progress(m, "PPOBKKI", 1);
		return ok(String.format("축하합니다! %d등 %s에 당첨되었습니다.", num, s(prize, "name")),
				obj("bonus_num", num, "bonus", bonusJson().get(String.valueOf(num)), "member", memberJson(m)));
	}

	Object[] ppobkkiRunTimeCheat(Map<String, String> p) {
		JsonObject m = me(p);
		if (l(m, "_pp_next") <= now())
			throw new ApiError(1, "앞당길 대기 시간이 없습니다.");
		if (m.has("_pp_cheated"))
			throw new ApiError(2, "이번 대기 시간은 이미 앞당기셨습니다.");
		m.addProperty("_pp_next", l(m, "_pp_next") - i(rules, "ppobkki_cheat_minutes") * 60_000L);
		m.addProperty("_pp_cheated", true);
		return ok("뽑기 시간이 " + i(rules, "ppobkki_cheat_minutes") / 60 + "시간 앞당겨졌습니다.", new JsonObject());
	}

	JsonArray slotList() {
		JsonArray list = new JsonArray();
		for (JsonObject sl : ppSlots)
			list.add(obj("no", i(sl, "no"), "use_yn", s(sl, "use_yn")));
		return list;
	}

	JsonObject bonusJson() {
		JsonObject b = new JsonObject();
		for (Map.Entry<String, JsonElement> e : ppBonus.entrySet()) {
			JsonObject o = e.getValue().getAsJsonObject().deepCopy();
			o.addProperty("rank", Integer.parseInt(e.getKey()));
			o.addProperty("img_url", url("/img/bonus_" + e.getKey() + ".png"));
			int cnt = 0, left = 0;
			for (JsonObject sl : ppSlots)
				if (String.valueOf(i(sl, "_bonus_num")).equals(e.getKey())) {
					cnt++;
					if ("N".equals(s(sl, "use_yn"))) left++;
				}
			o.addProperty("cnt", cnt);
			o.addProperty("remain_cnt", left);
			b.add(e.getKey(), o);
		}
		return b;
	}

	JsonObject newspicJson(JsonObject n) {
		JsonObject o = n.deepCopy();
		o.addProperty("url", url(s(n, "url")));
		o.addProperty("img_url", url(s(n, "img_url")));
		return o;
	}

	/** The first article this member has not been rewarded for (or the newest one). */
	Object[] newspicInfo(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject pick = newspics.isEmpty() ? null : newspics.get(0);
		for (JsonObject n : newspics)
			if (!marks.contains("newspic:" + s(m, "member_no") + ":" + i(n, "no"))) {
				pick = n;
				break;
			}
		if (pick == null)
			throw new ApiError(1, "읽을 기사가 없습니다.");
		return ok("", obj("newspic_no", i(pick, "no"), "newspic_url", url(s(pick, "url"))));
	}

	Object[] luckyNumbers(Map<String, String> p) {
		JsonObject m = me(p);
		JsonArray list = new JsonArray();
		Map<Integer, Integer> count = new HashMap<>();
		List<JsonObject> rows = new ArrayList<>(lucky);
		rows.sort(Comparator.comparing((JsonObject r) -> s(r, "dates")).reversed());
		for (JsonObject r : rows) {
			list.add(r.deepCopy());
			for (int k = 1; k <= 12; k++)
				count.merge(i(r, String.format("num%02d", k)), 1, Integer::sum);
		}
		List<Map.Entry<Integer, Integer>> dup = new ArrayList<>(count.entrySet());
		dup.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey() - b.getKey() : b.getValue() - a.getValue());
		JsonArray dupList = new JsonArray();
		for (int k = 0; k < dup.size() && k < 12; k++)
			dupList.add(obj("num", dup.get(k).getKey(), "count", dup.get(k).getValue()));
		progress(m, "READ_LUCKY", 1);
		return ok("", obj("list", list, "duplicate_list2", dupList));
	}

	// =============================================================================================
	// event funds, donations

	Object[] eventFundGetList(Map<String, String> p) {
		me(p);
		String state = str(p, "state");
		List<JsonObject> rows = new ArrayList<>();
		for (int k = funds.size() - 1; k >= 0; k--)
			if (state.isEmpty() || state.equals(s(funds.get(k), "state")))
				rows.add(fundJson(funds.get(k)));
		JsonObject data = page(rows, num(p, "last_no"), num(p, "limit"), "list_data");
		data.addProperty("is_view_header", "Y");
		return ok("", data);
	}

	Object[] eventFundGet(Map<String, String> p) {
		me(p);
		JsonObject f = find(funds, num(p, "no"));
		if (f == null)
			throw new ApiError(1, "펀딩 정보가 없습니다.");
		JsonObject data = fundJson(f);
		data.add("participant_list", participants(f));
		return ok("", data);
	}

	Object[] eventFundPutHeart(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject f = find(funds, num(p, "no"));
		int heart = num(p, "heart");
		if (f == null)
			throw new ApiError(1, "펀딩 정보가 없습니다.");
		if (!"S".equals(s(f, "state")))
			throw new ApiError(2, "이미 종료된 펀딩입니다.");
		if (heart < 1)
			throw new ApiError(3, "참여할 하트 수를 확인해주세요.");
		if (d(m, "heart") < heart)
			throw new ApiError(4, "하트가 부족합니다. (보유 " + num(d(m, "heart")) + "개)");
		addHeart(m, heart, "USE", "USE_FUND", "이벤트펀딩 참여 - " + s(f, "subject"));
		inc(f, "heart_cur", heart);
		fundHearts.add(obj("fund_no", i(f, "no"), "member_no", s(m, "member_no"), "heart", heart, "reg_dttm", fmt(now())));
		String msg = "하트 " + heart + "개로 펀딩에 참여하였습니다.";
		if (i(f, "heart_cur") >= i(f, "heart_goal")) {
			f.addProperty("state", "E");
			msg += "\n\n펀딩 목표를 달성하였습니다!";
		}
		return ok(msg, obj("fund", fundJson(f), "member", memberJson(m)));
	}

	JsonObject fundJson(JsonObject f) {
		JsonObject a = find(artists, i(f, "artist_no"));
		Set<String> who = new HashSet<>();
		for (JsonObject h : fundHearts)
			if (i(h, "fund_no") == i(f, "no"))
				who.add(s(h, "member_no"));
		return obj("no", i(f, "no"), "artist_no", i(f, "artist_no"), "artist_name", s(a, "name"), "artist_pic", url(s(a, "pic")),
				"subject", s(f, "subject"), "img_url", url(s(f, "img_url")), "heart_goal", i(f, "heart_goal"), "heart_cur", i(f, "heart_cur"),
				"participant_cnt", who.size(), "state", s(f, "state"), "video_url", s(f, "video_url"), "reg_dttm", s(f, "reg_dttm"));
	}

	/** Participants by hearts given, most first. */
	JsonArray participants(JsonObject f) {
		Map<String, Integer> sums = new LinkedHashMap<>();
		for (JsonObject h : fundHearts)
			if (i(h, "fund_no") == i(f, "no"))
				sums.merge(s(h, "member_no"), i(h, "heart"), Integer::sum);
		List<Map.Entry<String, Integer>> rows = new ArrayList<>(sums.entrySet());
		rows.sort((a, b) -> b.getValue() - a.getValue());
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Integer> e : rows) {
			JsonObject mem = members.get(e.getKey());
			list.add(obj("no", list.size() + 1, "member_no", e.getKey(), "mem_no", parseInt(e.getKey()), "member_nick", mem == null ? "" : s(mem, "nick"),
					"nick", mem == null ? "" : s(mem, "nick"), "heart", e.getValue()));
		}
		return list;
	}

	Object[] donateDoDonate(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject a = artist(num(p, "artist_no"));
		int point = num(p, "point");
		if (point < 1)
			throw new ApiError(2, "기부할 포인트를 입력해주세요.");
		if (d(m, "point") < point)
			throw new ApiError(3, "포인트가 부족합니다. (보유 " + num(d(m, "point")) + "P)");
		addPoint(m, point, "USE", "USE_DONATE", "기부", s(a, "name"), "");
		donations.add(obj("member_no", s(m, "member_no"), "artist_no", i(a, "no"), "point", point, "reg_dttm", fmt(now())));
		progress(m, "DONATION", 1);
		int sum = 0;
		for (JsonObject dn : donations)
			if (i(dn, "artist_no") == i(a, "no"))
				sum += i(dn, "point");
		return ok(String.format("%s 님에게 %dP를 기부하였습니다.", s(a, "name"), point), obj("donate_sum", sum, "member", memberJson(m)));
	}

	// =============================================================================================
	// gallery, VS

	/** Gallery and board posts: lineup_no is the category, artist_seq the artist filter, "artist_no" the cursor. */
	Object[] boardListing(Map<String, String> p) {
		JsonObject m = me(p);
		int category = num(p, "lineup_no");
		int artistNo = parseInt(str(p, "artist_seq"));
		String sort = str(p, "sort");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : posts)
			if (i(b, "category") == category && (artistNo < 1 || i(b, "artist_no") == artistNo) && !blocked(m, s(b, "member_no")))
				rows.add(postJson(b, m));
		Comparator<JsonObject> cmp = "comment".equals(sort) ? Comparator.comparingInt((JsonObject r) -> -i(r, "comment_cnt"))
				: "popular".equals(sort) ? Comparator.comparingInt((JsonObject r) -> -i(r, "like_cnt")) : Comparator.comparingInt((JsonObject r) -> 0);
		rows.sort(cmp.thenComparing(RECENT));
		JsonObject data = page(rows, parseInt(str(p, "artist_no")), num(p, "page_cnt"), "list_data");
		data.addProperty("last_no", String.valueOf(data.get("last_no").getAsInt()));
		return ok("", data);
	}

	Object[] vsListing(Map<String, String> p) {
		me(p);
		String sort = str(p, "sort");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject v : vsList)
			rows.add(vsJson(v));
		String key = "comment".equals(sort) ? "comment_cnt" : sort;
		if (!key.isEmpty() && !rows.isEmpty() && rows.get(0).has(key))
			rows.sort(Comparator.comparingInt((JsonObject r) -> -i(r, key)).thenComparingInt(r -> -i(r, "no")));
		else
			rows.sort(Comparator.comparingInt((JsonObject r) -> -i(r, "no")));
		return ok("", page(rows, num(p, "last_no"), num(p, "limit"), "list_data"));
	}

	/** A promotion proof shot: stored, and the BOARD_PROMO_INFO rewards credited (tickets, points). */
	Object[] boardPromoIns(Map<String, String> p, Map<String, Upload> f) {
		JsonObject m = me(p);
		Upload up = f.get("pic1");
		if (up == null || up.bytes.length == 0)
			throw new ApiError(2, "사진을 선택해주세요.");
		JsonObject reward = config.getAsJsonObject("BOARD_PROMO_INFO");
		int vote = i(reward, "reward_vote");
		double point = d(reward, "reward_point");
		promos.add(obj("no", promos.size() + 1, "member_no", s(m, "member_no"), "path", store(up), "reg_dttm", fmt(now())));
		inc(m, "vote_cnt", vote);
		addPoint(m, point, "GET", "GET_BBS_PROMO", "홍보 인증 보상", "", "");
		return ok(String.format("인증샷이 등록 되었습니다.\n투표권 %d장, 포인트 %sP가 지급되었습니다.", vote, num(point)), memberJson(m));
	}

	JsonObject vs(int no) {
		JsonObject v = find(vsList, no);
		if (v == null)
			throw new ApiError(11, "삭제되었거나 없는 VS입니다.");
		return v;
	}

	JsonObject vsJson(JsonObject v) {
		JsonObject o = v.deepCopy();
		for (JsonElement it : o.getAsJsonArray("item"))
			it.getAsJsonObject().addProperty("img01", url(s(it.getAsJsonObject(), "img01")));
		return o;
	}

	Object[] vsView(Map<String, String> p) {
		me(p);
		JsonObject v = vs(num(p, "board_no"));
		inc(v, "read_cnt", 1);
		return ok("", vsJson(v));
	}

	/** One pick per member and VS: item_no is the item's no (1 or 2). */
	Object[] vsPick(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject v = vs(num(p, "board_no"));
		JsonObject item = null;
		for (JsonElement it : v.getAsJsonArray("item"))
			if (i(it.getAsJsonObject(), "no") == num(p, "item_no"))
				item = it.getAsJsonObject();
		if (item == null)
			throw new ApiError(2, "선택할 항목을 확인해주세요.");
		String mark = "vspick:" + s(m, "member_no") + ":" + i(v, "no");
		if (marks.contains(mark))
			throw new ApiError(3, "이미 투표하셨습니다.");
		marks.add(mark);
		inc(item, "pick_cnt", 1);
		inc(v, "vs_pick_cnt", 1);
		return ok("투표 되었습니다.", vsJson(v));
	}

	// =============================================================================================
	// star room

	Object[] starroomMainData(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject a = artist(num(p, "artist_no"));
		int no = i(a, "no");
		String board = s(a, "artist_board_id");
		JsonObject data = new JsonObject();

		JsonArray picList = new JsonArray();
		picRows(no, m).forEach(picList::add);
		data.add("list_artist_pic", obj("list", picList));

		List<JsonObject> roomPosts = new ArrayList<>();
		for (JsonObject b : posts)
			if (board.equals(s(b, "artist_board_id")) && i(b, "category") == 1 && !blocked(m, s(b, "member_no")))
				roomPosts.add(postJson(b, m));
		roomPosts.sort(RECENT);
		JsonArray last = new JsonArray();
		for (int k = 0; k < roomPosts.size() && k < 5; k++)
			last.add(roomPosts.get(k));
		data.add("last_board_star", obj("list_data", last));
		data.addProperty("like_cnt", i(rules, "starroom_like_cnt"));
		data.addProperty("comment_cnt", i(rules, "starroom_comment_cnt"));

		String[][] tops = {{"top_cheerup", "board.ranking_get_all", "1"}, {"top_gallery", "board.ranking_get_all", "2"},
				{"top_starroom", "starroom.ranking_get_all", ""}, {"top_vod", "artistVod.ranking_get_all", ""},
				{"top_vote", "vote.ranking_get_all", ""}, {"top_donate", "donate.ranking_get_all", ""}};
		for (String[] t : tops) {
			Map<String, String> q = new HashMap<>();
			q.put("toke", s(m, "member_no"));
			q.put("artist_no", String.valueOf(no));
			q.put("artist_board_id", t[1].startsWith("board") && t[2].equals("2") ? "" : board);
			q.put("category", t[2]);
			q.put("term", "month");
			q.put("limit", "3");
			JsonObject r = (JsonObject) ranking(t[1], q)[1];
			data.add(t[0], obj("list", r.get("list")));
		}

		LocalDate today = LocalDate.now(ZONE);
		data.add("vote_artist", obj("rank", artistRank(no, today.withDayOfMonth(1) + " 00:00:00"),
				"year_month", String.format("%04d년 %02d월", today.getYear(), today.getMonthValue())));
		LocalDate ws = weekStart(today);
		data.add("vote_artist_week", obj("rank", artistRank(no, ws + " 00:00:00"),
				"year_month_day", String.format("%02d월 %02d일 주", ws.getMonthValue(), ws.getDayOfMonth())));

		int donated = 0, counts = 0;
		for (JsonObject dn : donations)
			if (i(dn, "artist_no") == no) {
				donated += i(dn, "point");
				counts++;
			}
		data.add("donate_done", obj("donate_cur_point", donated, "counts", counts));

		String month = today.withDayOfMonth(1) + " 00:00:00";
		int[] c1 = new int[2], c2 = new int[2], cs = new int[2];
		for (JsonObject b : posts) {
			int cat = i(b, "category");
			boolean room = board.equals(s(b, "artist_board_id"));
			int[] t = cat == 1 && room ? c1 : cat == 2 && i(b, "artist_no") == no ? c2 : null;
			for (int[] c : new int[][]{t, (cat == 1 || cat == 99) && room ? cs : null})
				if (c != null) {
					c[0]++;
					if (s(b, "reg_dttm").compareTo(month) >= 0) c[1]++;
				}
		}
		data.add("board_cate1_info", obj("cnt_all", c1[0], "cnt", c1[1]));
		data.add("board_cate2_info", obj("cnt_all", c2[0], "cnt", c2[1]));
		data.add("board_starroom", obj("cnt_all", cs[0], "cnt", cs[1]));
		int vods = 0;
		for (JsonObject v : videos)
			if (i(v, "artist_no") == no) vods++;
		data.addProperty("artist_vod_cnt", vods);
		data.addProperty("starroom_secret_yn", "Y");
		return ok("", data);
	}

	/** The artist's place among all artists by votes since the given time. */
	int artistRank(int artistNo, String since) {
		Map<Integer, Integer> sums = new HashMap<>();
		for (JsonObject a : artists)
			sums.put(i(a, "no"), 0);
		for (JsonObject v : voteLog)
			if (s(v, "reg_dttm").compareTo(since) >= 0)
				sums.merge(i(v, "artist_no"), i(v, "cnt"), Integer::sum);
		int mine = sums.getOrDefault(artistNo, 0), rank = 1;
		for (Map.Entry<Integer, Integer> e : sums.entrySet())
			if (e.getValue() > mine || (e.getValue() == mine && e.getKey() < artistNo))
				rank++;
		return rank;
	}

	Object[] boardStarListing(Map<String, String> p) {
		JsonObject m = me(p);
		String board = str(p, "artist_board_id");
		int category = num(p, "category");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : posts)
			if (board.equals(s(b, "artist_board_id")) && i(b, "category") == category && !blocked(m, s(b, "member_no")))
				rows.add(postJson(b, m));
		rows.sort(RECENT);
		JsonObject data = page(rows, parseInt(str(p, "last_no")), num(p, "limit"), "list_data");
		data.addProperty("last_no", String.valueOf(data.get("last_no").getAsInt()));
		return ok("", data);
	}

	Object[] boardStarView(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject b = post(num(p, "board_no"));
		inc(b, "read_cnt", 1);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : comments)
			if (i(c, "board_no") == i(b, "no") && !blocked(m, s(c, "member_no")))
				rows.add(commentJson(c));
		rows.sort(Comparator.comparingInt((JsonObject r) -> -i(r, "g0")).thenComparingInt(r -> i(r, "no")));
		JsonObject view = postJson(b, m);
		return ok("", obj("is_ilike", i(view, "is_ilike"), "view_data", view,
				"comment_data", page(rows, num(p, "last_no"), num(p, "limit"), "list_data")));
	}

	/** Likes the post, or takes the like back when the member already liked it. */
	Object[] boardStarIncLike(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject b = post(num(p, "board_no"));
		String mark = "postlike:" + s(m, "member_no") + ":" + i(b, "no");
		boolean like = !marks.contains(mark);
		int delta = like ? 1 : -1;
		if (like) marks.add(mark);
		else marks.remove(mark);
		inc(b, "like_cnt", delta);
		inc(m, "put_like_cnt", delta);
		inc(members.get(s(b, "member_no")), "get_like_cnt", delta);
		return ok("", obj("like_cnt", i(b, "like_cnt"), "is_ilike", like ? 1 : 0));
	}

	Object[] boardStarIncDownload(Map<String, String> p) {
		me(p);
		JsonObject b = post(num(p, "no"));
		inc(b, "download_cnt", 1);
		return ok("", obj("download_cnt", i(b, "download_cnt")));
	}

	/** comment_no −1 starts a thread; otherwise the reply joins the thread (g0) of that comment. */
	Object[] boardStarCmtIns(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject b = post(num(p, "board_no"));
		String cont = str(p, "cont").trim();
		if (cont.isEmpty())
			throw new ApiError(2, "댓글 내용을 입력해주세요.");
		int no = nextCommentNo++;
		int g0 = no;
		int parentNo = num(p, "comment_no");
		String replied = "";
		if (parentNo > 0) {
			JsonObject parent = find(comments, parentNo);
			if (parent == null)
				throw new ApiError(3, "삭제되었거나 없는 댓글입니다.");
			g0 = i(parent, "g0");
			replied = s(parent, "member_no");
		}
		comments.add(obj("no", no, "board_no", i(b, "no"), "g0", g0, "member_no", s(m, "member_no"), "cont", cont, "reg_dttm", fmt(now())));
		inc(b, "comment_cnt", 1);
		keepPush(replied, 41, m, b, "%s님이 회원님의 댓글에 답글을 남겼습니다. \"%s\"", cont);
		if (!s(b, "member_no").equals(replied))
			keepPush(s(b, "member_no"), 40, m, b, "%s님이 회원님의 글에 댓글을 남겼습니다. \"%s\"", cont);
		inc(m, "lv_pnt", 2);
		return ok("댓글이 등록 되었습니다.", obj("no", no, "g0", g0));
	}

	/** Keeps a notification of the comment for the member toNo, unless it is the commenter or no member. */
	void keepPush(String toNo, int type, JsonObject from, JsonObject b, String text, String cont) {
		if (!members.containsKey(toNo) || toNo.equals(s(from, "member_no")))
			return;
		pushes.add(obj("no", pushes.size() + 1, "member_no", toNo, "type", type, "board_no", i(b, "no"), "other_member_no", s(from, "member_no"),
				"cont", String.format(text, nick(from), cont), "read_yn", "N", "reg_dttm", fmt(now())));
	}

	Object[] boardStarCmtDel(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject c = find(comments, num(p, "comment_no"));
		if (c == null)
			throw new ApiError(1, "삭제되었거나 없는 댓글입니다.");
		if (!s(c, "member_no").equals(s(m, "member_no")))
			throw new ApiError(2, "본인이 작성한 댓글만 삭제할 수 있습니다.");
		comments.remove(c);
		inc(find(posts, i(c, "board_no")), "comment_cnt", -1);
		return ok("삭제 되었습니다.", new JsonObject());
	}

	Object[] boardStarDel(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject b = post(num(p, "board_no"));
		if (!s(b, "member_no").equals(s(m, "member_no")))
			throw new ApiError(2, "본인이 작성한 글만 삭제할 수 있습니다.");
		posts.remove(b);
		comments.removeIf(c -> i(c, "board_no") == i(b, "no"));
		return ok("삭제 되었습니다.", new JsonObject());
	}

	/** A new post: category 1 / 99 in the star room artist_board_id, 2 in the gallery (photo needed). */
	Object[] boardStarIns(Map<String, String> p, Map<String, Upload> f) {
		JsonObject m = me(p);
		int category = num(p, "category");
		String board = str(p, "artist_board_id");
		String cont = str(p, "cont").trim();
		Upload up = f.get("pic1");
		boolean hasPic = up != null && up.bytes.length > 0;
		JsonObject a = artistByBoard(board);
		if (category != 1 && category != 2 && category != 99)
			throw new ApiError(2, "게시판 정보가 없습니다.");
		if (category != 2 && a == null)
			throw new ApiError(3, "별방 정보가 없습니다.");
		if (cont.isEmpty())
			throw new ApiError(4, "내용을 입력해주세요.");
		if (category == 2 && !hasPic)
			throw new ApiError(5, "사진을 선택해주세요.");
		int no = nextPostNo++;
		posts.add(obj("no", no, "artist_board_id", a == null ? "" : board, "artist_no", a == null ? 0 : i(a, "no"), "category", category,
				"member_no", s(m, "member_no"), "cont", cont, "img01", hasPic ? store(up) : "", "like_cnt", 0, "hate_cnt", 0,
				"read_cnt", 0, "download_cnt", 0, "comment_cnt", 0, "reg_dttm", fmt(now())));
		inc(m, "board_write_cnt", 1);
		inc(m, "lv_pnt", 10);
		if (category == 1)
			progress(m, "CHEERUP_WRTE", 1);
		return ok("등록 되었습니다.", obj("no", no));
	}

	Object[] accuseInsDirect(Map<String, String> p) {
		JsonObject m = me(p);
		JsonObject r = obj("no", reports.size() + 1, "member_no", s(m, "member_no"), "reg_dttm", fmt(now()));
		for (String k : new String[]{"target_member_no", "type", "reason", "cont", "board_no", "artist_board_id", "comment_no"})
			r.addProperty(k, str(p, k));
		reports.add(r);
		return ok("신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다.", obj("no", i(r, "no")));
	}

	JsonObject postJson(JsonObject b, JsonObject viewer) {
		JsonObject author = members.get(s(b, "member_no"));
		JsonObject a = find(artists, i(b, "artist_no"));
		boolean liked = marks.contains("postlike:" + s(viewer, "member_no") + ":" + i(b, "no"));
		return obj("no", i(b, "no"), "board_no", i(b, "no"), "artist_board_id", s(b, "artist_board_id"), "artist_no", i(b, "artist_no"),
				"artist_name", s(a, "name"), "category", i(b, "category"), "member_no", s(b, "member_no"),
				"nick", nick(author), "lv", lv(author), "member_nick", nick(author), "member_lv", lv(author),
				"member_info", obj("member_no", s(b, "member_no"), "nick", nick(author), "lv", lv(author)),
				"cont", s(b, "cont"), "img01", url(s(b, "img01")), "reg_dttm", s(b, "reg_dttm"),
				"like_cnt", i(b, "like_cnt"), "hate_cnt", i(b, "hate_cnt"), "comment_cnt", i(b, "comment_cnt"), "read_cnt", i(b, "read_cnt"),
				"download_cnt", i(b, "download_cnt"), "my_like_cnt", liked ? 1 : 0, "is_ilike", liked ? 1 : 0, "del_yn", "N");
	}

	JsonObject commentJson(JsonObject c) {
		JsonObject author = members.get(s(c, "member_no"));
		return obj("no", i(c, "no"), "board_no", i(c, "board_no"), "g0", i(c, "g0"), "cont", s(c, "cont"), "reg_dttm", s(c, "reg_dttm"),
				"member_no", s(c, "member_no"), "member_info", obj("member_no", s(c, "member_no"), "nick", nick(author), "lv", lv(author)));
	}

	boolean blocked(JsonObject viewer, String author) {
		return marks.contains("block:" + s(viewer, "member_no") + ":" + author);
	}

	// =============================================================================================
	// member record

	/** The member of the call's token; unknown tokens are refused. */
	JsonObject me(Map<String, String> p) {
		JsonObject m = members.get(str(p, "toke"));
		if (m == null)
			throw new ApiError(100, "회원 정보가 없습니다. 앱을 다시 실행해주세요.");
		return m;
	}

	/** The full member object the app stores as its user info. */
	JsonObject memberJson(JsonObject m) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : m.entrySet())
			if (!e.getKey().startsWith("_"))
				o.add(e.getKey(), e.getValue().deepCopy());
		long now = now();
		int lv = lv(m);
		int artistNo = i(m, "artist_no");
		JsonObject a = artistNo > 0 ? find(artists, artistNo) : null;
		int fans = 0;
		for (JsonObject x : members.values())
			if (artistNo > 0 && i(x, "artist_no") == artistNo)
				fans++;
		long artistHours = a == null ? 0 : (now - l(m, "_artist_reg")) / HOUR;
		long remain = Math.max(0, (l(m, "_free_next") - now) / 1000);
		o.addProperty("lv", lv);
		o.addProperty("exp_end", lv * i(rules, "lv_pnt_per_lv"));
		o.addProperty("reg_days", (now - l(m, "_reg")) / DAY);
		o.addProperty("artist_no", a == null ? 0 : artistNo);
		o.addProperty("artist_name", s(a, "name"));
		o.addProperty("artist_board_id", s(a, "artist_board_id"));
		o.addProperty("artist_pan_count", fans);
		o.addProperty("artist_reg_days", artistHours / 24);
		o.addProperty("artist_reg_hours", artistHours);
		o.addProperty("vote_dttm_remain", String.format("%02d:%02d:%02d", remain / 3600, remain / 60 % 60, remain % 60));
		return o;
	}

	int lv(JsonObject m) {
		return m == null ? 1 : 1 + i(m, "lv_pnt") / i(rules, "lv_pnt_per_lv");
	}

	String nick(JsonObject m) {
		return m == null ? "탈퇴회원" : s(m, "nick");
	}

	JsonObject artist(int no) {
		JsonObject a = find(artists, no);
		if (a == null)
			throw new ApiError(10, "가수 정보가 없습니다.");
		return a;
	}

	JsonObject artistByBoard(String board) {
		for (JsonObject a : artists)
			if (!board.isEmpty() && board.equals(s(a, "artist_board_id")))
				return a;
		return null;
	}

	JsonObject post(int no) {
		JsonObject b = find(posts, no);
		if (b == null)
			throw new ApiError(11, "삭제되었거나 없는 글입니다.");
		return b;
	}

	String store(Upload up) {
		boolean png = (up.fileName != null && up.fileName.toLowerCase().endsWith(".png")) || "image/png".equals(up.contentType);
		String ext = png ? "png" : "jpg";
		String path = "/upload/" + nextUploadNo++ + "." + ext;
		uploads.put(path, up);
		return path;
	}

	synchronized Upload upload(String path) {
		return uploads.get(path);
	}

	// =============================================================================================
	// small helpers

	long now() {
		return System.currentTimeMillis();
	}

	static String fmt(long ms) {
		return fmt(ms, ZONE);
	}

	static String fmt(long ms, ZoneId zone) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), zone).format(DTTM);
	}

	static String today() {
		return LocalDate.now(ZONE).toString();
	}

	static LocalDate weekStart(LocalDate d) {
		return d.minusDays(d.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue());
	}

	String ago(JsonObject o, long now) {
		return fmt(now - (long) (d(o, "days_ago") * DAY));
	}

	static boolean between(String dttm, String from, String to) {
		return dttm.compareTo(from) >= 0 && dttm.compareTo(to) < 0;
	}

	static boolean inTerm(String dttm, String term) {
		ZonedDateTime now = ZonedDateTime.now(ZONE);
		LocalDate today = now.toLocalDate();
		switch (term) {
			case "day": case "today": return dttm.compareTo(today + " 00:00:00") >= 0;
			case "week": return dttm.compareTo(weekStart(today) + " 00:00:00") >= 0;
			case "month": return dttm.compareTo(today.withDayOfMonth(1) + " 00:00:00") >= 0;
			default: return true;
		}
	}

	/** {"list": rows} */
	static JsonObject listOf(List<JsonObject> rows) {
		JsonArray list = new JsonArray();
		rows.forEach(list::add);
		return obj("list", list);
	}

	/** One page of sorted rows from the offset last_no (−1 or 0 = start); last_no = where the next page starts. */
	static JsonObject page(List<JsonObject> rows, int lastNo, int limit, String key) {
		int start = Math.max(0, lastNo);
		JsonArray list = new JsonArray();
		for (int k = start; k < rows.size() && list.size() < limit; k++)
			list.add(rows.get(k));
		return obj(key, list, "last_no", start + list.size());
	}

	String url(String path) {
		return path == null || path.isEmpty() || !path.startsWith("/") ? (path == null ? "" : path) : base + path;
	}

	static Object[] ok(String message, JsonObject data) {
		return new Object[]{message, data};
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			String key = (String) kv[k];
			Object v = kv[k + 1];
			if (v instanceof JsonElement) o.add(key, (JsonElement) v);
			else if (v instanceof Number) o.addProperty(key, (Number) v);
			else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
			else o.addProperty(key, v == null ? "" : v.toString());
		}
		return o;
	}

	static JsonObject find(List<JsonObject> list, int no) {
		for (JsonObject o : list)
			if (i(o, "no") == no)
				return o;
		return null;
	}

	static void inc(JsonObject o, String key, int delta) {
		if (o != null)
			o.addProperty(key, i(o, key) + delta);
	}

	static void add(Map<String, Double> sums, String key, double v) {
		sums.merge(key, v, Double::sum);
	}

	static int i(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt();
	}

	static long l(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsLong();
	}

	static double d(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble();
	}

	static String s(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	static int num(Map<String, String> p, String k) {
		return parseInt(str(p, k));
	}

	static int parseInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 10.0 → "10", 10.5 → "10.5". */
	static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}
}
