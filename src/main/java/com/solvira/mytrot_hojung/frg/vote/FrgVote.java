/*
 * Shows a ranked list of artists that the user can vote for with vote tickets. It also keeps a
 * header showing the user's ticket and point balance and a line promoting video ads. findView,
 * configureListener and init wire the header and list rows. callApi_artist_vote_listing fills the
 * list and then fetches ticket info, which flows into setMyVoteCountPoint. A vote request updates
 * the clicked row's JSON in place and the stored user info. A Handler message and a one-second
 * CountDownTimer, both created in onResume and dropped in onPause, keep the header and ad text
 * current.
 */
package com.solvira.mytrot_hojung.frg.vote;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.more.AtvMoreCharge;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.AlertAction;
import com.solvira.mytrot_hojung.util.AlertPop;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint("ValidFragment")
public class FrgVote extends FrgBase implements GListView.IMakeView {

	/**
	 * Owns every header view below, which findView attaches to the list with addHeaderView.
	 */
	public GListView _list = null;
	public View _header = null;
	public TextView _txtTicket = null;
	public View _baseAd = null;
	public TextView _txtAdDesc01 = null;
	public TextView _txtAdDesc02 = null;
	public Button _btnCheckFavorite = null;
	public TextView _txtSeq = null;
	public TextView _txtGender = null;
	/**
	 * Vote tickets granted per watched ad. It is overwritten by the listing response, where -1
	 * means absent, and by setVotePointSync, which accepts only positive values.
	 */
	public int _amount_ticket_ad = 1;
	/**
	 * Points granted per watched ad, kept in step with the ticket amount above under the same
	 * rules.
	 */
	public double _point_amount = 1;

    /**
     * Paging cursor for the listing request. -1 asks for a fresh list, and it is replaced by the
     * response's last_no only when that response has at least one row.
     */
    public int _last_no = -1;
    /**
     * _sort doubles as the JSON key that makeView reads the displayed count from ("vote_cnt",
     * "vote_cnt_week" or "vote_cnt_month"). _gender is "" for all, "M" or "F".
     */
    public String _sort = "vote_cnt", _gender = "";

	/**
	 * _timerInterval is the delay in ms before the handler's single refresh after resume.
	 * _vote_cnt is the ticket balance last read by setMyVoteCountPoint; the row click uses it to
	 * choose between a one-ticket confirm and a quantity picker.
	 */
	public int _timerInterval = 3000, _vote_cnt = 0;
    public Handler _handlerTimer;
	public CountDownTimer _timer = null, _timerAd = null;
	/**
	 * Stored time of the last ad click in ms since epoch, with values below 1 treated as no click
	 * when the ad countdown is computed.
	 */
	public long _adClickTime = -1;
	public Constants.enum_ad_type _enum_ad_type = Constants.enum_ad_type.none;

	@SuppressLint("ValidFragment")
	public FrgVote(){

	}

	@Override
	public void findView() {
		_list = (GListView) findViewById(R.id.list);

		_header = View.inflate(getContext(), R.layout.header_vote, null);
		_list.addHeaderView(_header);

		_txtTicket = (TextView) _header.findViewById(R.id.txtTicket);
		_baseAd = _header.findViewById(R.id.baseAd);
		_txtAdDesc01 = (TextView) _header.findViewById(R.id.txtAdDesc01);
		_txtAdDesc02 = (TextView) _header.findViewById(R.id.txtAdDesc02);
		_btnCheckFavorite = (Button) _header.findViewById(R.id.btnCheckFavorite);
		_txtSeq = (TextView) _header.findViewById(R.id.txtSeq);
		_txtGender = (TextView) _header.findViewById(R.id.txtGender);
	}

