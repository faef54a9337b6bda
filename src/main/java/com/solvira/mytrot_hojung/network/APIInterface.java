/*
 * Declares the app's server calls for Retrofit. Each abstract method becomes one POST to the path
 * in its annotation, relative to the base URL that APIClient builds. Each parameter goes as the
 * named form field or multipart part. A caller gets the proxy with
 * APIClient.getClient().create(APIInterface.class), calls a method to get a Call, and enqueues it
 * with a CustomJsonHttpResponseHandler, which splits the Gson reply into code, message and the
 * whole object. In the shown code, FrgDonate sends artist_vote_listing with limit 99999 and
 * last_no -1, then calls donate_do_donate, then calls member_get_by_no to store the member's
 * "data" again. Three uploads are multipart, and starroom_rank_type takes its path from an
 * argument.
 */
package com.solvira.mytrot_hojung.network;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Every server call. Each is one POST to the server's dispatcher under its ssid, the method name
 * with its first "_" read as "." (vote_do_vote → api/vote.do_vote). "toke" is the member token.
 */
public interface APIInterface {

	// ---- vote
	@FormUrlEncoded @POST("api/vote.do_vote")
	Call<JsonObject> vote_do_vote(@Field("toke") String toke, @Field("artist_no") int artist_no, @Field("vote_cnt") int vote_cnt);

	/**
	 * Takes only the member token, so the path alone picks the action. The same holds for the
	 * other one-field calls below.
	 */
	@FormUrlEncoded @POST("api/vote.my_vote_ticket_info")
	Call<JsonObject> vote_my_vote_ticket_info(@Field("toke") String toke);

	/**
	 * Another token-only call; nothing in the request says which tickets are meant.
	 */
	@FormUrlEncoded @POST("api/vote.put_ticket_init")
	Call<JsonObject> vote_put_ticket_init(@Field("toke") String toke);

	/**
	 * Retrofit sends an int as its decimal text, so a ticket_cnt of 3 goes as "ticket_cnt=3". A
	 * null descrp is left out of the form rather than sent empty.
	 */
	@FormUrlEncoded @POST("api/vote.put_ticket_ad")
	Call<JsonObject> vote_put_ticket_ad(@Field("toke") String toke, @Field("ticket_cnt") int ticket_cnt, @Field("descrp") String descrp);

	/**
	 * AdFullManager sends the enum name of the network just shown as descrp, "Y" or "N" as booster
	 * from the stored booster-item flag, the stored Android ID, and 0 for both short_free and
	 * newspic_no. It then reads member, amount_ticket_ad and point_amount from the reply's data.
	 */
	@FormUrlEncoded @POST("api/vote.put_ticket_ad_point")
	Call<JsonObject> vote_put_ticket_ad_point(@Field("toke") String toke, @Field("descrp") String descrp, @Field("booster") String booster,
			@Field("android_id") String android_id, @Field("short_free") int short_free, @Field("newspic_no") int newspic_no);

	/**
	 * limit and last_no are ints here, while type and term are free strings that the server
	 * interprets.
	 */
	@FormUrlEncoded @POST("api/vote.ranking_get_all")
	Call<JsonObject> vote_ranking_get_all(@Field("toke") String toke, @Field("type") String type, @Field("limit") int limit, @Field("last_no") int last_no, @Field("term") String term);

	/**
	 * Takes the same fields as vote_ranking_get_all plus ym and ymd, two more strings. Any of them
	 * passed as null is dropped from the form.
	 */
	@FormUrlEncoded @POST("api/vote.ranking_get_artist")
	Call<JsonObject> vote_ranking_get_artist(@Field("toke") String toke, @Field("type") String type, @Field("limit") int limit, @Field("last_no") int last_no,
			@Field("term") String term, @Field("ym") String ym, @Field("ymd") String ymd);

	// ---- artist
	@FormUrlEncoded @POST("api/artist.vote_listing")
	Call<JsonObject> artist_vote_listing(@Field("toke") String toke, @Field("limit") int limit, @Field("last_no") int last_no, @Field("sort") String sort, @Field("gender") String gender);

