/*
 * Runs a free-charge screen where the user earns vote tickets, points and a heart-draw gauge by
 * watching full-screen ads, opening listed news items, or entering a draw event. init renders the
 * cached user, preloads ads and calls callApi_ppobkki_get_list, whose response sets the draw
 * cooldown state (_can_apply_dttm, _diff, _can_time_cheat) that updateRemainTime,
 * showRemainTimeAlert and ad_view_time_cheat read. Two CountDownTimers built by initTimer and
 * cancelled in onPause and onDestroy keep ads preloaded and refresh the countdown and ad text
 * every second. Most ad calls branch on Constants.IS_VIEW_SEQ_AD between the inherited
 * _adFullManager and _adFullOrgManager. setMyVoteCountPoint renders the balances and heart gauge,
 * fed by cached preferences, ad reward callbacks and server responses.
 */
package com.solvira.mytrot_hojung.atv.more;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.event.AtvEventPP;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.atv.web.AtvWeb;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.AlertAction;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.widget.ItemNewspic;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Builds on AtvBase, which supplies the overridden lifecycle hooks (findView, init, setView,
 * configureListener, getBundle) and the fields used here without declaration: the two ad managers,
 * _adSize, _isFirstInit, _txtTopTitle and _baseTopBottom.
 */
public class AtvMoreCharge extends AtvBase {
  public RelativeLayout _baseAd = null;
  public ImageView _img_ad;
  public TextView _txtAdDesc01 = null;
  public TextView _txtTicket = null;
  public TextView _txtAdDesc02 = null;

  public RelativeLayout _baseEventPP = null;
  public ImageView _img_pp;
  public TextView _txtRemainCountPP = null;
  public TextView _txtRemainTimePP = null;


  public RelativeLayout _basePromo;
  public TextView _txtHintPromo = null;

  public View _baseNewspic = null;


  public TextView _txtHotIssue = null;
  public LinearLayout _base_list = null;

  public TextView _txtHearHow = null;

  public View _base_heart_ppobki = null;
  public ImageView _imgHeartPer = null;
  public TextView _txtHeartPpomkiPer = null;
  public TextView _txtHeartDesc = null;

  public TextView _txtMyVote = null;
  public TextView _txtMyPoint = null;
  public TextView _txtMyHeart = null;

  /**
   * Tickets per watched ad. Starts at 1, is replaced in getBundle (default 2), and is replaced
   * again by setVotePointSync only when the new value is positive.
   */
  public int _amount_ticket_ad = 1;
  /**
   * Points per watched ad. Follows the same rules as _amount_ticket_ad; the getBundle default is
   * 0.5.
   */
  public double _point_amount = 1;
  /**
   * Ad type passed to initAd_Only_Interstitial_Sequence for the ad banner and for background
   * preloading.
   */
  public Constants.enum_ad_type _enum_ad_type = Constants.enum_ad_type.none;
  /**
   * Epoch milliseconds of the last ad shown from the ad banner, or -1 when none. It is restored
   * from and saved to SPUtil so the cooldown in getAdGap survives a restart.
   */
  public long _adClickTime = -1;
  // 화면을 갱신하는 주기
  public int _timerInterval = 500;
  /**
   * Created once in onResume. Each message rereads the cached user from preferences and redraws
   * the balances and ad text. It does not reschedule itself, so it runs once per message sent.
   */
  public Handler _handlerTimer;
  /**
   * Last rendered vote count and heart percentage. setMyVoteCountPoint falls back to these when
   * given null JSON. _heart_per gates the heart draw at 100.
   */
  public int _vote_cnt = 0;
  public int _heart_per = 0;

  /**
   * _timer preloads ads and _timerAd refreshes the text every second. Null means not running,
   * which is what lets initTimer recreate them after onPause or onDestroy has cancelled and
   * cleared them.
   */
  public CountDownTimer _timer = null;
  public CountDownTimer _timerAd = null;
  /**
   * Seconds left until the draw can be entered. Zero or less means it is open now.
   */
  public long _diff = 0;

  /**
   * "Y" lets the app offer an ad that asks the server to shorten the draw cooldown.
   * _can_apply_dttm is the server's next-allowed time, parsed from "yyyy-MM-dd HH:mm:ss" in the
   * device's time zone.
   */
  public String _can_time_cheat = "N";
  public Date _can_apply_dttm = null;

  /**
   * Last news list and how many of its items were opened. onResume reloads the list when the count
   * is a nonzero multiple of the list length.
   */
  public JSONArray _newspic_list = null;
  public int _newspicViewCount = 0;

  /**
   * Asks the server to spend the full heart gauge. On success it saves the returned member to
   * preferences, shows an AlertAction listing heart_amount images, and redraws the balances only
   * when that alert is closed. The progress dialog is dismissed on success, on error code and on
   * failure.
   */
  public void openHeartTicket() {
    String user_no_enc = SPUtil.getInstance().getUserNoEnc(this);

    APIInterface api = APIClient.getClient().create(APIInterface.class);
    Call<JsonObject> call = api.heart_open_heart_ticket(user_no_enc);
    final Dialog dialog = ProgressDialog.show(this, null);

    call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()){
      @Override
      public void onResponse(int resultCode, String message, JSONObject json) {
        ProgressDialog.dismiss(dialog);
        if( resultCode != 0 ) {
          new Alert().showAlert(AtvMoreCharge.this, message);
          return;
        }

        // A missing "data" object leaves member null and heartAmount at JsonUtil's default, and
        // both are still passed on.
        final JSONObject jsonObject = JsonUtil.getJSONObject(json, "data");
        final JSONObject member = JsonUtil.getJSONObject(jsonObject, "member");
        final int heartAmount = JsonUtil.getInteger(jsonObject, "heart_amount");

        SPUtil.getInstance().setUserInfo(AtvMoreCharge.this, member);

        final AlertAction alert = new AlertAction();
        alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
          @Override
          public void onClose(DialogInterface dialog, int which) {
            setMyVoteCountPoint(member);
          }
        });
        alert.showAlertAction(AtvMoreCharge.this);

