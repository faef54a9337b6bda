/*
 * Shows the cheer posts of the member's favourite artist board as a paged list with likes. reload
 * reads the artist number and board id from the stored member and clears the list. It then either
 * shows the set-a-favourite text or starts paging from _last_no "-1". Each bottom scroll fetches
 * the next page using the last_no the server returned. Write opens AtvStarWrite and a row opens
 * AtvStarRoomInfo, both for a result. A like is sent to the server and flipped in the row JSON at
 * once.
 */
package com.solvira.mytrot_hojung.frg.vote;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.star.AtvStarWrite;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomInfo;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 응원 tab of AtvVote: the cheer board (category 1) of the member's favourite artist, the same list
 * as AtvStarRoom.
 */
@SuppressLint("ValidFragment")
public class FrgBoard extends FrgBase implements GListView.IMakeView {

	/**
	 * Both fields are refreshed from the stored member in reload and passed to the write screen;
	 * an empty board id blocks both writing and listing.
	 */
	public int _artist_no = -1;
	public String _artist_board_id = "";
	/**
	 * Used both as the list category and as EXTRAS_TYPE for the write screen, so new posts land in
	 * the category being listed.
	 */
	public int _category = 1;

	public GListView _list = null;
	public View _baseNoData = null;
	public TextView _txtNoData = null;

	/**
	 * Paging cursor: "-1" asks for the first page, and after each reply the returned last_no is
	 * sent on the next call.
	 */
	public String _last_no = "-1";
	/**
	 * Stops overlapping requests while onScroll keeps firing at the bottom; both callbacks clear
	 * it.
	 */
	public boolean _is_call_api_ing = false;
	/**
	 * Turned false after an empty page, and only reload sets it back to true.
	 */
	public boolean _is_more_data = true;

	@Override
	public void setView() {
		setView(R.layout.frg_borad);
	}

	@Override
	public void findView() {
		_list = findViewById(R.id.list);
		_baseNoData = findViewById(R.id.baseNoData);
		_txtNoData = findViewById(R.id.txtNoData);
	}

	@Override
	public void init() {
		// frg_borad is also AtvStarRoom's screen layout; inside the tab its own top and bottom bars
		// are not shown.
		findViewById(R.id.baseTopTitle).setVisibility(View.GONE);
		findViewById(R.id.baseTopBottom).setVisibility(View.GONE);

		_list.setViewMaker(R.layout.row_board, this);
		_list.setNoData(_baseNoData);
		reload();
	}