	/**
	 * Keyed only by artist_no.
	 */
	@FormUrlEncoded @POST("api/artist.artist_pic_list_recent")
	Call<JsonObject> artist_artist_pic_list_recent(@Field("toke") String toke, @Field("artist_no") int artist_no);

	@FormUrlEncoded @POST("api/artist.artist_pic_list_like")
	Call<JsonObject> artist_artist_pic_list_like(@Field("toke") String toke, @Field("artist_no") int artist_no);

	/**
	 * Like and unlike are separate paths keyed by the same artist_pic_no, so the caller picks the
	 * path from the current state.
	 */
	@FormUrlEncoded @POST("api/artist.artist_pic_like")
	Call<JsonObject> artist_artist_pic_like(@Field("toke") String toke, @Field("artist_pic_no") int artist_pic_no);

	@FormUrlEncoded @POST("api/artist.artist_pic_unlike")
	Call<JsonObject> artist_artist_pic_unlike(@Field("toke") String toke, @Field("artist_pic_no") int artist_pic_no);

	/**
	 * Multipart: every value is a RequestBody the caller builds itself, and ssid travels as a part
	 * of its own. pic1 is a MultipartBody.Part that carries its own part and file name, which is
	 * why its annotation names none.
	 */
	@Multipart @POST("api/artist.artist_pic_ins")
	Call<JsonObject> artist_artist_pic_ins(@Part("ssid") RequestBody ssid, @Part("toke") RequestBody toke, @Part("artist_no") RequestBody artist_no, @Part MultipartBody.Part pic1);

	// ---- artist videos
	@FormUrlEncoded @POST("api/artistvod.listing")
	Call<JsonObject> artistvod_listing(@Field("toke") String toke, @Field("artist_no") int artist_no, @Field("category") String category, @Field("sort") String sort,
			@Field("limit") int limit, @Field("last_no") String last_no, @Field("keyword") String keyword, @Field("keyword_type") String keyword_type);

	/**
	 * play_start and play_end form a pair on the same vod_no; the interface does not tie them
	 * together.
	 */
	@FormUrlEncoded @POST("api/artistvod.play_start")
	Call<JsonObject> artistvod_play_start(@Field("toke") String toke, @Field("vod_no") int vod_no);

	@FormUrlEncoded @POST("api/artistvod.play_end")
	Call<JsonObject> artistvod_play_end(@Field("toke") String toke, @Field("vod_no") int vod_no);

	// ---- points, hearts
	@FormUrlEncoded @POST("api/point.vod_point")
	Call<JsonObject> point_vod_point(@Field("toke") String toke, @Field("vod_no") int vod_no);

	/**
	 * The amount is an int, so a caller holding the double balance from the member JSON must
	 * convert it first.
	 */
	@FormUrlEncoded @POST("api/point.buy_vote_ticket")
	Call<JsonObject> point_buy_vote_ticket(@Field("toke") String toke, @Field("point") int point);

	@FormUrlEncoded @POST("api/point.buy_heart")
	Call<JsonObject> point_buy_heart(@Field("toke") String toke, @Field("point") int point);

	/**
	 * Same field set as vote_ranking_get_all, under the point path.
	 */
	@FormUrlEncoded @POST("api/point.ranking_get_all")
	Call<JsonObject> point_ranking_get_all(@Field("toke") String toke, @Field("type") String type, @Field("limit") int limit, @Field("last_no") int last_no, @Field("term") String term);

	@FormUrlEncoded @POST("api/heart.ranking_get_all")
	Call<JsonObject> heart_ranking_get_all(@Field("toke") String toke, @Field("type") String type, @Field("limit") int limit, @Field("last_no") int last_no, @Field("term") String term);

	@FormUrlEncoded @POST("api/heart.open_heart_ticket")
	Call<JsonObject> heart_open_heart_ticket(@Field("toke") String toke);

	/**
	 * Has no term field, unlike the ranking calls; paging uses int limit and last_no.
	 */
	@FormUrlEncoded @POST("api/memberPointHistory.listing")
	Call<JsonObject> memberPointHistory_listing(@Field("toke") String toke, @Field("type") String type, @Field("limit") int limit, @Field("last_no") int last_no);