        // showImageList is queued on the UI thread, so it runs after showAlertAction has returned
        // and the alert already exists.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            alert.showImageList(heartAmount);
          }
        });
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable error) {
        ProgressDialog.dismiss(dialog);
      }
    });
  }

  /**
   * Binds every widget field. It must run before any method below, since they all dereference
   * these views without null checks, except that ad_view_time_cheat checks _baseEventPP.
   */
  @Override
  public void findView() {
    _txtHotIssue = (TextView) findViewById(R.id.txtHotIssue);

    _baseAd = (RelativeLayout) findViewById(R.id.baseAd);
    _img_ad = (ImageView) findViewById(R.id.img_ad);
    _txtAdDesc01 = (TextView) findViewById(R.id.txtAdDesc01);
    _txtTicket = (TextView) findViewById(R.id.txtTicket);
    _txtAdDesc02 = (TextView) findViewById(R.id.txtAdDesc02);

    _baseEventPP = (RelativeLayout) findViewById(R.id.baseEventPP);
    _img_pp = (ImageView) findViewById(R.id.img_pp);
    _txtRemainCountPP = (TextView) findViewById(R.id.txtRemainCountPP);
    _txtRemainTimePP = (TextView) findViewById(R.id.txtRemainTimePP);

    _basePromo = (RelativeLayout) findViewById(R.id.basePromo);
    _txtHintPromo = (TextView) findViewById(R.id.txtHintPromo);

    _baseNewspic = findViewById(R.id.baseNewspic);
    _base_list = (LinearLayout) findViewById(R.id.base_list);

    // 하트 뽑기
    _imgHeartPer = (ImageView) findViewById(R.id.imgHeartPer);
    _txtHeartPpomkiPer = (TextView) findViewById(R.id.txtHeartPpomkiPer);
    _base_heart_ppobki = findViewById(R.id.base_heart_ppobki);
    _txtHearHow = (TextView) findViewById(R.id.txtHearHow);
    _txtHeartDesc = (TextView) findViewById(R.id.txtHeartDesc);


    _txtMyVote = (TextView) findViewById(R.id.txtMyVote);
    _txtMyPoint = (TextView) findViewById(R.id.txtMyPoint);
    _txtMyHeart = (TextView) findViewById(R.id.txtMyHeart);

  }

  /**
   * Recomputes _diff from _can_apply_dttm, then shows or hides the countdown label. A null date
   * sets _diff to 0.
   */
  public void updateRemainTime() {
    String remainTime = "";

    try {
      if( _can_apply_dttm == null )
        _diff = 0;
      else {
        long curTime = System.currentTimeMillis();
        // Date.getTimezoneOffset is in minutes (UTC minus local). In a GMT+9 zone it is -540, so
        // gmt is -32400000 and cancels the 32400000 subtraction. In a UTC zone the parsed time is
        // 9 hours late and the subtraction corrects it. In both cases a server time one hour ahead
        // yields _diff 3600.
        long gmt = _can_apply_dttm.getTimezoneOffset() * 60 * 1000;
        // 서버 시간(GMT+9) 기준으로 남은 시간(초)을 계산함
        _diff = (_can_apply_dttm.getTime()
                - 32400000L
                - (curTime + gmt))
                / 1000;
      }

      // Example: _diff 3725 gives hour 1, minute 62 % 60 = 2, second 5, shown as 01:02:05. Hours
      // are not wrapped, so 90000 shows 25:00:00.
      if (_diff > 0) {
        long hour = (_diff / 3600);
        long minute = (_diff / 60);
        minute %= 60;
        long second = _diff % 60;
        String strTime = String.format("<font color='#d4364f'><b>%02d:%02d:%02d</b></font>", hour, minute, second);

        remainTime = strTime;
      } else {
        // When the cooldown is over, 00:00:00 is shown only while an ad is loaded. With no ads the
        // label is hidden.
        if (get_ad_counts() > 0) {
          remainTime = "<font color='#d4364f'><b>00:00:00</b></font>";
        }
      }
      if (FormatUtil.isNullorEmpty(remainTime)) {
        _txtRemainTimePP.setVisibility(View.GONE);
      } else {
        _txtRemainTimePP.setText(Html.fromHtml(remainTime));
        _txtRemainTimePP.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

    /**
     * Loads the draw list and the news list, then updates the cooldown, remaining ticket count,
     * time-cheat offer and news items, in that order.
     */
    public final void callApi_ppobkki_get_list() {
      SPUtil sp = SPUtil.getInstance();
    String user_no_enc = sp.getUserNoEnc(this);

    APIInterface api = APIClient.getClient().create(APIInterface.class);
    Call<JsonObject> call = api.ppobkki_get_list(user_no_enc);
    final Dialog dialog = ProgressDialog.show(this, null);

    call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()){
      @Override
      public void onResponse(int resultCode, String message, JSONObject json) {
        ProgressDialog.dismiss(dialog);
        if( resultCode != 0 ) {
          Alert alert = new Alert();
          alert.showAlert(AtvMoreCharge.this, message);
          return;
        }

        JSONObject jsonObject = JsonUtil.getJSONObject(json, "data");
        _can_time_cheat = JsonUtil.getString(jsonObject, "can_time_cheat", "N");
        JSONArray jsonArray = JsonUtil.getJSONArray(jsonObject, "list");
          JSONArray newspic_list = JsonUtil.getJSONArray(jsonObject,"newspic_list");
        _diff = JsonUtil.getInteger(jsonObject, "diff", -1);
        String can_apply_dttm = JsonUtil.getString(jsonObject, "can_apply_dttm", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // An empty or malformed can_apply_dttm throws ParseException, and the previous
        // _can_apply_dttm is kept.
        try {
          _can_apply_dttm = format.parse(can_apply_dttm);
        }
        catch(ParseException e) {
          e.printStackTrace();
        }
        updateRemainTime();
        // Starts the timers only if they are not running. onResume calls initTimer unconditionally
        // as well.
        if (_timer == null)
          initTimer();

        // An empty draw list hides the event and returns early, so the ticket count, time-cheat
        // offer and news list keep their previous state.
        if (jsonArray == null || jsonArray.length() < 1) {
          _baseEventPP.setVisibility(View.GONE);

          return;
        }
        else {
          // The event panel is made visible only when the board is available and the full-screen
          // flag is "Y". Otherwise its visibility is left as it was.
          if (SPUtil.getInstance().isAvailableBoard(AtvMoreCharge.this)) {
            if (SPUtil.getInstance().getAdFullScreen(AtvMoreCharge.this).equals("Y")) {
              _baseEventPP.setVisibility(View.VISIBLE);
            }
          }
        }

        JSONObject item;
        String use_yn = "";
        int cntRemain = 0;

        // Counts items whose use_yn is "N". For example, 5 items with 2 marked "N" gives total 5
        // and remaining 2.
        if (jsonArray.length() > 0) {
          for (int i = 0; i < jsonArray.length(); i++) {
            item = JsonUtil.getJSONObject(jsonArray, i);
            use_yn = JsonUtil.getString(item, "use_yn");
            if( "N".equals(use_yn) )
              cntRemain++;
          };
          _txtRemainCountPP.setText(String.format("총 %s장, 지금 %s장 남았어요.", FormatUtil.toPriceFormat(jsonArray.length()), FormatUtil.toPriceFormat(cntRemain)));
          _txtRemainCountPP.setVisibility(View.VISIBLE);
        }

        // Offers the time-cheat ad only when enabled, while under 14340 seconds (3 h 59 min)
        // remain, and when at least one ad is loaded.
        if ("Y".equals(_can_time_cheat) && _diff > 0 && _diff < 14340 && get_ad_counts() > 0) {
          ad_view_time_cheat();
        }
          // Clears and rebuilds the news rows on every load. This is what makes rows hidden by a
          // click reappear.
          _newspic_list = newspic_list;
          _base_list.removeAllViews();
          if (newspic_list == null || newspic_list.length() < 1) {
// 표시할 뉴스픽이 없음.
              _txtHotIssue.setVisibility(View.GONE);
          } else {
              _txtHotIssue.setVisibility(View.VISIBLE);
              for (int i = 0; i < newspic_list.length(); i++) {
                  jsonObject = JsonUtil.getJSONObject(newspic_list, i);
                  final String url = JsonUtil.getStringUrl(jsonObject, "url");
                  final int no = JsonUtil.getInteger(jsonObject, "no");

                  final ItemNewspic newspic = new ItemNewspic(AtvMoreCharge.this);
                  newspic.setData(jsonObject);
                  newspic.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
                      @Override
                      public void onClick(View view, int index) {
                          Intent intent = new Intent();
                          intent.setClass(AtvMoreCharge.this, AtvWeb.class);
                          intent.putExtra("EXTRAS_TYPE", "READ_NEWSPIC_B");
                          intent.putExtra("EXTRAS_NO", no);
                          intent.putExtra("EXTRAS_URL", url);
                          startActivity(intent);
                          _newspicViewCount++;
                          // Hides the clicked row 500 ms after starting AtvWeb, so each row can be
                          // opened once per list load. _newspicViewCount counts these opens for
                          // the reload check in onResume.
                          new Handler().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  newspic.setVisibility(View.GONE);
                              }
                          }, 500);
                      }
                  });
                  _base_list.addView(newspic);

              }
          }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable error) {
        ProgressDialog.dismiss(dialog);
      }
    });
  }

  /**
   * Returns false without showing anything when the event panel is missing or gone. Otherwise it
   * shows a confirm dialog and returns true whatever the user picks.
   */
  public final boolean ad_view_time_cheat() {
    if (_baseEventPP == null || _baseEventPP.getVisibility() == View.GONE) {
      return false;
    }


    // Ad counts are captured when the dialog is built, so the choice of ad reflects availability
    // at that moment, not at confirm time.
    final int allCount, rewardCount;
    if (Constants.IS_VIEW_SEQ_AD) {
      allCount = _adFullManager.canShowAdCount();
      rewardCount = _adFullManager.canShowAdCount_Reward();
    }
    else {
      allCount = _adFullOrgManager.canShowAdCount();
      rewardCount = _adFullOrgManager.canShowAdCount_Reward();
    }

    Alert alert = new Alert();
    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
      @Override
      public void onClose(DialogInterface dialog, int button) {
        // Button 1 is the confirm choice. With no interstitial or reward ad loaded, it only
        // toasts. Otherwise it prefers a reward ad when one is loaded.
        if (button == 1) {
          if (button == 1) {
            if (Constants.IS_VIEW_SEQ_AD) {
              if (allCount <= 0 && rewardCount <= 0) {
                Alert.toast(AtvMoreCharge.this, getString(R.string.alert_ad_no_fill), 2);
              } else {
                // Clearing the listener before setting it, and again inside onAdClose, makes the
                // cooldown request fire once for this ad only.
                _adFullManager.setOnAdCompleteListener(null);
                _adFullManager.setOnAdCompleteListener(new InterfaceSet.OnAdCompleteListener() {
                  @Override
                  public void onAdClose() {
                    _adFullManager.setOnAdCompleteListener(null);
                    //최종 보상형비디오창에서 닫기로 끝냇을경우.
					requestPpobkkiRunTimeCheat();
                  }
                });
                if (rewardCount > 0)
                  _adFullManager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.reward);
                else
                  _adFullManager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.none);
              }
            }
            else {
              if( allCount <= 0 && rewardCount <= 0 ) {
                Alert.toast(AtvMoreCharge.this, getString(R.string.alert_ad_no_fill), 2);
              } else {
                _adFullOrgManager.setOnAdCompleteListener(null);
                _adFullOrgManager.setOnAdCompleteListener(new InterfaceSet.OnAdCompleteListener() {
                  @Override
                  public void onAdClose() {
                    _adFullOrgManager.setOnAdCompleteListener(null);
                    //최종 보상형비디오창에서 닫기로 끝냇을경우.
					requestPpobkkiRunTimeCheat();
                  }
                });
                if( rewardCount > 0 )
                  _adFullOrgManager.showAdOrderReward(false);
                else
                  _adFullOrgManager.showAdOrder_Interstitial();
              }
            }
          }
        }
      }
    });
    alert.showAlert(this, "광고를 시청하면\n2시간 앞당길 수 있습니다.\n\n광고를 시청하시겠습니까?", false, new String[]{"확인", "취소"});

    return true;
  }

  /**
   * Fetches the user's ticket info and renders it. A nonzero result code with an empty message
   * still falls through and renders whatever data came back.
   */
  public void requestMyVoteTicketInfo() {
    String user_no_enc = SPUtil.getInstance().getUserNoEnc(this);

    APIInterface api = APIClient.getClient().create(APIInterface.class);
    Call<JsonObject> call = api.vote_my_vote_ticket_info(user_no_enc);
    final Dialog dialog = ProgressDialog.show(this, null);

    call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()){
      @Override
      public void onResponse(int resultCode, String message, JSONObject json) {
        try {
          ProgressDialog.dismiss(dialog);
          if (resultCode != 0 && !FormatUtil.isNullorEmpty(message)) {
            Alert alert = new Alert();
            alert.showAlert(AtvMoreCharge.this, message);
            return;
          }
          JSONObject jsonObject = JsonUtil.getJSONObject(json, "data");
          setMyVoteCountPoint(jsonObject);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable error) {
        ProgressDialog.dismiss(dialog);
      }
    });
  }
  //시간치팅.
  void requestPpobkkiRunTimeCheat() {
    // Asks the server to shorten the draw cooldown after an ad. On success it reloads the draw
    // list one second later so the new cooldown is read. An error only shows the message, and the
    // close listener does nothing.
    APIInterface api = APIClient.getClient().create(APIInterface.class);
    Call<JsonObject> call = api.ppobkki_run_time_cheat(SPUtil.getInstance().getUserNoEnc(this));
    final Dialog dialog = ProgressDialog.show(this, null, false);
    call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
      @Override
      public void onResponse(int resultCode, String message, JSONObject json) {
        ProgressDialog.dismiss(dialog);
        if( resultCode != 0 ) {
          Alert alert = new Alert();
          alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
            @Override
            public void onClose(DialogInterface dialog, int which) {

            }
          });
          alert.showAlert(AtvMoreCharge.this, message);
          return;
        }
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            callApi_ppobkki_get_list();
          }
        }, 1000);
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable error) {
        ProgressDialog.dismiss(dialog);
      }
    });
  }

  /**
   * Orders setup so that cached balances and ad text appear before any network reply. The ad
   * preload comes before the list request so that get_ad_counts has data when the response checks
   * it.
   */
  @Override
  public void init() {
    _txtTopTitle.setText("무료 충전소");
    _baseTopBottom.setVisibility(View.GONE);
    _txtHearHow.setText(Html.fromHtml("<u><b>하트를 모아서 무엇을 할 수 있나요?</b></u>"));
    _adClickTime = SPUtil.getInstance().getClickAdView(this);

    // The cached user may be absent, in which case setMyVoteCountPoint falls back to _vote_cnt and
    // _heart_per.
    setMyVoteCountPoint(SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO"));
    setActiveAdTextDisplay(true);
    // The promotion panel is hidden when the stored flag is not "Y", or when either reward is
    // missing or non-positive (the default -1). With reward_vote 3 and reward_point 100, the hint
    // shows 3 and 100P.
    if (!SPUtil.getInstance().readString(this, "spu.pn.sys", "SPU_K_USE_PROMOTION_YN", "N").equals("Y")) {
      findViewById(R.id.basePromo).setVisibility(View.GONE);
    }
    JSONObject promo_info = SPUtil.getInstance().getBoardPromoInfo(AtvMoreCharge.this);
    int reward_vote = JsonUtil.getInteger(promo_info, "reward_vote", -1);
    int reward_point = JsonUtil.getInteger(promo_info, "reward_point", -1);
    if (reward_vote > 0 && reward_point > 0) {
      String strPromo = String.format("마이트롯을 홍보하고 인증샷을 등록해주시면<br>투표권 <font color='red'>%d장</font>, 포인트 <font color='red'>%dP</font>를 드려요", reward_vote, reward_point);
      _txtHintPromo.setText(Html.fromHtml(strPromo));
    } else {
      findViewById(R.id.basePromo).setVisibility(View.GONE);
      _txtHintPromo.setVisibility(View.GONE);
    }

    _txtHotIssue.setVisibility(View.GONE);

    initAdLoad();
    callApi_ppobkki_get_list();
  }

  @Override
  public void setView() {
    setView(R.layout.atv_more_charge);
  }


  /**
   * Seconds since the last banner ad, or 0 if none was recorded. A click 90000 ms ago gives 90.
   */
  public final long getAdGap() {
    long adGap = 0;
    if( _adClickTime < 1 )
      return 0;
    
    adGap = (System.currentTimeMillis() - _adClickTime) / 1000;

    return adGap;
  }

  /**
   * Registers one listener on whichever ad manager is active, then wires the click handlers.
   */
  @Override
  public void configureListener() {
    InterfaceSet.OnAdFullManagerListener li = new InterfaceSet.OnAdFullManagerListener() {
      @Override
      public void setActiveAdText(Constants.enum_ad adName, boolean isActive) {
        setActiveAdTextDisplay(isActive);
      }

      @Override
      public void setVotePointSync(final JSONObject user, int amount_ticket_ad, double point_amount) {
        // Non-positive amounts from the ad manager are ignored, so the previous values stay in
        // effect.
        if (amount_ticket_ad > 0)
          _amount_ticket_ad = amount_ticket_ad;
        if (point_amount > 0)
          _point_amount = point_amount;

        // Redraws from the callback's user and persists the amounts. The point amount goes through
        // String to become a Float for SPUtil.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setMyVoteCountPoint(user);
            SPUtil.getInstance().writeInt(AtvMoreCharge.this, "spu.pn.sys", "SPU_K_AD_TICKET_AMOUNT", _amount_ticket_ad);
            SPUtil.getInstance().setAdPointAmount(AtvMoreCharge.this, Float.valueOf(String.valueOf(_point_amount)));
          }
        });

        // Also triggers an immediate handler refresh, which redraws from the cached user in
        // preferences.
        if (_handlerTimer != null) {
          _handlerTimer.sendEmptyMessageDelayed(0, 0);
        }
      }
    };

    if (Constants.IS_VIEW_SEQ_AD)
      _adFullManager.setOnAdFullManagerListener(li);
    else
      _adFullOrgManager.setOnAdFullManagerListener(li);

    // Shows a full-screen ad from the banner. The cooldown check is skipped when the limit flag is
    // not "Y" and full-screen is "Y". Otherwise a click within minGap seconds only toasts. For
    // example, minGap 120 reads as 2 minutes and 45 reads as 45 seconds.
    _baseAd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        long adGap = getAdGap();
        long minGap = SPUtil.getInstance().getClickAdViewGap(AtvMoreCharge.this);
        String strAdLimitGap = SPUtil.getInstance().readString(AtvMoreCharge.this, "spu.pn.user", "SPU_K_AD_VIEW_LIMIT_YN", "");
        if (!strAdLimitGap.equals("Y") && SPUtil.getInstance().getAdFullScreen(AtvMoreCharge.this).equals("Y")) {

        } else if (_adClickTime > 0 && adGap < minGap) {
          String msg = "동영상 광고는 ";
          String timeBefore = minGap >= 60 ? minGap / 60 + "분" : minGap + "초";
          msg += timeBefore + " 이내 연속으로 시청할 수 없습니다.";

          Alert.toast(AtvMoreCharge.this, msg, 2);
          return;
        }
        boolean isShow = true;

        // Sequential manager path: the banner text is shown inactive for 3 seconds, then restored.
        if (Constants.IS_VIEW_SEQ_AD && _adFullManager != null) {
          isShow = _adFullManager.initAd_Only_Interstitial_Sequence(true, _enum_ad_type);

          setActiveAdTextDisplay(false);
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              setActiveAdTextDisplay(true);
            }
          }, 3000);
        } else if (_adFullOrgManager != null) {
          // Organized manager path: points the manager at this activity and computes the ad size
          // once before showing. isShow stays true here whether or not an ad appears.
          _adFullOrgManager._activity = AtvMoreCharge.this;
          _adFullOrgManager._context = AtvMoreCharge.this;
          if (_adSize == null)
            _adSize = getAdSize();
          _adFullOrgManager.show(_adSize, true);
        } else {
          isShow = false;
        }
        // 300 ms later, loads new ads if none are cached.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            initAdLoad(); // 계속 로딩이 되어 있으면 체크하지 않도록 함.
          }
        }, 300);

       // The click time is stored only when an ad was reported shown, so failed attempts do not
       // start the cooldown.
       if (isShow) {
          _adClickTime = System.currentTimeMillis();
          SPUtil.getInstance().setClickAdView(AtvMoreCharge.this, _adClickTime);
        }
      }
    });

    _baseEventPP.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showRemainTimeAlert();
      }
    });


    findViewById(R.id.basePromo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(AtvMoreCharge.this, AtvMorePromo.class);
        startActivity(intent);
      }
    });

    _baseNewspic.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    // Below 100% the click only explains how to charge the gauge. At 100%, confirming with button
    // 1 calls openHeartTicket.
    _base_heart_ppobki.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (_heart_per < 100) {
          Alert alert = new Alert();
          alert.showAlert(AtvMoreCharge.this, "하트 뽑기권을 100% 충전 후에 사용할 수 있습니다.\n\n'광고'를 시청하거나\n'오늘의HOT이슈'를 읽으면 충전할 수 있습니다.");
        } else {
          Alert alert = new Alert();
          alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
            @Override
            public void onClose(DialogInterface dialog, int button) {
              if (button == 1) {
                openHeartTicket();
              }
            }
          });
          alert.showAlert(AtvMoreCharge.this, "하트 뽑기권을 사용하시겠습니까?", false, new String[]{"확인", "취소"});
        }
      }
    });

    // Explains what hearts are for. Confirming opens AtvVote on fragment index 5, and
    // finishAffinity closes this task's activities, including this one.
    _txtHearHow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String msg = "하트를 모아서 '이벤트펀딩'에 참여할 수 있어요.";
        msg += "\n\n이벤트펀딩으로 지하철CM보드 광고를 최애가수에게 선물할 수 있습니다.";

        msg += "\n\n이벤트펀딩 화면으로 이동하시겠습니까?";
        Alert alert = new Alert();
        alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
          @Override
          public void onClose(DialogInterface dialog, int button) {
            if (button == 1) {
              Intent intent = new Intent();
              intent.setClass(AtvMoreCharge.this, AtvVote.class);
              intent.putExtra("EXTRAS_FRG_INDEX", 5);
              startActivity(intent);
              finishAffinity();
            }
          }
        });
        alert.showAlert(AtvMoreCharge.this, msg, false, new String[]{"확인", "취소"});
      }
    });

  }