	@Override
	public void configureListener() {
		if(Constants.IS_VIEW_SEQ_AD){
			// Both branches register the same listener, but only on the manager that matches
			// IS_VIEW_SEQ_AD, the same flag setActiveAdTextDisplay and init use to choose one.
			_adFullManager.setOnAdFullManagerListener(new InterfaceSet.OnAdFullManagerListener() {

				@Override
				public void setActiveAdText(Constants.enum_ad pName, boolean pActive) {
					setActiveAdTextDisplay(pActive);
				}

				@Override
				public void setVotePointSync(final JSONObject userInfo, int __amount_ticket_ad, double __point_amount) {
					if(__amount_ticket_ad > 0)
						_amount_ticket_ad = __amount_ticket_ad;
					if(__point_amount > 0)
						_point_amount = __point_amount;

					// Header views are touched only through runOnUiThread, so the callback may
					// arrive on any thread. The new amounts are persisted so later reads from
					// SPUtil see them.
					getMyActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setMyVoteCountPoint(userInfo);

							SPUtil.getInstance().setAdTicketAmount(getContext(), _amount_ticket_ad);
							SPUtil.getInstance().setAdPointAmount(getContext(), Float.valueOf(String.valueOf(_point_amount)));
						}
					});
					// A zero-delay message makes the handler reload the stored user info and
					// redraw the header and ad text right away, provided the fragment is resumed.
					if(_handlerTimer != null)
						_handlerTimer.sendEmptyMessageDelayed(0, 0);
				}
			});
		}else{
			_adFullOrgManager.setOnAdFullManagerListener(new InterfaceSet.OnAdFullManagerListener() {

				@Override
				public void setActiveAdText(Constants.enum_ad pName, boolean pActive) {
					setActiveAdTextDisplay(pActive);
				}

				@Override
				public void setVotePointSync(final JSONObject userInfo, int __amount_ticket_ad, double __point_amount) {
					if(__amount_ticket_ad > 0)
						_amount_ticket_ad = __amount_ticket_ad;
					if(__point_amount > 0)
						_point_amount = __point_amount;

					getMyActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setMyVoteCountPoint(userInfo);

							SPUtil.getInstance().setAdTicketAmount(getContext(), _amount_ticket_ad);
							SPUtil.getInstance().setAdPointAmount(getContext(), Float.valueOf(String.valueOf(_point_amount)));
						}
					});
					if(_handlerTimer != null)
						_handlerTimer.sendEmptyMessageDelayed(0, 0);
				}
			});
		}

		_btnCheckFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toggle state is saved before the favourite-artist check. The preference
				// therefore changes even when the alert is shown and no reload happens.
				_btnCheckFavorite.setSelected(!_btnCheckFavorite.isSelected());

				boolean __favorite = _btnCheckFavorite.isSelected();
				SPUtil.getInstance().writeBoolean(FrgVote.this.getContext(), "spu.pn.sys", "SPU_K_CHECKED_FAVORITE_VOTE", __favorite);

				// A favourite artist number below 1, including a missing value, means none is set,
				// so the list would have nothing to pin at the top.
				int __artist_no = JsonUtil.getInteger(SPUtil.getInstance().getUserInfo(getContext()), "artist_no");
				if(__artist_no < 1){
					Alert __alert = new Alert();
					__alert.showAlert(getContext(), "더보기 화면에서 최애 가수를 설정해주세요.");
				}else{
					callApi_artist_vote_listing(true);
				}
			}
		});

		_txtSeq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String[] __itemArr = {"주간", "월간", "누적"};
				Alert __alert = new Alert();
				__alert._closeListener = new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int pos) {
						// Picker positions map in order to weekly, monthly and cumulative sort
						// keys. setBtnTab both relabels the header and persists the choice before
						// the reload.
						if (pos == 0)
							setBtnTab("vote_cnt_week");
						else if (pos == 1)
							setBtnTab("vote_cnt_month");
						else if (pos == 2)
							setBtnTab("vote_cnt");
						callApi_artist_vote_listing(true);
					}
				};
				__alert.showSeletItem(getContext(), __itemArr);
			}
		});

		_txtGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String[] __itemArr = {"전체성별", "남자", "여자"};
				Alert __alert = new Alert();
				__alert._closeListener = new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface pDialog, int pos) {
						// Position 0 clears the filter with an empty gender, and 1 and 2 select
						// "M" and "F"; the choice is persisted by setBtnTab_Gender before the list
						// reloads.
						if (pos == 0)
							setBtnTab_Gender("");
						else if (pos == 1)
							setBtnTab_Gender("M");
						else if (pos == 2)
							setBtnTab_Gender("F");

						callApi_artist_vote_listing(true);
					}
				};
				__alert.showSeletItem(getContext(), __itemArr);
			}
		});

		// Tapping the ad area shows a toast and opens AtvMoreCharge instead of playing an ad here,
		// passing the current per-ad ticket and point amounts as extras.
		_baseAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Alert.toast(getContext(), "광고 시청이 '더보기 > 무료충전소'으로 이동했습니다.", 2);

				Intent __intent = new Intent();
				__intent.setClass(getContext(), AtvMoreCharge.class);
				__intent.putExtra("EXTRAS_AD_TICKET", _amount_ticket_ad);
				__intent.putExtra("EXTRAS_AD_POINT", _point_amount);
				startActivity(__intent);
			}
		});

	}

	@Override
	public void init() {
		// Any stored value other than "Y" switches the ad type to reward; the same setting also
		// enables the countdown text in setActiveAdTextDisplay.
		if(!SPUtil.getInstance().getAdFullScreen(getContext()).equals("Y")){
			_enum_ad_type = Constants.enum_ad_type.reward;
		}
		// Read here and again on each resume, so the countdown in setActiveAdTextDisplay measures
		// from the latest stored click time.
		_adClickTime = SPUtil.getInstance().getClickAdView(getContext());
		final int __lv = JsonUtil.getInteger(SPUtil.getInstance().getUserInfo(getContext()), "lv", 0);
		final int __available = SPUtil.getInstance().getAvailableBoardLevel(getContext());
		_txtAdDesc01.setText("동영상 광고");

		// Without a stored choice the list opens on the monthly ranking, not on the field default
		// "vote_cnt".
		String __sort = SPUtil.getInstance().readString(getContext(), "spu.pn.sys", "SPU_K_RANK_SEQ", "vote_cnt_month");
		String __gender = SPUtil.getInstance().readString(getContext(), "spu.pn.sys", "SPU_K_RANK_GENDER", "");
		setBtnTab(__sort);
		setBtnTab_Gender(__gender);

		// The view maker must be set before the first load so that every row added by the listing
		// call is built through makeView.
		_list.setViewMaker(R.layout.row_vote, this);

		boolean __favorite = SPUtil.getInstance().readBoolean(getContext(), "spu.pn.sys", "SPU_K_CHECKED_FAVORITE_VOTE", false);
		_btnCheckFavorite.setSelected(__favorite);

		callApi_artist_vote_listing(true);
		setActiveAdTextDisplay(true);

		// Only the manager chosen by IS_VIEW_SEQ_AD is prepared, and only when it reports no ad
		// ready. _isFirstInit is cleared after the first initAd so later inits pass false.
		if(Constants.IS_VIEW_SEQ_AD) {
			if (_adFullManager != null) {
				if (_adFullManager.canShowAdCount() < 1) {
					_adFullManager.initAd_Only_Interstitial_Sequence(false, _enum_ad_type);
				}
				return;
			}
		}

		if(!Constants.IS_VIEW_SEQ_AD){
			if (_adFullOrgManager != null) {
				if (_adFullOrgManager.canShowAdCount() < 1) {
					_adFullOrgManager.initAd(Constants.enum_ad.none, _isFirstInit);
					_isFirstInit = false;
				}
				return;
			}
		}
	}

	@Override
	public View makeView(GListView.GListAdapter __listAdapter, final int position, View view, ViewGroup parent) {
		// Row views are recycled, so every visual and the click listener are set again on each
		// bind, and the ad containers are hidden each time.
		JSONObject __jo = __listAdapter.getItem(position);

		LinearLayout __baseLeft = (LinearLayout) view.findViewById(R.id.baseLeft);
		CircleImageView __imgProfile = (CircleImageView) view.findViewById(R.id.imgProfile);
		TextView __txtArtist = (TextView) view.findViewById(R.id.txtArtist);
		TextView __txtVoteCount = (TextView) view.findViewById(R.id.txtVoteCount);
		TextView __txtMyCount = (TextView) view.findViewById(R.id.txtMyCount);
		View __baseLine = view.findViewById(R.id.baseLine);

		String artist_name, logo;
		int artist_no, vote_cnt_info, my_vote_cnt;

		artist_name = JsonUtil.getString(__jo, "name");
		logo = JsonUtil.getStringUrl(__jo, "pic");
		artist_no = JsonUtil.getInteger(__jo, "no", 0);
		// The count column follows the selected tab. For example, with _sort "vote_cnt_week" a row
		// with vote_cnt_week 12 shows 12 whatever its cumulative total.
		vote_cnt_info = JsonUtil.getInteger(__jo, _sort, 0);
		my_vote_cnt = JsonUtil.getInteger(__jo, "my_vote_cnt", 0);

		// rank is written by the listing call from array order, so a favourite duplicated at the
		// top keeps its real rank, for example "5. name".
		__txtArtist.setText(JsonUtil.getInteger(__jo, "rank", 0) + ". " + artist_name);
		__txtVoteCount.setText(FormatUtil.toPriceFormat(vote_cnt_info));
		__txtMyCount.setText(FormatUtil.toPriceFormat(my_vote_cnt));
		if(!FormatUtil.isNullorEmpty(logo))
			Picasso.with(getContext()).load(logo).fit().placeholder(R.drawable.img_noimg).into(__imgProfile);
		else {
			// A recycled row drops the previous artist's picture and any load still on its way.
			Picasso.with(getContext()).cancelRequest(__imgProfile);
			__imgProfile.setImageResource(R.drawable.img_noimg);
		}

		View adViewBody = view.findViewById(R.id.adViewBody);
		AdView adView = (AdView) view.findViewById(R.id.adView);
		WebView webView = (WebView) view.findViewById(R.id.webView);
		ImageView imgAd = (ImageView) view.findViewById(R.id.imgAd);
		View baseAdHouse = view.findViewById(R.id.baseAdHouse);

		baseAdHouse.setVisibility(View.GONE);
		adViewBody.setVisibility(View.GONE);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A balance of 1 or less goes through a yes/no confirm that always sends one
				// ticket; larger balances open AtvPop-style quantity selection through AlertPop
				// instead.
				if(_vote_cnt <= 1){
					Alert alert = new Alert();
					alert._closeListener = new InterfaceSet.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int pos) {
							// Position 1 is the confirm button of the two-button alert shown
							// below.
							if(pos == 1){

								final int __vote_cnt = 1;
								String __user_no = SPUtil.getInstance().getUserNoEnc(getContext());
								Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).vote_do_vote(__user_no, artist_no, __vote_cnt);
								final Dialog _loadingDialog = ProgressDialog.show(getContext(), null, false);
								call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
									@Override
									public void onFailure(Call<JsonObject> call, Throwable t) {
										ProgressDialog.dismiss(_loadingDialog);
									}

									@Override
									public void onResponse(int statusCode, final String message, JSONObject joResult) {
										try {
											ProgressDialog.dismiss(_loadingDialog);

											// A response counts as success when statusCode is 0 or
											// the message is empty. Any other response shows the
											// server message and changes nothing locally.
											if (statusCode == 0 || FormatUtil.isNullorEmpty(message)) {

												String __toastMsg = message;
												if (FormatUtil.isNullorEmpty(__toastMsg))
													__toastMsg = String.format("%s 님에게 투표권 %d장이 투표 되었습니다.", artist_name, __vote_cnt);
												if (!FormatUtil.isNullorEmpty(__toastMsg)) {
													AlertAction alertAction = new AlertAction();

													// The completion image alternates with the parity of
													// the current minute.
													int __drawable = (FormatUtil.getCurrentMinute() % 2 == 0) ? R.drawable.img_pop_vote_1 : R.drawable.img_pop_vote_2;
													alertAction.showAlertAction(getContext(), "투표 완료", __toastMsg, __drawable);
												}

												// The row is re-read from the list by position when
												// the reply arrives, and its counters are bumped in
												// place instead of reloading. For example, vote_cnt
												// 100, week 10, month 40 and mine 2 become 101, 11,
												// 41 and 3.
												JSONObject __jo = _list.getItem(position);

												int __vote_cnt_info = JsonUtil.getInteger(__jo, "vote_cnt", 0);
												int __vote_cnt_week = JsonUtil.getInteger(__jo, "vote_cnt_week", 0);
												int __vote_cnt_month = JsonUtil.getInteger(__jo, "vote_cnt_month", 0);
												int __my_vote_cnt = JsonUtil.getInteger(__jo, "my_vote_cnt", 0);
												JsonUtil.puts(__jo, "vote_cnt", __vote_cnt_info + 1);
												JsonUtil.puts(__jo, "vote_cnt_week", __vote_cnt_week + 1);
												JsonUtil.puts(__jo, "vote_cnt_month", __vote_cnt_month + 1);
												JsonUtil.puts(__jo, "my_vote_cnt", __my_vote_cnt + 1);
												try {
													_list.getAdapter().notifyDataSetChanged();
												} catch (Exception e) {
													e.printStackTrace();
												}

												// The local balance is reduced and written into the
												// stored user info so the header, and later handler
												// refreshes that read SPUtil, show the spent ticket.
												_vote_cnt -= __vote_cnt;
												JSONObject __userInfo = SPUtil.getInstance().getUserInfo(getContext());
												JsonUtil.puts(__userInfo, "vote_cnt", _vote_cnt);
												SPUtil.getInstance().setUserInfo(getContext(), __userInfo);
												setMyVoteCountPoint(__userInfo);
											} else {
												new Alert().showAlert(getContext(), message);
											}

										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
							}
						}
					};
					alert.showAlert(getContext(), artist_name + " 님에게 투표하시겠습니까?", true, "확인", "취소");
				}else{
					AlertPop __alertPop = new AlertPop();
					__alertPop._stringListener = new InterfaceSet.OnStringListener() {
						@Override
						public void onClose(DialogInterface dialog, int pos, String pValue) {
							if(pos == 1){
								// pValue is the quantity chosen in the pop-up, sent as the vote
								// count and used below to advance every counter by that amount.
								final int __vote_cnt = Integer.parseInt(pValue);
								String __user_no = SPUtil.getInstance().getUserNoEnc(getContext());
								Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).vote_do_vote(__user_no, artist_no, __vote_cnt);
								final Dialog _loadingDialog = ProgressDialog.show(getContext(), null, false);
								call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
									@Override
									public void onFailure(Call<JsonObject> call, Throwable t) {
										ProgressDialog.dismiss(_loadingDialog);
									}

									@Override
									public void onResponse(int statusCode, final String message, JSONObject joResult) {
										try {
											ProgressDialog.dismiss(_loadingDialog);

											if (statusCode == 0 || FormatUtil.isNullorEmpty(message)) {

												String __toastMsg = message;
												if (FormatUtil.isNullorEmpty(__toastMsg))
													__toastMsg = String.format("%s 님에게 투표권 %d장이 투표 되었습니다.", artist_name, __vote_cnt);
												if (!FormatUtil.isNullorEmpty(__toastMsg)) {
													AlertAction alertAction = new AlertAction();

													int __drawable = (FormatUtil.getCurrentMinute() % 2 == 0) ? R.drawable.img_pop_vote_1 : R.drawable.img_pop_vote_2;
													alertAction.showAlertAction(getContext(), "투표 완료", __toastMsg, __drawable);
												}

												JSONObject __jo = _list.getItem(position);

												int __vote_cnt_info = JsonUtil.getInteger(__jo, "vote_cnt", 0);
												int __vote_cnt_week = JsonUtil.getInteger(__jo, "vote_cnt_week", 0);
												int __vote_cnt_month = JsonUtil.getInteger(__jo, "vote_cnt_month", 0);
												int __my_vote_cnt = JsonUtil.getInteger(__jo, "my_vote_cnt", 0);
												// Same in-place update as the one-ticket path but by
												// the chosen quantity. For example, voting 3 on
												// vote_cnt 100 with mine 2 gives 103 and 5.
												JsonUtil.puts(__jo, "vote_cnt", __vote_cnt_info + __vote_cnt);
												JsonUtil.puts(__jo, "vote_cnt_week", __vote_cnt_week + __vote_cnt);
												JsonUtil.puts(__jo, "vote_cnt_month", __vote_cnt_month + __vote_cnt);
												JsonUtil.puts(__jo, "my_vote_cnt", __my_vote_cnt + __vote_cnt);
												try {
													_list.getAdapter().notifyDataSetChanged();
												} catch (Exception e) {
													e.printStackTrace();
												}

												_vote_cnt -= __vote_cnt;
												JSONObject __userInfo = SPUtil.getInstance().getUserInfo(getContext());
												JsonUtil.puts(__userInfo, "vote_cnt", _vote_cnt);
												SPUtil.getInstance().setUserInfo(getContext(), __userInfo);
												setMyVoteCountPoint(__userInfo);
											} else {
												new Alert().showAlert(getContext(), message);
											}

										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
							}
						}
					};
					// The pop-up receives the artist number and name, and its string listener is
					// called with the close position and the chosen value.
					__alertPop.showPop(getContext(), artist_no, artist_name);
				}
			}
		});


		return view;
	}

	@Override
	public void setView() {
		setView(R.layout.frg_artist);
	}

	/**
	 * Clears rows and the cursor, then reloads from the start; pClear true also clears the list
	 * again once the response arrives.
	 */
	@Override
	public void refresh() {
		try {
			if(_list != null)
				_list.removeAll();
			_last_no = -1;
			callApi_artist_vote_listing(true);

		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-reading the click time here keeps the countdown correct after returning from the
		// charge screen, where an ad may have been watched.
		_adClickTime = SPUtil.getInstance().getClickAdView(getContext());
		if(_handlerTimer == null) {
			// A fresh Handler is built on each resume because onPause nulls it. handleMessage does
			// not reschedule itself, so each message causes one refresh only.
			_handlerTimer = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					JSONObject __userInfo = SPUtil.getInstance().getUserInfo(getContext());
					setMyVoteCountPoint(__userInfo);

					setActiveAdTextDisplay(true);
				}
			};
		}
		if(_handlerTimer != null)
			_handlerTimer.sendEmptyMessageDelayed(0, _timerInterval);
		if(_timerAd == null) {
			// refreshes the ad text every second for up to 4 hours
			_timerAd = new CountDownTimer(14400000L, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					setActiveAdTextDisplay(true);

				}

				@Override
				public void onFinish() {

				}
			};
			// The start is deferred by 100 ms, and the null check skips it if onPause already
			// cleared the timer during that gap.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(_timerAd != null)
						_timerAd.start();

				}
			}, 100);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if(_handlerTimer != null){
			// Pending refresh messages are dropped and the reference cleared, so the null checks
			// in setVotePointSync and onResume see that the fragment is paused.
			_handlerTimer.removeCallbacksAndMessages(null);
			_handlerTimer = null;
		}
		if(_timer != null){
			_timer.cancel();
			_timer = null;
		}
		if(_timerAd != null) {
			_timerAd.cancel();
			_timerAd = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if(_timer != null){
			_timer.cancel();
			_timer = null;
		}
		if(_timerAd != null) {
			_timerAd.cancel();
			_timerAd = null;
		}
	}


    /**
     * pClear resets the cursor before the request and empties the list when the reply arrives. The
     * request passes the user, a page size of 99999, the cursor, the sort key and the gender
     * filter.
     */
    public final void callApi_artist_vote_listing(final boolean pClear){
        if(pClear)
            _last_no = -1;

        String __user_no = SPUtil.getInstance().getUserNoEnc(getContext());
        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).artist_vote_listing(__user_no, 99999, _last_no, _sort, _gender);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }

            @Override
            public void onResponse(int statusCode, String message, JSONObject joResult) {
                JSONArray listData = null;
                try {
                    JSONObject data = JsonUtil.getJSONObject(joResult, "data");
                    listData = JsonUtil.getJSONArray(data, "list_data");
                    // The list is cleared only after a reply arrives, so the old rows stay visible
                    // while loading. A failed request leaves them untouched.
                    if(pClear)
                        _list.removeAll();

                    if(listData.length() > 0){
                        _last_no = JsonUtil.getInteger(data, "last_no");
                    }

					// Ranks are 1-based positions in the server's order for the current sort,
					// added to each row's JSON before it is handed to the list.
					for(int i = 0; i < listData.length(); i++){
						JSONObject __jo = JsonUtil.getJSONObject(listData, i);
						JsonUtil.puts(__jo, "rank", i + 1);
					}


					//최애 가수가 설정되어 있으면 맨 위에 한 번 더 표시
					boolean __favorite = _btnCheckFavorite.isSelected();

					int best_no = JsonUtil.getInteger(SPUtil.getInstance().getUserInfo(getContext()), "artist_no");
					if(__favorite && best_no > 0) {
						List<JSONObject> __list = new ArrayList<JSONObject>();

						// Every row is kept in order. When the favourite's number matches a row
						// other than the first, that same object is also inserted at index 0, so
						// it appears twice. A favourite already ranked first is not duplicated.
						for (int i = 0; i < listData.length(); i++) {
							JSONObject __jo = JsonUtil.getJSONObject(listData, i);

							int no = JsonUtil.getInteger(__jo, "no");
							__list.add(__jo);
							if (i > 0 && best_no == no) {
								__list.add(0, __jo);
							}
						}
						// The reordered list is copied into a new JSONArray because addItems takes
						// a JSONArray.
						listData = new JSONArray();
						for (int i = 0; i < __list.size(); i++) {
							listData.put(i, __list.get(i));
						}
					}

                    _list.addItems(listData);

					// Missing amounts become -1 and are stored as such.
					// setActiveAdTextDisplay(false) then redraws the ad text with the updated
					// amounts.
					_amount_ticket_ad = JsonUtil.getInteger(data, "amount_ticket_ad", -1);
					_point_amount = JsonUtil.getDouble(data, "point_amount", -1.0);

					SPUtil.getInstance().setAdTicketAmount(getContext(), _amount_ticket_ad);
					SPUtil.getInstance().setAdPointAmount(getContext(), Float.valueOf(String.valueOf(_point_amount)));
					setActiveAdTextDisplay(false);

					// The ticket balance is fetched only after a listing reply, and its data
					// object feeds setMyVoteCountPoint to redraw the header.
					Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).vote_my_vote_ticket_info(SPUtil.getInstance().getUserNoEnc(getContext()));
					final Dialog _loadingDialog = ProgressDialog.show(getContext(), null);
					call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
						@Override
						public void onFailure(Call<JsonObject> call, Throwable t) {
							ProgressDialog.dismiss(_loadingDialog);
						}

						@Override
						public void onResponse(int statusCode, String message, JSONObject joResult) {
							try {
								ProgressDialog.dismiss(_loadingDialog);

								if (statusCode == 0 || FormatUtil.isNullorEmpty(message)) {
									JSONObject joData = JsonUtil.getJSONObject(joResult, "data");
									setMyVoteCountPoint(joData);
								} else {
									new Alert().showAlert(getContext(), message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

	/**
	 * A null argument keeps the previous _vote_cnt and shows 0 points. The header text is set on
	 * every call, even while a reset request is in flight.
	 */
	public final void setMyVoteCountPoint(JSONObject pUserInfo){
		double __point = 0;
		String vote_dttm_remain = "";
		if(pUserInfo != null){
			_vote_cnt = JsonUtil.getInteger(pUserInfo, "vote_cnt", 0);
			__point = JsonUtil.getDouble(pUserInfo, "point", 0.0);
			vote_dttm_remain = JsonUtil.getString(pUserInfo, "vote_dttm_remain", "");
		}
		// With no tickets left and no remaining wait (empty or "00:00:00"), the server is asked to
		// reset tickets. On success it re-reads the ticket info and calls this method again with
		// the new data.
		if(_vote_cnt < 1 && (FormatUtil.isNullorEmpty(vote_dttm_remain) || vote_dttm_remain.equals("00:00:00"))){
			Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).vote_put_ticket_init(SPUtil.getInstance().getUserNoEnc(getContext()));
			final Dialog _loadingDialog = ProgressDialog.show(getContext(), null);
			call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					ProgressDialog.dismiss(_loadingDialog);
				}

				@Override
				public void onResponse(int statusCode, String message, JSONObject joResult) {
					try {
						ProgressDialog.dismiss(_loadingDialog);

						if (statusCode == 0 || FormatUtil.isNullorEmpty(message)) {

							//vote_my_vote_ticket_info
							String __user_no = SPUtil.getInstance().getUserNoEnc(getContext());
							Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).vote_my_vote_ticket_info(__user_no);
							final Dialog _loadingDialog = ProgressDialog.show(getContext(), null);
							call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
								@Override
								public void onFailure(Call<JsonObject> call, Throwable t) {
									ProgressDialog.dismiss(_loadingDialog);
								}

								@Override
								public void onResponse(int statusCode, String message, JSONObject joResult) {
									try {
										ProgressDialog.dismiss(_loadingDialog);

										if (statusCode == 0 || FormatUtil.isNullorEmpty(message)) {
											JSONObject joData = JsonUtil.getJSONObject(joResult, "data");
											setMyVoteCountPoint(joData);
										} else {
											new Alert().showAlert(getContext(), message);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});

						} else {
							new Alert().showAlert(getContext(), message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
		// Shows tickets and points formatted by toPriceFormat, for example "투표권 : 1,000장 | 포인트 :
		// 50 P".
		_txtTicket.setText("투표권 : " + FormatUtil.toPriceFormat(_vote_cnt) + "장 | 포인트 : " + FormatUtil.toPriceFormat(__point) + " P");


	}

    /**
     * _sort is stored and persisted even when the value matches none of the three labels, in which
     * case the header label keeps its previous text.
     */
    public final void setBtnTab(String pSort){
        _sort = pSort;
        if(_sort.equals("vote_cnt_week"))
            _txtSeq.setText("주간");
        else if(_sort.equals("vote_cnt_month"))
            _txtSeq.setText("월간");
        else if(_sort.equals("vote_cnt"))
            _txtSeq.setText("누적");
		SPUtil.getInstance().writeString(getContext(), "spu.pn.sys", "SPU_K_RANK_SEQ", pSort);
    }
    /**
     * The empty string means no gender filter; unknown values update the field and preference but
     * not the label.
     */
    public final void setBtnTab_Gender(String pGender){
        _gender = pGender;
        if(_gender.equals(""))
            _txtGender.setText("전체성별");
        else if(_gender.equals("M"))
            _txtGender.setText("남자");
        else if(_gender.equals("F"))
            _txtGender.setText("여자");
		SPUtil.getInstance().writeString(getContext(), "spu.pn.sys", "SPU_K_RANK_GENDER", pGender);
    }

	/**
	 * Returns early when the manager selected by IS_VIEW_SEQ_AD is null. Otherwise it builds two
	 * HTML strings from the ad availability, the per-ad amounts and the time since the last ad
	 * click.
	 */
	public final void setActiveAdTextDisplay(boolean pActive){
		if(Constants.IS_VIEW_SEQ_AD) {
			if (_adFullManager == null)
				return;
		}
		if(!Constants.IS_VIEW_SEQ_AD) {
			if (_adFullOrgManager == null)
				return;
		}

		int canShowAdCount = 0;
		if(Constants.IS_VIEW_SEQ_AD) {
			canShowAdCount = _adFullManager.canShowAdCount();
		}else{
			canShowAdCount = _adFullOrgManager.canShowAdCount();
		}

		String message02 = "";
		// Red-highlighted amounts are used only when ads are active and ready. When either per-ad
		// amount is 0 or less, the stored ticket amount from SPUtil is shown instead and the point
		// value is omitted.
		if(pActive && (canShowAdCount > 0)) {
			if(_amount_ticket_ad > 0 && _point_amount > 0) {
				message02 = "동영상 광고를 시청하고 <font color='red'>투표권 " + _amount_ticket_ad + "장</font>과 <font color='red'> 포인트 " + FormatUtil.toPriceFormat(_point_amount) + "P</font>를 받으세요";
			}else{
				message02 = "동영상 광고를 시청하고 <font color='red'>투표권 " + SPUtil.getInstance().getAmountTicketAd(getContext()) + "장</font>과 <font color='red'>포인트</font>를 받으세요";
			}
		}else if(canShowAdCount < 1 || !pActive){
			message02 = "동영상 광고를 시청하고 투표권 " + SPUtil.getInstance().getAmountTicketAd(getContext()) + "장과 포인트 "+FormatUtil.toPriceFormat(_point_amount) + "P를 받으세요";
		}

		String message01 = "동영상 광고";

		long elapsedSec = 0;
		// elapsedSec is the number of seconds since the stored ad click, or 0 if no click time was
		// stored.
		if(_adClickTime < 1)
			elapsedSec = 0;
		else
			elapsedSec = (System.currentTimeMillis() - _adClickTime) / 1000;
		long clickAdViewSec = SPUtil.getInstance().getClickAdViewGap(getContext());

		// The countdown is shown only when the ad view limit is "Y" or full-screen ads are off,
		// and a click time exists. For example, with a gap of 60 s and 45 s elapsed, it reads "동영상
		// 광고, 15초 전"; once elapsed reaches the gap, only "동영상 광고" remains.
		if((SPUtil.getInstance().getAdViewLimitYn(getContext()).equals("Y") || !SPUtil.getInstance().getAdFullScreen(getContext()).equals("Y")) && elapsedSec > 0)
			message01 = "동영상 광고" + (elapsedSec < clickAdViewSec ? ", " + (clickAdViewSec - elapsedSec) + "초 전" : "");

		_txtAdDesc01.setText(Html.fromHtml(message01));

		// The second line is only replaced when non-empty, so the text from the branches above is
		// never cleared.
		if(!FormatUtil.isNullorEmpty(message02))
			_txtAdDesc02.setText(Html.fromHtml(message02));
	}

}