	@FormUrlEncoded @POST("api/memberHeartHistory.listing")
	Call<JsonObject> memberHeartHistory_listing(@Field("toke") String toke, @Field("type") String type, @Field("limit") int limit, @Field("last_no") int last_no);

	// ---- member, app, logs
	@FormUrlEncoded @POST("api/member.get_by_no")
	Call<JsonObject> member_get_by_no(@Field("toke") String toke);

	/**
	 * Sends a single artist_no with the token.
	 */
	@FormUrlEncoded @POST("api/member.update_favorite_artist")
	Call<JsonObject> member_update_favorite_artist(@Field("toke") String toke, @Field("artist_no") int artist_no);

	/**
	 * A nick with spaces or non-ASCII text is percent-encoded by the form encoding and arrives as
	 * typed.
	 */
	@FormUrlEncoded @POST("api/member.update_nick")
	Call<JsonObject> member_update_nick(@Field("toke") String toke, @Field("nick") String nick);

	@FormUrlEncoded @POST("api/member.update_phone")
	Call<JsonObject> member_update_phone(@Field("toke") String toke, @Field("phone") String phone);

	@FormUrlEncoded @POST("api/member.put_rcmd_code")
	Call<JsonObject> member_put_rcmd_code(@Field("toke") String toke, @Field("rcmd_code") String rcmd_code);

	/**
	 * Token only; the path alone selects the action.
	 */
	@FormUrlEncoded @POST("api/member.out")
	Call<JsonObject> member_out(@Field("toke") String toke);

	@FormUrlEncoded @POST("api/memberItem.get_all")
	Call<JsonObject> memberItem_get_all(@Field("toke") String toke, @Field("type") String type);

	/**
	 * Sends both an int board_no and a string artist_board_id.
	 */
	@FormUrlEncoded @POST("api/memberBlock.block_by_board")
	Call<JsonObject> memberBlock_block_by_board(@Field("toke") String toke, @Field("board_no") int board_no, @Field("artist_board_id") String artist_board_id);

	/**
	 * All four fields are strings, so the caller formats the version itself.
	 */
	@FormUrlEncoded @POST("api/common.check_app_version")
	Call<JsonObject> common_check_app_version(@Field("toke") String toke, @Field("os_type") String os_type, @Field("app_version") String app_version, @Field("app_name") String app_name);

	@FormUrlEncoded @POST("api/notice.listing")
	Call<JsonObject> notice_listing(@Field("toke") String toke, @Field("type") String type);

	/**
	 * cont is free text; form encoding escapes "&" and "=", so they cannot split it into extra
	 * fields.
	 */
	@FormUrlEncoded @POST("api/inquiry.ins")
	Call<JsonObject> inquiry_ins(@Field("toke") String toke, @Field("type") String type, @Field("cont") String cont);

	@FormUrlEncoded @POST("api/attendance.attendance")
	Call<JsonObject> attendance_attendance(@Field("toke") String toke);

	@FormUrlEncoded @POST("api/attendance.listing")
	Call<JsonObject> attendance_listing(@Field("toke") String toke);

	/**
	 * log_code and action_code are plain strings that the shown code never checks.
	 */
	@FormUrlEncoded @POST("api/logClick.add_log")
	Call<JsonObject> logClick_add_log(@Field("toke") String toke, @Field("log_code") String log_code);

	@FormUrlEncoded @POST("api/logClick.my_action_info")
	Call<JsonObject> logClick_my_action_info(@Field("toke") String toke, @Field("action_code") String action_code);

	// ---- missions
	@FormUrlEncoded @POST("api/memberMission.get")
	Call<JsonObject> memberMission_get(@Field("toke") String toke);

	/**
	 * Grouped under missions here but posts to the push path.
	 */
	@FormUrlEncoded @POST("api/push.listing")
	Call<JsonObject> push_listing(@Field("toke") String toke);

	/**
	 * This and the check_mission calls below send only the token.
	 */
	@FormUrlEncoded @POST("api/memberMission.bonus")
	Call<JsonObject> memberMission_bonus(@Field("toke") String toke);

	@FormUrlEncoded @POST("api/memberMission.check_mission_podong")
	Call<JsonObject> memberMission_check_mission_podong(@Field("toke") String toke);