// ==============================================================================================
  public final void initAdLoad() {
    // Loads ads only when none are ready. _isFirstInit is passed once, then cleared, so only the
    // first organized load gets the first-init flag.
    if (Constants.IS_VIEW_SEQ_AD && _adFullManager != null) {
      if (_adFullManager.canShowAdCount() < 1) {
        _adFullManager.initAd_Only_Interstitial_Sequence(false, _enum_ad_type);
      }
    }
    if (!Constants.IS_VIEW_SEQ_AD && _adFullOrgManager != null) {
      if( _adFullOrgManager.canShowAdCount() < 1 ) {
        _adFullOrgManager.initAd(Constants.enum_ad.none, _isFirstInit);
        _isFirstInit = false;
      }
    }
  }

  /**
   * Builds the banner text from the active flag, the loaded ad count and the cooldown. If the
   * matching ad manager is null, nothing changes.
   */
  public final void setActiveAdTextDisplay(boolean active) {
    if (Constants.IS_VIEW_SEQ_AD && _adFullManager == null) {
      return;
    }
    if (!Constants.IS_VIEW_SEQ_AD && _adFullOrgManager == null) {
      return;
    }
    int cnt = 0;
    if (Constants.IS_VIEW_SEQ_AD)
      cnt = _adFullManager.canShowAdCount();
    else
      cnt = _adFullOrgManager.canShowAdCount();

    // With active and ads loaded, it uses the current amounts when both are positive, or else the
    // stored ticket amount. In every other case it uses the plain-text variant with the stored
    // ticket amount and _point_amount.
    String msg = (active && cnt > 0) ? (_amount_ticket_ad > 0 && _point_amount > 0 ? "동영상 광고를 시청하고 <font color='red'>투표권 " + _amount_ticket_ad + "장</font>과 <font color='red'> 포인트 " + FormatUtil.toPriceFormat(_point_amount) + "P</font>를 받으세요." : "동영상 광고를 시청하고 <font color='red'>투표권 " + SPUtil.getInstance().getAmountTicketAd(this) + "장</font>과 <font color='red'>포인트</font>를 받으세요.") :
            cnt < 1 || !active ? "동영상 광고를 시청하고 투표권 " + SPUtil.getInstance().getAmountTicketAd(this) + "장과 포인트 " + FormatUtil.toPriceFormat(_point_amount) + "P를 받으세요." : "";
    msg += " 하트뽑기권도 조금씩 충전됩니다.";
    long gap = getAdGap();
    long minGap = SPUtil.getInstance().getClickAdViewGap(AtvMoreCharge.this);
    String strAdLimitGap = SPUtil.getInstance().readString(AtvMoreCharge.this, "spu.pn.user", "SPU_K_AD_VIEW_LIMIT_YN", "");
    String adTextHead = "동영상 광고";
    // The countdown suffix uses the same cooldown condition as the banner click. With minGap 60
    // and gap 20, it appends 40 seconds.
    if ((strAdLimitGap.equals("Y") || !SPUtil.getInstance().getAdFullScreen(AtvMoreCharge.this).equals("Y")) && gap > 0) {
      if (gap < minGap)
        adTextHead += ", " + (minGap - gap) + "초 전";
    }
    _txtAdDesc01.setText(Html.fromHtml(adTextHead));
    if (!FormatUtil.isNullorEmpty(msg)) {
      _txtAdDesc02.setText(Html.fromHtml(msg));
    }
  }

  /**
   * Stops both timers so their ticks do not reach views of a destroyed activity.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (_timer != null) {
      _timer.cancel();
      _timer = null;
    }
    if (_timerAd != null) {
      _timerAd.cancel();
      _timerAd = null;
    }
  }
  // ==============================================================================================
  private void showRemainTimeAlert() {
    // Handles a click on the draw event. It offers the time-cheat ad if eligible, else shows the
    // remaining wait, else offers an ad that opens AtvEventPP.
    String remainTime = "";
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    try {
      if (_diff > 0) {
        long hour = (_diff / 3600);
        long minute = (_diff / 60);
        minute %= 60;
        long second = _diff % 60;
        String strTime = String.format("%02d시간 %02d분 %02d초", hour, minute, second);
        remainTime = strTime;
      }
    } catch (Exception e) {
      e.printStackTrace();
      remainTime = "";
    }

    // Uses the same eligibility as the list response. If the dialog is shown, nothing else is
    // displayed.
    if ("Y".equals(_can_time_cheat) && _diff > 0 && _diff < 14340 && get_ad_counts() > 0) {
      if (ad_view_time_cheat()) {
        return;
      }
    }

    if( !FormatUtil.isNullorEmpty(remainTime)) {
      new Alert().showAlert(this, remainTime + " 후에\n뽑기를 선택할 수 있습니다.\n\n잠시 후에 이용해주세요.");
    }
    else {
      // Counts are captured when the dialog is built. The lighter wording is used only when no
      // reward ad but some interstitial is loaded.
      final int allCount = Constants.IS_VIEW_SEQ_AD ? _adFullManager.canShowAdCount() : _adFullOrgManager.canShowAdCount();
      final int rewardCount = Constants.IS_VIEW_SEQ_AD ? _adFullManager.canShowAdCount_Reward() : _adFullOrgManager.canShowAdCount_Reward();
      String message = rewardCount < 1 && allCount > 0 ?
          "광고 시청 후 뽑기 화면으로 이동됩니다.\n\n광고를 시청하시겠습니까?" :
          "동영상 광고 시청 후 뽑기 화면으로 이동됩니다.\n\n광고를 시청하시겠습니까?";
      Alert alert = new Alert();
      alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
        @Override
        public void onClose(DialogInterface dialog, int button) {
          if (button == 1) {
            if (Constants.IS_VIEW_SEQ_AD) {
              if (allCount <= 0 && rewardCount <= 0) {
                Alert.toast(AtvMoreCharge.this, getString(R.string.alert_ad_no_fill), 2);
              } else {
                _adFullManager.setOnAdCompleteListener(null);
                // After the ad closes, AtvEventPP starts for result with request code 9921, which
                // onActivityResult uses to reload the draw list.
                _adFullManager.setOnAdCompleteListener(new InterfaceSet.OnAdCompleteListener() {
                  @Override
                  public void onAdClose() {
                    _adFullManager.setOnAdCompleteListener(null);

                    Intent intent = new Intent();
                    intent.setClass(AtvMoreCharge.this, AtvEventPP.class);
                    startActivityForResult(intent, 9921);
                  }
                });
                if (rewardCount > 0)
                  _adFullManager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.reward);
                else
                  _adFullManager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.none);
              }
            } else {
              if (allCount <= 0 && rewardCount <= 0) {
                Alert.toast(AtvMoreCharge.this, getString(R.string.alert_ad_no_fill), 2);
              } else {
                _adFullOrgManager.setOnAdCompleteListener(null);
                _adFullOrgManager.setOnAdCompleteListener(new InterfaceSet.OnAdCompleteListener() {
                  @Override
                  public void onAdClose() {
                    _adFullOrgManager.setOnAdCompleteListener(null);

                    Intent intent = new Intent();
                    intent.setClass(AtvMoreCharge.this, AtvEventPP.class);
                    startActivityForResult(intent, 9921);
                  }
                });
                if (rewardCount > 0)
                  _adFullOrgManager.showAdOrderReward(false);
                else
                  _adFullOrgManager.showAdOrder_Interstitial();
              }
            }
          }
        }
      });
      alert.showAlert(this, message, false, new String[]{"확인", "취소"});
    }
  }

  /**
   * Sum of loaded interstitial and reward ads from the active manager. For example, 2 + 1 gives 3.
   * The manager is not null-checked here.
   */
  public final int get_ad_counts() {
    int total = 0;
    int counts_interstitial = 0;
    int counts_reward = 0;

    if( Constants.IS_VIEW_SEQ_AD )
      counts_interstitial = _adFullManager.canShowAdCount();
    else
      counts_interstitial = _adFullOrgManager.canShowAdCount();

    if( Constants.IS_VIEW_SEQ_AD )
      counts_reward = _adFullManager.canShowAdCount_Reward();
    else
      counts_reward = _adFullOrgManager.canShowAdCount_Reward();

    total = counts_interstitial + counts_reward;
    return total;
  }

  /**
   * Takes the per-ad reward amounts from the launching intent, defaulting to 2 tickets and 0.5
   * points.
   */
  @Override
  public boolean getBundle() {
    _amount_ticket_ad = getIntent().getIntExtra("EXTRAS_AD_TICKET", 2);

    _point_amount = getIntent().getDoubleExtra("EXTRAS_AD_POINT", 0.5);

    return true;
  }

  /**
   * Creates the refresh handler once and queues one refresh 500 ms after each resume. It then
   * restarts the timers that onPause cleared.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (_handlerTimer == null) {
      _handlerTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {

          JSONObject user = SPUtil.getInstance().readJSONObject(AtvMoreCharge.this, "spu.pn.user", "SPU_K_USER_INFO");
          setMyVoteCountPoint(user);
          setActiveAdTextDisplay(true);
        }
      };
    }

    if (_handlerTimer != null)
      _handlerTimer.sendEmptyMessageDelayed(0, _timerInterval);


    initTimer();

    // For example, with 3 news items, opening all 3 sets the count to 3, and 3 % 3 == 0 resets it
    // and reloads the list.
    if( _newspic_list != null && _newspic_list.length() > 0 ) {
      if( _newspicViewCount > 0 && _newspicViewCount % _newspic_list.length() == 0 ) {
        _newspicViewCount = 0;
        callApi_ppobkki_get_list();
      }
    }
}

  /**
   * Each timer is created only when its field is null, so repeated calls do not duplicate them.
   * Both run for at most 14400000 ms (4 hours).
   */
  public final void initTimer() {
    // 광고 프리로드
    if (_timer == null) {
      // The preload tick interval comes from preferences in seconds. A stored 30 gives ticks every
      // 30000 ms, and the first start is also delayed by that interval.
      long interval = SPUtil.getInstance().getAdLoadingTimeInterval(AtvMoreCharge.this) * 1000L;
      _timer = new CountDownTimer(14400000L, interval) {
        @Override
        public void onTick(long millisUntilFinished) {
          if (Constants.IS_VIEW_SEQ_AD && _adFullManager != null)
            _adFullManager.canShowAdCount();
          if (!Constants.IS_VIEW_SEQ_AD && _adFullOrgManager != null)
            _adFullOrgManager.canShowAdCount();

          initAdLoad();
        }

        @Override
        public void onFinish() {
        }
      };

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // The delayed start checks the field, so a pause before the post runs leaves the
          // cancelled timer unstarted.
          if (_timer != null) {
            _timer.start();
          }
        }
      }, interval);

    }


    // 남은 시간 텍스트 업데이트 용도.
    if (_timerAd == null) {
      // Ticks every second to refresh the ad text and the draw countdown. It starts 100 ms after
      // creation.
      _timerAd = new CountDownTimer(14400000L, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          setActiveAdTextDisplay(true);
          updateRemainTime();
        }

        @Override
        public void onFinish() {
        }
      };

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (_timerAd != null) {
            _timerAd.start();
          }
        }
      }, 100);

    }
  }

  /**
   * Cancels and clears both timers so that initTimer in onResume builds fresh ones.
   */
  @Override
  public void onPause() {
    super.onPause();

    if (_timer != null) {
      _timer.cancel();
      _timer = null;
    }
    if (_timerAd != null) {
      _timerAd.cancel();
      _timerAd = null;
    }
  }

  /**
   * Renders the vote, point and heart balances and the heart gauge from the user JSON. Null JSON
   * keeps _vote_cnt and _heart_per but shows 0 points and 0 hearts.
   */
  public final void setMyVoteCountPoint(JSONObject jsonObj) {
    String msg;
    int vote_cnt = _vote_cnt;
    double point = 0;
    double heart = 0;
    int heart_per = _heart_per;
    String vote_dttm_remain = "";
    if (jsonObj != null) {
      vote_cnt = JsonUtil.getInteger(jsonObj, "vote_cnt", 0);
      point = JsonUtil.getDouble(jsonObj, "point", 0);
      heart = JsonUtil.getDouble(jsonObj, "heart", 0.);
      heart_per = JsonUtil.getInteger(jsonObj, "heart_per", 0);

      vote_dttm_remain = JsonUtil.getString(jsonObj, "vote_dttm_remain", "");
    }

    // With no votes and no vote countdown (empty or 00:00:00), asks the server to reset tickets,
    // then refetches and renders them. The rendering below runs meanwhile with the old values.
    if (vote_cnt < 1
        && (FormatUtil.isNullorEmpty(vote_dttm_remain) || vote_dttm_remain.equals("00:00:00"))) {
      APIInterface api = APIClient.getClient().create(APIInterface.class);
      Call<JsonObject> call = api.vote_put_ticket_init(SPUtil.getInstance().getUserNoEnc(this));
      final Dialog dialog = ProgressDialog.show(this, null);

      call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
        @Override
        public void onResponse(int resultCode, String message, JSONObject json) {
          try {
            ProgressDialog.dismiss(dialog);
            if (resultCode != 0 && !FormatUtil.isNullorEmpty(message)) {
              Alert alert = new Alert();
              alert.showAlert(AtvMoreCharge.this, message);
              return;
            }
            requestMyVoteTicketInfo();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable error) {
          ProgressDialog.dismiss(dialog);
        }
      });
    }
    // Clamps the gauge at 100, so 130 renders as 100% and enables the draw.
    if (heart_per > 100)
      heart_per = 100;
    if (heart_per >= 100) {
      _txtHeartDesc.setText(Html.fromHtml("<font color='#ea5351'><b>하트뽑기권을 사용해 주세요.</b></font>"));
    } else {
      _txtHeartDesc.setText("하트뽑기권을 100% 충전해서\n하트를 뽑아주세요.");
    }


    msg = String.format("투표권 : %s장 | 포인트 : %sP | 하트 : %s개", FormatUtil.toPriceFormat(vote_cnt), FormatUtil.toPriceFormat(point), FormatUtil.toPriceFormat(heart));
    _txtTicket.setText(msg);
    // The combined balance line is filled in but kept hidden. The three separate labels below show
    // the balances.
    _txtTicket.setVisibility(View.GONE);
    _vote_cnt = vote_cnt;
    _heart_per = heart_per;

    _txtMyVote.setText(_vote_cnt + "장");
    _txtMyPoint.setText(point + "P");
    _txtMyHeart.setText(heart + "개");

    _txtHeartPpomkiPer.setText(Html.fromHtml("<font color='red'><b>" + _heart_per + "%" + "</b></font>"));
    // Picks the gauge image in 10-point bands. For example, 45 gives ic_heart_5, 80 to 97 gives
    // ic_heart_9, and 98 to 100 gives ic_heart_10.
    if (_heart_per <= 0)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_0);
    else if (_heart_per < 10)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_1);
    else if (_heart_per < 20)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_2);
    else if (_heart_per < 30)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_3);
    else if (_heart_per < 40)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_4);
    else if (_heart_per < 50)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_5);
    else if (_heart_per < 60)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_6);
    else if (_heart_per < 70)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_7);
    else if (_heart_per < 80)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_8);
    else if (_heart_per < 98)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_9);
    else if (_heart_per <= 100)
      _imgHeartPer.setImageResource(R.drawable.ic_heart_10);
    // The violet outline means not ready and red means ready. Padding is set again because
    // changing the background resource can replace the view's padding.
    _base_heart_ppobki.setBackgroundResource(_heart_per < 100 ? R.drawable._s_btn_violet_line : R.drawable._s_btn_red_line);
    _base_heart_ppobki.setPadding(60, 30, 60, 30);

  }

  /**
   * Request code 9921 comes back from AtvEventPP. Any result code reloads the draw list so the
   * cooldown and ticket counts update.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 9921 :
        callApi_ppobkki_get_list();
        break;
    }

  }
}
