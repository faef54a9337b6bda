/*
 * Shows the artists as a ranked list with their vote counts, shows the member's stored point
 * balance in a header, and lets the member donate points to an artist by tapping its row. init and
 * refresh both fill the header from the member info kept in SPUtil and reload the list. A tap
 * opens a number dialog, and a valid amount goes to the donate call. A successful donation fetches
 * the member again, so the header shows the new balance. findView must run before init, since the
 * methods use the views without checks.
 */
package com.solvira.mytrot_hojung.frg.vote;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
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

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 기부 tab of AtvVote: the artists in vote order; tapping one donates points to that artist.
 */
@SuppressLint("ValidFragment")
public class FrgDonate extends FrgBase implements GListView.IMakeView {

	/**
	 * Holds the balance text, which showDonatePop also copies as its dialog message.
	 */
	public TextView _txtMyPoint = null;
	public GListView _list = null;

	@Override
	public void setView() {
		setView(R.layout.frg_donate);
	}

	@Override
	public void findView() {
		_txtMyPoint = findViewById(R.id.txtMyPoint);
		_list = findViewById(R.id.list);
	}

	@Override
	public void init() {
		_list.setViewMaker(R.layout.row_vote, this);
		setMyPoint();
		callApi_artist_vote_listing();
	}

	@Override
	public void configureListener() {
	}

	@Override
	public void refresh() {
		// _list is null until findView has run, so a refresh before the view exists does nothing.
		if(_list == null) return;
		setMyPoint();
		callApi_artist_vote_listing();
	}

	/** The stored member's points, in the header. */
	public final void setMyPoint() {
		// The balance comes from the cached member JSON, not from the server, and falls back to
		// 0.0 when "point" is absent.
		double point = JsonUtil.getDouble(SPUtil.getInstance().getUserInfo(getContext()), "point", 0.0);
		_txtMyPoint.setText("내 포인트 : " + FormatUtil.toPriceFormat(point) + " P");
	}