	@FormUrlEncoded @POST("api/memberMission.check_mission_ad_movie")
	Call<JsonObject> memberMission_check_mission_ad_movie(@Field("toke") String toke);

	@FormUrlEncoded @POST("api/memberMission.check_mission_view_blog")
	Call<JsonObject> memberMission_check_mission_view_blog(@Field("toke") String toke);

	// ---- draw, news, lucky numbers
	@FormUrlEncoded @POST("api/ppobkki.get_list")
	Call<JsonObject> ppobkki_get_list(@Field("toke") String toke);

	/**
	 * no is the only field besides the token.
	 */
	@FormUrlEncoded @POST("api/ppobkki.play")
	Call<JsonObject> ppobkki_play(@Field("toke") String toke, @Field("no") int no);

	/**
	 * Token only; the name is kept as the server's method name.
	 */
	@FormUrlEncoded @POST("api/ppobkki.run_time_cheat")
	Call<JsonObject> ppobkki_run_time_cheat(@Field("toke") String toke);

	@FormUrlEncoded @POST("api/newspic.get_newspic_info")
	Call<JsonObject> newspic_get_newspic_info(@Field("toke") String toke);

	@FormUrlEncoded @POST("api/luckyNumber.get_today_number_list")
	Call<JsonObject> luckyNumber_get_today_number_list(@Field("toke") String toke);

	/**
	 * sec and moves are strings, not ints, so the caller decides their format before sending.
	 */
	@FormUrlEncoded @POST("api/puzzle.put_record")
	Call<JsonObject> puzzle_put_record(@Field("toke") String toke, @Field("sec") String sec, @Field("moves") String moves);

	@FormUrlEncoded @POST("api/puzzle.ranking_get_all")
	Call<JsonObject> puzzle_ranking_get_all(@Field("toke") String toke, @Field("type") String type);

	// ---- event funds, donation
	@FormUrlEncoded @POST("api/eventFund.get_list")
	Call<JsonObject> eventFund_get_list(@Field("toke") String toke, @Field("state") String state, @Field("limit") int limit, @Field("last_no") int last_no);

	/**
	 * Takes the same int no that eventFund_put_heart uses, next to its heart count.
	 */
	@FormUrlEncoded @POST("api/eventFund.get")
	Call<JsonObject> eventFund_get(@Field("toke") String toke, @Field("no") int no);

	@FormUrlEncoded @POST("api/eventFund.put_heart")
	Call<JsonObject> eventFund_put_heart(@Field("toke") String toke, @Field("no") int no, @Field("heart") int heart);

	/**
	 * FrgDonate sends only points of 1 or more here. A non-zero reply code shows the server's
	 * message, and code 0 leads to member_get_by_no.
	 */
	@FormUrlEncoded @POST("api/donate.do_donate")
	Call<JsonObject> donate_do_donate(@Field("toke") String toke, @Field("artist_no") int artist_no, @Field("point") int point);

	// ---- gallery board, VS
	@FormUrlEncoded @POST("api/board.listing")
	Call<JsonObject> board_listing(@Field("toke") String toke, @Field("sort") String sort, @Field("page_cnt") int page_cnt, @Field("artist_no") String artist_no,
			@Field("lineup_no") int lineup_no, @Field("artist_seq") String artist_seq);

	/**
	 * Paging takes int limit and last_no, with sort as a string.
	 */
	@FormUrlEncoded @POST("api/vs.listing")
	Call<JsonObject> vs_listing(@Field("toke") String toke, @Field("limit") int limit, @Field("last_no") int last_no, @Field("sort") String sort);

	/**
	 * Multipart like boardStar_ins, but with no artist or category part.
	 */
	@Multipart @POST("api/boardPromo.ins")
	Call<JsonObject> boardPromo_ins(@Part("ssid") RequestBody ssid, @Part("toke") RequestBody toke, @Part MultipartBody.Part pic1);

	@FormUrlEncoded @POST("api/vs.view")
	Call<JsonObject> vs_view(@Field("toke") String toke, @Field("board_no") int board_no);