	@Override
	public void configureListener() {
		findViewById(R.id.btnWrite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a board id there is nowhere to post, so the member is told to set a
				// favourite first.
				if(FormatUtil.isNullorEmpty(_artist_board_id)) {
					new Alert().showAlert(getContext(), "더보기 화면에서 최애 가수를 설정해주세요.");
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getContext(), AtvStarWrite.class);
				intent.putExtra("EXTRAS_TYPE", _category);
				intent.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
				intent.putExtra("EXTRAS_ARTIST_NO", _artist_no);
				startActivityForResult(intent, 3333);
			}
		});

		_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Repeated bottom events are harmless, because callApi_boardStar_listing returns
				// while a call is running or once no more data remains.
				_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				if(_list.mIsBottom) {
					callApi_boardStar_listing(false);
				}
			}
		});
	}

	@Override
	public void refresh() {
		if(_list == null) return;
		reload();
	}

	/**
	 * A new post (3333) or a return from a post (7419) reloads the board from the first page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled write, leaves the list as it is.
		if(resultCode == Activity.RESULT_OK) reload();
	}

	/**
	 * Reads the favourite artist from the stored member and lists its board from the first page;
	 * without one only the empty text shows.
	 */
	public final void reload() {
		JSONObject userInfo = SPUtil.getInstance().getUserInfo(getContext());
		// Read on every reload, so a favourite changed on another screen takes effect at the next
		// refresh.
		_artist_no = JsonUtil.getInteger(userInfo, "artist_no");
		_artist_board_id = JsonUtil.getString(userInfo, "artist_board_id");

		// Cleared before the check, so posts of a previous artist never remain once the favourite
		// is gone.
		_list.removeAll();
		if(FormatUtil.isNullorEmpty(_artist_board_id)) {
			_txtNoData.setText("최애 가수를 설정해주세요.");
			_list.setNoDataVisibility(true);
			return;
		}
		_txtNoData.setText("첫 응원글을 남겨주세요.");
		// Resetting the cursor and the more-data flag restarts paging from the first page.
		_last_no = "-1";
		_is_more_data = true;
		callApi_boardStar_listing(true);
	}

	public final void callApi_boardStar_listing(final boolean isClear) {
		// For example, after an empty page _is_more_data is false, and bottom scrolls send nothing
		// until the next reload.
		if(!_is_more_data || _is_call_api_ing) return;
		_is_call_api_ing = true;

		// The category, 30 and the _last_no cursor are sent with the board id, so each call
		// continues from the previous reply.
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
				.boardStar_listing(SPUtil.getInstance().getUserNoEnc(getContext()), _artist_board_id, _category, 30, _last_no);
		final Dialog dialog = ProgressDialog.show(getContext(), null);
		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				// The flag is cleared on failure too; otherwise no further page could ever be
				// requested.
				_is_call_api_ing = false;
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int statusCode, String message, JSONObject json) {
				_is_call_api_ing = false;
				ProgressDialog.dismiss(dialog);
				// A nonzero code shows the message and leaves both the cursor and the list
				// unchanged.
				if(statusCode != 0) {
					new Alert().showAlert(getContext(), message);
					return;
				}

				JSONObject data = JsonUtil.getJSONObject(json, "data");
				JSONArray list = JsonUtil.getJSONArray(data, "list_data");
				// Stored before the page is added, so the next bottom scroll sends the cursor from
				// this reply.
				_last_no = JsonUtil.getString(data, "last_no");

				// isClear is true only for the call from reload, so later pages append to the
				// list.
				if(isClear) _list.removeAll();
				// An empty page ends paging until the next reload.
				if(list.length() < 1) _is_more_data = false;
				_list.addItems(list);
				// The empty view follows the total count, so it appears only when nothing has been
				// loaded at all.
				_list.setNoDataVisibility(_list.getCountAll() < 1);
			}
		});
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, final int position, View convertView, ViewGroup parent) {
		final JSONObject json = adapter.getItem(position);
		// The post number that the like call below sends.
		final int bbsNo = JsonUtil.getInteger(json, "no");

		ImageView img01 = convertView.findViewById(R.id.img01);
		TextView txtNickname = convertView.findViewById(R.id.txtNickname);
		TextView txtMessage = convertView.findViewById(R.id.txtMessage);
		TextView txtDate = convertView.findViewById(R.id.txtDate);
		TextView txtLike = convertView.findViewById(R.id.txtLike);
		TextView txtComment = convertView.findViewById(R.id.txtComment);

		// As in AtvStarRoom: the right-hand layout only, no hate count, no ad.
		convertView.findViewById(R.id.baseLeft).setVisibility(View.GONE);
		convertView.findViewById(R.id.baseRight).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.txtHate).setVisibility(View.GONE);
		convertView.findViewById(R.id.adViewBody).setVisibility(View.GONE);

		txtNickname.setText(JsonUtil.getString(json, "nick") + " Lv." + JsonUtil.getString(json, "lv"));
		txtMessage.setText(Html.fromHtml(FormatUtil.replaceTag(JsonUtil.getString(json, "cont"))));
		txtDate.setText(FormatUtil.convertDateAmPmRemoveToday(JsonUtil.getString(json, "reg_dttm")));

		String like_cnt = FormatUtil.toPriceFormat(JsonUtil.getString(json, "like_cnt"));
		// A positive my_like_cnt marks the member's own like, shown as a bold count with a filled
		// heart; 0 or a missing value shows plain text with an empty heart.
		if(JsonUtil.getInteger(json, "my_like_cnt", 0) > 0) {
			txtLike.setText(Html.fromHtml("좋아요 <b>" + like_cnt + "</b>"));
			txtLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_heart_on, 0, 0, 0);
		} else {
			txtLike.setText("좋아요 " + like_cnt);
			txtLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_heart_off, 0, 0, 0);
		}
		txtComment.setText("댓글 " + FormatUtil.toPriceFormat(JsonUtil.getString(json, "comment_cnt")));

		String img01_url = JsonUtil.getStringUrl(json, "img01");
		if(!FormatUtil.isNullorEmpty(img01_url)) {
			// The rounded background combined with clipToOutline crops the picture to that rounded
			// outline.
			img01.setBackground(getContext().getDrawable(R.drawable._s_background_rounding));
			img01.setClipToOutline(true);
			Picasso.with(getContext()).load(img01_url).fit().placeholder(R.drawable.img_noimg).into(img01);
			img01.setVisibility(View.VISIBLE);
		} else {
			// Row views are recycled, so a row without an image must hide the view a previous row
			// may have shown.
			img01.setVisibility(View.GONE);
		}

		txtLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply is ignored; the like is toggled locally at once, as AtvStarRoom does.
				Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).boardStar_inc_like(SPUtil.getInstance().getUserNoEnc(getContext()), bbsNo, _artist_board_id);
				call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
					}

					@Override
					public void onResponse(int statusCode, String message, JSONObject json) {
					}
				});

				JSONObject row = _list.getItem(position);
				int like_cnt = JsonUtil.getInteger(row, "like_cnt");
				// For example, like_cnt 5 with my_like_cnt 0 becomes 6 and 1, and a second tap
				// returns it to 5 and 0.
				if(JsonUtil.getInteger(row, "my_like_cnt", 0) < 1) {
					JsonUtil.puts(row, "like_cnt", like_cnt + 1);
					JsonUtil.puts(row, "my_like_cnt", 1);
				} else {
					JsonUtil.puts(row, "like_cnt", like_cnt - 1);
					JsonUtil.puts(row, "my_like_cnt", 0);
				}
				// Redrawing the list lets makeView apply the new count and heart icon.
				_list.getAdapter().notifyDataSetChanged();
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), AtvStarRoomInfo.class);
				intent.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
				// The whole row JSON is passed as a string, so the detail screen opens with the
				// list's copy of the post.
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				startActivityForResult(intent, 7419);
			}
		});
		return convertView;
	}
}