	/**
	 * Asks for every artist in one request: limit 99999, last_no -1, sort "vote_cnt" and an empty
	 * gender. No further page is ever requested.
	 */
	public final void callApi_artist_vote_listing() {
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
				.artist_vote_listing(SPUtil.getInstance().getUserNoEnc(getContext()), 99999, -1, "vote_cnt", "");
		// The progress dialog is dismissed in both callbacks, so it never outlives the request.
		final Dialog dialog = ProgressDialog.show(getContext(), null);
		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int statusCode, String message, JSONObject json) {
				ProgressDialog.dismiss(dialog);
				JSONObject data = JsonUtil.getJSONObject(json, "data");
				// The rows sit under data.list_data, not the data.list that ListResponseHandler
				// reads, so this reply is handled here.
				JSONArray list = JsonUtil.getJSONArray(data, "list_data");

				// Rows are cleared only once a reply arrives, so a failed request leaves the old
				// rows showing.
				_list.removeAll();
				// Ranks follow the server's order, as in FrgVote.
				for(int i = 0; i < list.length(); i++) {
					// The rank is written into each row object for makeView to prefix the name;
					// the third row in the reply gets rank 3.
					JsonUtil.puts(JsonUtil.getJSONObject(list, i), "rank", i + 1);
				}
				_list.addItems(list);
			}
		});
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View view, ViewGroup parent) {
		JSONObject jo = adapter.getItem(position);

		CircleImageView imgProfile = view.findViewById(R.id.imgProfile);
		TextView txtArtist = view.findViewById(R.id.txtArtist);
		TextView txtVoteCount = view.findViewById(R.id.txtVoteCount);

		// The number and name are captured for this row, so the listener set below opens the
		// dialog for the artist this view now shows.
		final int artist_no = JsonUtil.getInteger(jo, "no", 0);
		final String artist_name = JsonUtil.getString(jo, "name");
		String pic = JsonUtil.getStringUrl(jo, "pic");

		txtArtist.setText(JsonUtil.getInteger(jo, "rank", 0) + ". " + artist_name);
		txtVoteCount.setText(FormatUtil.toPriceFormat(JsonUtil.getInteger(jo, "vote_cnt", 0)));
		// With no pic, Picasso is not asked, and the image view is left as it is.
		if(!FormatUtil.isNullorEmpty(pic))
			Picasso.with(getContext()).load(pic).fit().placeholder(R.drawable.img_noimg).into(imgProfile);

		// The member's own vote count and the ad parts of row_vote are not used here.
		view.findViewById(R.id.baseMyCount).setVisibility(View.GONE);
		view.findViewById(R.id.adViewBody).setVisibility(View.GONE);
		view.findViewById(R.id.baseAdHouse).setVisibility(View.GONE);

		// The listener is replaced on every bind, so a recycled view never keeps an earlier row's
		// artist.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDonatePop(artist_no, artist_name);
			}
		});
		return view;
	}

	/** Asks how many points to give; the server checks the balance. */
	public final void showDonatePop(final int artist_no, final String artist_name) {
		final EditText edtPoint = new EditText(getContext());
		// The number class gives a digits-only keyboard, but the text can still be empty or too
		// long for an int.
		edtPoint.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtPoint.setHint("기부할 포인트");

		new AlertDialog.Builder(getContext())
				.setTitle(artist_name + " 님에게 포인트 기부")
				.setMessage(_txtMyPoint.getText())
				.setView(edtPoint)
				.setPositiveButton("기부", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int point = 0;
						try {
							// An empty entry, or one over the int range such as 99999999999,
							// throws NumberFormatException and leaves point at 0, which the next
							// check rejects.
							point = Integer.parseInt(edtPoint.getText().toString().trim());
						} catch(NumberFormatException e) {
						}
						// Only amounts of 1 or more reach the server. The dialog closes either
						// way, because AlertDialog's positive button always dismisses it.
						if(point < 1) {
							new Alert().showAlert(getContext(), "기부할 포인트를 입력해주세요.");
							return;
						}
						callApi_donate_do_donate(artist_no, artist_name, point);
					}
				})
				.setNegativeButton("취소", null)
				.show();
	}

	public final void callApi_donate_do_donate(final int artist_no, final String artist_name, final int point) {
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
				.donate_do_donate(SPUtil.getInstance().getUserNoEnc(getContext()), artist_no, point);
		final Dialog dialog = ProgressDialog.show(getContext(), null, false);
		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int statusCode, String message, JSONObject json) {
				ProgressDialog.dismiss(dialog);
				// Not enough points, among others: the server's message.
				if(statusCode != 0) {
					new Alert().showAlert(getContext(), message);
					return;
				}
				// The server's message is preferred. If it is empty, one is built from the name
				// and amount, so a donation of 500 reads "… 500P를 기부하였습니다."
				String msg = message;
				if(FormatUtil.isNullorEmpty(msg))
					msg = String.format("%s 님에게 %dP를 기부하였습니다.", artist_name, point);
				new Alert().showAlert(getContext(), msg);
				// Runs only after a successful donation, to pull the reduced balance.
				callApi_member_get_by_no();
			}
		});
	}

	/** Stores the member again after a donation, so the new balance shows here and elsewhere. */
	public final void callApi_member_get_by_no() {
		// Uses no progress dialog, and a failure is silent, so the header keeps the old balance.
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
				.member_get_by_no(SPUtil.getInstance().getUserNoEnc(getContext()));
		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
			}

			@Override
			public void onResponse(int statusCode, String message, JSONObject json) {
				if(statusCode == 0) {
					// The whole member object is stored again, so other screens reading SPUtil
					// also see the new balance.
					SPUtil.getInstance().setUserInfo(getContext(), JsonUtil.getJSONObject(json, "data"));
					setMyPoint();
				}
			}
		});
	}
}