	/**
	 * Sends board_no together with the item_no picked in it.
	 */
	@FormUrlEncoded @POST("api/vs.pick")
	Call<JsonObject> vs_pick(@Field("toke") String toke, @Field("board_no") int board_no, @Field("item_no") int item_no);

	// ---- star room
	@FormUrlEncoded @POST("api/boardStar.get_starroom_main_data")
	Call<JsonObject> boardStar_get_starroom_main_data(@Field("toke") String toke, @Field("artist_no") int artist_no);

	/**
	 * last_no is a String here, while most calls send it as an int; category is an int.
	 */
	@FormUrlEncoded @POST("api/boardStar.listing")
	Call<JsonObject> boardStar_listing(@Field("toke") String toke, @Field("artist_board_id") String artist_board_id, @Field("category") int category,
			@Field("limit") int limit, @Field("last_no") String last_no);

	/**
	 * Mixes board fields with paging fields: an int last_no, limit and sort.
	 */
	@FormUrlEncoded @POST("api/boardStar.view")
	Call<JsonObject> boardStar_view(@Field("toke") String toke, @Field("board_no") int board_no, @Field("artist_board_id") String artist_board_id,
			@Field("last_no") int last_no, @Field("limit") int limit, @Field("sort") String sort);

	/**
	 * inc_like is keyed by board_no, while inc_download is keyed by a field named no.
	 */
	@FormUrlEncoded @POST("api/boardStar.inc_like")
	Call<JsonObject> boardStar_inc_like(@Field("toke") String toke, @Field("board_no") int board_no, @Field("artist_board_id") String artist_board_id);

	@FormUrlEncoded @POST("api/boardStar.inc_download")
	Call<JsonObject> boardStar_inc_download(@Field("toke") String toke, @Field("no") int no, @Field("artist_board_id") String artist_board_id);

	/**
	 * Sends an int comment_no next to board_no; cont is escaped like any other form field.
	 */
	@FormUrlEncoded @POST("api/boardStar.cmt_ins")
	Call<JsonObject> boardStar_cmt_ins(@Field("toke") String toke, @Field("board_no") int board_no, @Field("comment_no") int comment_no,
			@Field("artist_board_id") String artist_board_id, @Field("cont") String cont);

	/**
	 * Deletes by comment_no alone, with artist_board_id beside it.
	 */
	@FormUrlEncoded @POST("api/boardStar.cmt_del")
	Call<JsonObject> boardStar_cmt_del(@Field("toke") String toke, @Field("comment_no") int comment_no, @Field("artist_board_id") String artist_board_id);

	@FormUrlEncoded @POST("api/boardStar.del")
	Call<JsonObject> boardStar_del(@Field("toke") String toke, @Field("board_no") int board_no, @Field("artist_board_id") String artist_board_id);

	/**
	 * category goes as a RequestBody here, while boardStar_listing sends it as an int field, so
	 * the caller writes its text itself.
	 */
	@Multipart @POST("api/boardStar.ins")
	Call<JsonObject> boardStar_ins(@Part("ssid") RequestBody ssid, @Part("toke") RequestBody toke, @Part("artist_board_id") RequestBody artist_board_id,
			@Part("category") RequestBody category, @Part("cont") RequestBody cont, @Part MultipartBody.Part pic1);

	/**
	 * target_member_no is a String, while board_no and comment_no are ints. A null string field is
	 * omitted from the form.
	 */
	@FormUrlEncoded @POST("api/accuse.ins_direct")
	Call<JsonObject> accuse_ins_direct(@Field("toke") String toke, @Field("target_member_no") String target_member_no, @Field("type") String type,
			@Field("reason") String reason, @Field("cont") String cont, @Field("board_no") int board_no, @Field("artist_board_id") String artist_board_id,
			@Field("comment_no") int comment_no);

	/** ssid is the ranking to read: board / starroom / vote / donate / artistVod ".ranking_get_all". */
	@FormUrlEncoded @POST("api/{ssid}")
	Call<JsonObject> starroom_rank_type(@Path("ssid") String ssid, @Field("toke") String toke, @Field("category") String category, @Field("term") String term,
			@Field("type") String type, @Field("limit") int limit, @Field("artist_no") int artist_no, @Field("artist_board_id") String artist_board_id);
}
