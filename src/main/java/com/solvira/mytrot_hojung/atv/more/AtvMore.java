/*
 * Builds the account and menu screen: it shows the stored profile, the vote, point and heart
 * totals, and the reward and ad hints, and it opens the history, ranking, notice, payment, trade,
 * puzzle and settings screens. findView resolves the view fields that init, configureListener and
 * setDataBinding dereference, so it has to run before them. User data lives in shared preferences.
 * callApi_member_get_by_no overwrites that stored record from the server and calls setDataBinding,
 * which reads it back into the labels; onResume, the popups and artist changes all go through that
 * path. Reward counters, ad amounts and the owned item list are fields that init fills and the
 * click handlers read later.
 */
package com.solvira.mytrot_hojung.atv.more;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.etc.AtvCertification;
import com.solvira.mytrot_hojung.atv.etc.AtvPayment;
import com.solvira.mytrot_hojung.atv.etc.AtvPuzzleRank;
import com.solvira.mytrot_hojung.atv.etc.AtvTrade;
import com.solvira.mytrot_hojung.atv.like.AtvLike;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomMain;
import com.solvira.mytrot_hojung.atv.web.AtvWeb;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.AlertPop;
import com.solvira.mytrot_hojung.util.CodeUtil;
import com.solvira.mytrot_hojung.util.CommonUtil;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.ProgressDialog;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.fsn.cauly.CaulyAdView;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * View fields stay null until findView assigns them; the int, double and list fields hold reward
 * settings and counters that init or server replies fill and click handlers read.
 */
public class AtvMore extends AtvBase {

    public RelativeLayout _baseKakao;
    public RelativeLayout _baseLogin = null;
    public RelativeLayout _baseNaver = null;
    public LinearLayout _baseUserInfo = null;
    public TextView _txtNick = null;
    public TextView _txtPhone = null;
    public TextView _txtPlayCount = null;
    public TextView _txtPlayTime = null;
    public TextView _txtEmail = null;
    public TextView _txtArtist = null;
    public View _baseCerti = null;
    public View _baseBlog = null;
    public View _baseInputRcmd = null;
    public RelativeLayout _baseReview = null;
    public RelativeLayout _baseShare = null;
    public Button _btnChangeNick = null;
    public Button _btnArtist = null;
    public ImageView _imgSns = null;
    public TextView _txtHintReview = null;
    public TextView _txtHintShare = null;
    public TextView _txtHintShare02 = null;
    public TextView _txtVotedCount = null;
    public TextView _txtBoardCount = null;
    public TextView _txtLikePutCount = null;
    public TextView _txtLikeGutCount = null;
    public TextView _txtPointGet = null;
    public TextView _txtPointUse = null;
    public TextView _txtHintPromo = null;

    /**
     * Server counts for the review and share actions. They stay -1 until
     * callApi_logClick_my_action_info answers. The review handler treats -1 as below its limit of
     * 1, and the share handler treats it as below its limit of 5.
     */
    public int cnt_addVoteTicketReview = -1;
    public int cnt_addVoteTicketShare = -1;

    public View _baseReqVod = null;

    public View _baseMore = null;
    public TextView _txtMore = null;
    public TextView _txtNoticeNew = null;

    public RelativeLayout _baseAd = null;
    public TextView _txtAdDesc01 = null;
    public TextView _txtAdDesc02 = null;

    public RelativeLayout _basePay = null;
    public TextView _txtPayDesc01 = null;

    public View _baseTrade = null;

    public WebView _webView = null;

    public TextView _txtVersion = null;
    public TextView _txtLevel = null;

    public TextView _txtExpStart = null;
    public TextView _txtExpEnd = null;

    public TextView _txtWidraw = null;
    public View _baseStarRoom = null;
    public TextView _txtStarRoom = null;

    public View _baseAdView = null;
    public AdView _adView = null;
    public CaulyAdView _adViewCauly = null;

    public RelativeLayout _base_ad_major;
    public TextView _txtMyVote = null;
    public TextView _txtMyPoint = null;
    public TextView _txtMyHeart = null;

    public ImageView _img_ad;
    public ImageView _img_trade;
    public TextView _txtPayDesc02;
    /**
     * Written by setMyVoteCountPoint from the stored user and by callApi_vote_my_vote_ticket_info
     * from the server; whichever runs last sets the ticket label.
     */
    public int _vote_cnt = 0;
    /**
     * Ad reward amounts, replaced in init from system preferences with defaults 1 and 1.0, and
     * forwarded as extras to the charge screen.
     */
    public int _amount_ticket_ad = 1;
    public double _point_amount = 1;
    /**
     * Item codes the user owns. init rebuilds the list from the inventory reply, and hasMyItem
     * reads it with substring matching.
     */
    public List<String> _myItemList = new ArrayList<>();
    /**
     * Referral point amounts from preferences, -1 when not stored. They fill the two %d slots of
     * the share message and of the clipboard notice, so a missing value appears there as -1P.
     */
    public int _heart_recommend = -1;
    public int _heart_recommend_rcv = -1;
    /**
     * Time in milliseconds of the last ad click, loaded in init. Any value below 1 means no
     * recorded click and gives a gap of 0 seconds.
     */
    public long _adClickTime = -1;

    /**
     * onPause and onDestroy both cancel these countdown timers and clear them to null.
     */
    public CountDownTimer _timer = null;
    public CountDownTimer _timerAd = null;

    public enum enum_action_result_type {
        none,
        kakao,
        naver,
        payment
    }

    /**
     * Cancels both timers before the activity is torn down, so no tick reaches destroyed views.
     * Setting each field to null means a later null check sees no running timer.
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

    /**
     * Stops the same timers as onDestroy when the screen leaves the foreground, so a countdown
     * does not keep firing in the background.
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
     * Refreshes the user from the server each time the screen returns, then recomputes the
     * new-notice badge. An exception in either step is caught and ignored, so resume continues.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            callApi_member_get_by_no(false);

            //새 공지 표시
            if (_txtNoticeNew != null) {

                // The badge shows only when the newest notice number is greater than the last one
                // viewed. Both keys default to 0, so with nothing stored 0 > 0 is false and the
                // badge hides. Example: latest 12 and viewed 10 shows it; 12 and 12 hides it.
                int last_notice_no = getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_LASTEST_NOTICE_NO", 0);
                int last_notice_read_no = getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_LASTEST_NOTICE_NO_VIEWED", 0);

                if (last_notice_no > last_notice_read_no) {
                    _txtNoticeNew.setVisibility(View.VISIBLE);
                } else {
                    _txtNoticeNew.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Resolves each id into its field. init, configureListener and setDataBinding call methods on
     * these fields without null checks, so this must run first, and each id must exist in the
     * layout or those later calls throw NullPointerException.
     */
    @Override
    public void findView() {
        _baseMore = findViewById(R.id.baseUserMore);
        _txtMore = findViewById(R.id.txtMore);

        _txtNick = findViewById(R.id.txtNick);
        _imgSns = findViewById(R.id.imgSns);
        _txtPhone = findViewById(R.id.txtPhone);
        _btnChangeNick = findViewById(R.id.btnChangeNick);
        _btnArtist = findViewById(R.id.btnArtist);
        _baseLogin = (RelativeLayout) findViewById(R.id.baseLogin);
        _baseKakao = (RelativeLayout) findViewById(R.id.baseKakao);
        _baseNaver = (RelativeLayout) findViewById(R.id.baseNaver);
        _baseUserInfo = (LinearLayout) findViewById(R.id.baseUserInfo);
        _txtPlayCount = (TextView) findViewById(R.id.txtPlayCount);
        _txtPlayTime = (TextView) findViewById(R.id.txtPlayTime);
        _txtEmail = (TextView) findViewById(R.id.txtEmail);
        _txtArtist = (TextView) findViewById(R.id.txtArtist);
        _baseReview = (RelativeLayout) findViewById(R.id.baseReview);
        _baseShare = (RelativeLayout) findViewById(R.id.baseShare);
        _baseReqVod = findViewById(R.id.baseReqVod);
        _baseAdView = findViewById(R.id.baseAdView);
        _adView = findViewById(R.id.adView);
        _adViewCauly = findViewById(R.id.adViewCauly);

        _txtHintReview = findViewById(R.id.txtHintReview);
        _txtHintShare = findViewById(R.id.txtHintShare);
        _txtHintShare02 = findViewById(R.id.txtHintShare02);

        _txtVotedCount = (TextView) findViewById(R.id.txtVotedCount);
        _txtBoardCount = (TextView) findViewById(R.id.txtBoardCount);
        _txtLikePutCount = (TextView) findViewById(R.id.txtLikePutCount);
        _txtLikeGutCount = (TextView) findViewById(R.id.txtLikeGutCount);

        _txtPointGet = (TextView) findViewById(R.id.txtPointGet);
        _txtPointUse = (TextView) findViewById(R.id.txtPointUse);
        _txtNoticeNew = (TextView) findViewById(R.id.txtNoticeNew);
        _txtHintPromo = (TextView) findViewById(R.id.txtHintPromo);

        _baseCerti = findViewById(R.id.baseCerti);
        _baseBlog = findViewById(R.id.baseBlog);

        _baseAd = (RelativeLayout) findViewById(R.id.baseAd);
        _img_ad = (ImageView) findViewById(R.id.img_ad);
        _txtAdDesc01 = (TextView) findViewById(R.id.txtAdDesc01);
        _txtAdDesc02 = (TextView) findViewById(R.id.txtAdDesc02);

        _basePay = (RelativeLayout) findViewById(R.id.basePay);
        _img_trade = (ImageView) findViewById(R.id.img_trade);
        _txtPayDesc01 = (TextView) findViewById(R.id.txtPayDesc01);
        _txtPayDesc02 = (TextView) findViewById(R.id.txtPayDesc02);

        _baseTrade = findViewById(R.id.baseTrade);

        //추천인 코드 입력 창
        _baseInputRcmd = findViewById(R.id.baseInputRcmd);

        _webView = (WebView) findViewById(R.id.webView);
        _txtVersion = findViewById(R.id.txtVersion);
        _txtLevel = findViewById(R.id.txtLevel);

        _txtExpStart = findViewById(R.id.txtExpStart);
        _txtExpEnd = findViewById(R.id.txtExpEnd);

        _baseStarRoom = findViewById(R.id.baseStarRoom);
        _txtStarRoom = findViewById(R.id.txtStarRoom);

        _txtWidraw = findViewById(R.id.txtWidraw);

        _base_ad_major = findViewById(R.id.base_ad_major);

        _txtMyVote = findViewById(R.id.txtMyVote);
        _txtMyPoint = findViewById(R.id.txtMyPoint);
        _txtMyHeart = findViewById(R.id.txtMyHeart);
    }

    /**
     * Supplies atv_more as the layout whose ids findView resolves.
     */
    @Override
    public void setView() {
        super.setView(R.layout.atv_more);
    }

    /**
     * Runs the setup that follows view binding: fixed labels, feature flags from system
     * preferences, the visit-based prompts, the inventory fetch and the ad hint text. Most values
     * come from shared preferences, so each read carries a default that applies when the key is
     * missing.
     */
    @Override
    public void init() {

        // Read once here; the ad countdown text later in init uses this value, and onResume does
        // not reread it.
        _adClickTime = SPUtil.getInstance().getClickAdView(this);

        _menuIndex = 4;
        _canFinish = true;

        _txtTopTitle.setText("더보기");
        _txtAdDesc01.setText("동영상 광고");
        _txtPayDesc01.setText("유료 충전소 (상품 결제)");
        _txtWidraw.setText(Html.fromHtml("<u> 탈퇴하기 </u>"));

        _btnTopBack.setVisibility(View.GONE);

        // The extra menu section starts collapsed; the _txtMore handler toggles it open.
        _baseMore.setVisibility(View.GONE);

        _adViewCauly.reload();

        //유저 정보--------------------------------------------------
        JSONObject objUser = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
        int lv = JsonUtil.getInteger(objUser, "lv", 0);

        _baseUserInfo.setVisibility(View.VISIBLE);
        // Binds the stored profile immediately, so the labels have values before any server
        // refresh replaces them.
        setDataBinding();

        // The extra social login row shows only when the system flag is exactly Y; a missing key
        // reads as N and hides it.
        String config_naver_enable = SPUtil.getInstance().readString(this, "spu.pn.sys", "SPU_K_LOGIN_NAVER_YN", "N");
        if (config_naver_enable.equals("Y")) {
            _baseNaver.setVisibility(View.VISIBLE);
        } else {
            _baseNaver.setVisibility(View.GONE);
        }

        //광고해제 관련------------------------------------------------
        JSONObject obj_ad_remove;
        // If reading the ad-removal record throws, the code logs the error and substitutes an
        // empty object, so the field reads below run on that object instead of aborting init.
        try {
            obj_ad_remove = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_AD_REMOVE_INFO");
        } catch (Exception e) {
            e.printStackTrace();
            obj_ad_remove = new JSONObject();
        }
        String sku = JsonUtil.getString(obj_ad_remove, "sku");
        String config_ad_remove_price = JsonUtil.getString(obj_ad_remove, "price");

        String config_use_review_reward_yn = SPUtil.getInstance().readString(this, "spu.pn.sys", "SPU_K_USE_REVIEW_REWARD_YN", "N");
        // When the review reward flag is Y, the server counts for review and share are fetched
        // into the reward counters. When it is off, only the two hint labels hide and the counters
        // stay at -1.
        if (config_use_review_reward_yn.equals("Y")) {
            callApi_logClick_my_action_info("REVIEW");
            callApi_logClick_my_action_info("SHARE_000");

        } else {
            _txtHintReview.setVisibility(View.GONE);
            _txtHintShare.setVisibility(View.GONE);
        }

        //프로모션
        String use_promotion_yn = SPUtil.getInstance().readString(this, "spu.pn.sys", "SPU_K_USE_PROMOTION_YN", "N");
        // The promotion row hides when the flag is anything but Y; the reward check below can hide
        // it as well.
        if (!use_promotion_yn.equals("Y")) {
            findViewById(R.id.basePromo).setVisibility(View.GONE);
        }

        // Uses the same fallback as the ad-removal record: a read failure becomes an empty object.
        JSONObject objPromo;
        try {
            objPromo = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_BOARD_PROMO_INFO");
        } catch (Exception e) {
            e.printStackTrace();
            objPromo = new JSONObject();
        }
        int reward_vote_cnt = JsonUtil.getInteger(objPromo, "reward_vote", -1);
        int reward_point = JsonUtil.getInteger(objPromo, "reward_point", -1);

        // Both rewards must be positive. Their defaults of -1 mean a missing promo record hides
        // the row and the hint. Example: reward_vote 3 and reward_point 100 produce 3장 and 100P in
        // red through Html.fromHtml.
        if (reward_vote_cnt > 0 && reward_point > 0) {
            String strDesc = "";
            strDesc = String.format("마이트롯을 홍보하고 인증샷을 등록해주시면<br>투표권 <font color='red'>%d장</font>, 포인트 <font color='red'>%dP</font>를 드려요", reward_vote_cnt, reward_point);
            _txtHintPromo.setText(Html.fromHtml(strDesc));
        } else {
            findViewById(R.id.basePromo).setVisibility(View.GONE);
            _txtHintPromo.setVisibility(View.GONE);
        }

        String login_type = JsonUtil.getString(objUser, "login_type");
        String phone = JsonUtil.getString(objUser, "phone");
        String put_rcmd_code = JsonUtil.getString(objUser, "put_rcmd_code");

        //추천인 코드 입력 창
        int _reg_days = JsonUtil.getInteger(objUser, "reg_days");
        // A member counts as new up to 15 days after registering, so reg_days 15 is new and 16 is
        // not. The referral entry row shows only for a new member who has not entered a code.
        boolean is_new_member = (_reg_days <= 15);
        if (is_new_member && FormatUtil.isNullorEmpty(put_rcmd_code)) {
            _baseInputRcmd.setVisibility(View.VISIBLE);
        } else {
            _baseInputRcmd.setVisibility(View.GONE);
        }

        // Per-device visit counter for this screen, starting at 1 when unset. The remainder by 10
        // picks visits 1, 11, 21 and so on for a prompt. Example: stored 11 gives target 1 and
        // prompts; stored 12 gives 2 and does not.
        int cnt_enter = getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_ENTER_MORE_COUNT", 1);
        int cnt_enter_target = cnt_enter % 10;

        // On a prompt visit the phone verification prompt wins. The referral prompt appears only
        // when a phone is already set, so at most one prompt shows per visit.
        if (cnt_enter_target == 1 && FormatUtil.isNullorEmpty(phone)) {
            Alert alert = new Alert();
            alert._closeListener = new InterfaceSet.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int whichButton) {

                    // Button index 1 opens phone verification. Closing that popup refetches the
                    // user so the verified phone number reaches the labels.
                    if (whichButton == 1) {
                        final AlertPop alertPop = new AlertPop();
                        alertPop._closeListener = new InterfaceSet.OnCloseListener() {
                            @Override
                            public void onClose(DialogInterface dialog, int whichButton) {
                                callApi_member_get_by_no(false);
                            }
                        };
                        alertPop.showAuthPhone(AtvMore.this);
                    }
                }
            };
            alert.showAlert(this, "핸드폰 번호를 인증 하시겠습니까?\n\n인증을 해두시면 나중에 재설치 시 핸드폰 번호로 기존 정보를 불러올 수 있습니다."
                    , false, new String[]{"확인", "취소"});

        } else if (cnt_enter_target == 1 && is_new_member && FormatUtil.isNullorEmpty(put_rcmd_code)) {

            // Second prompt, for a new member with a phone but no referral code. Index 1 opens the
            // same referral popup as the row, which rechecks eligibility itself.
            Alert alert = new Alert();
            alert._closeListener = new InterfaceSet.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int whichButton) {

                    if (whichButton == 1) {
                        showPopInputRcmd();
                    }
                }
            };
            alert.showAlert(this, "추천인 코드를 입력하지 않았습니다.\n\n지인에게 받은 추천인코드가 있다면 입력해주세요."
                    , false, new String[]{"입력하기", "취소"});
        }

        //Save enter count
        cnt_enter++;
        // The incremented value is saved for the next visit, and the web ad check below also tests
        // it. Example: the first visit reads default 1, prompts, stores 2, and 2 % 2 == 0 selects
        // the web ad when its flag is Y.
        SPUtil.getInstance().writeInt(this, "spu.pn.sys", "SPU_K_ENTER_MORE_COUNT", cnt_enter);

        //전체 아이템 인벤토리 조회
        _myItemList = new ArrayList<>();
        // Fetches the whole inventory of type P into a freshly emptied list. The reply arrives
        // asynchronously, so hasMyItem returns false for any code until it lands.
        final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).memberItem_get_all(SPUtil.getInstance().getUserNoEnc(this), "P");
        final Dialog dialog = ProgressDialog.show(this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog);
            }

            @Override
            public void onResponse(int returnCode, String returnMessage, JSONObject response) {
                ProgressDialog.dismiss(dialog);

                JSONObject data = JsonUtil.getJSONObject(response, "data");

                // Items sit in data.data. A missing array returns early and leaves the list empty.
                JSONArray array = JsonUtil.getJSONArray(data, "data");
                if (array == null) {
                    return;
                }
                // Each entry adds its item_code string, with duplicates kept.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objItem = JsonUtil.getJSONObject(array, i);

                    // 내가 가진 아이템 목록
                    _myItemList.add(JsonUtil.getString(objItem, "item_code"));
                }
            }
        });

        //광고
        _baseAd.setVisibility(View.GONE);

        // The point amount is stored as a float preference and widened to double; the ticket and
        // referral amounts are ints with defaults 1 and -1.
        _amount_ticket_ad = getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_AD_TICKET_AMOUNT", 1);
        _point_amount = getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getFloat("SPU_K_AD_POINT_AMOUNT", 1.0F);
        _heart_recommend = getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_RCMD_POINT", -1);
        _heart_recommend_rcv = getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_RCMD_POINT_RCV", -1);

        String show_coupang_ad_yn = SPUtil.getInstance().readString(this, "spu.pn.sys", "SPU_K_AD_COUPANG_YN", "N");
        // Even counter values load the HTML ad into the WebView and hide the banner. Odd values,
        // or a flag other than Y, show the banner and hide the WebView, so with the flag on the
        // two alternate between visits.
        if (cnt_enter % 2 == 0 && show_coupang_ad_yn.equals("Y")) {

            StringBuilder sb = new StringBuilder();
            sb.append("<html><center>[AD]</center></html>");

            String source = sb.toString();
            // The placeholder inside the centered HTML is replaced with markup from CodeUtil
            // before the page is loaded.
            source = source.replace("[AD]", CodeUtil.getCoupangUrl());

            _webView.loadData(source, "text/html", "utf-8");
            _webView.setVisibility(View.VISIBLE);
            _adViewCauly.setVisibility(View.GONE);
        } else {
            _adViewCauly.setVisibility(View.VISIBLE);
            _webView.setVisibility(View.GONE);
        }

        Constants.enum_ad ad_array = Constants.enum_ad.none;
        // Ad hint text is built only when the manager for the active mode exists: the sequence
        // manager when IS_VIEW_SEQ_AD is true, the other manager otherwise. Without it, the two ad
        // labels keep the text set at the top of init or their layout text.
        if ((Constants.IS_VIEW_SEQ_AD && _adFullManager != null) || (!Constants.IS_VIEW_SEQ_AD && _adFullOrgManager != null)) {

            int ad_count = 0;
            if (Constants.IS_VIEW_SEQ_AD) {
                ad_count = _adFullManager.canShowAdCount();
            } else {
                ad_count = _adFullOrgManager.canShowAdCount();
            }

            StringBuilder sb = new StringBuilder();

            // With ads available and both amounts positive, the hint shows the local ticket and
            // point amounts in red. With ads available but a non-positive amount, it takes the
            // ticket amount from SPUtil and shows no point number. With none available, plain text
            // uses the SPUtil ticket amount and the local points.
            if (ad_count > 0) {
                if (_amount_ticket_ad > 0 && _point_amount > 0) {
                    sb.append("동영상 광고를 시청하고<br>");
                    sb.append("<font color='red'>");
                    sb.append("투표권 " + _amount_ticket_ad + "장</font>과 ");
                    sb.append("<font color='red'> 포인트 " + FormatUtil.toPriceFormat(_point_amount) + "P</font>를 받으세요");
                } else {
                    sb.append("동영상 광고를 시청하고<br>");
                    sb.append("<font color='red'>투표권 " + SPUtil.getInstance().getAmountTicketAd(this) + "장</font>과 ");
                    sb.append("<font color='red'>포인트</font>를 받으세요");
                }

            } else if (ad_count >= 1) {

            } else {
                sb.append("동영상 광고를 시청하고<br>");
                sb.append("투표권 " + SPUtil.getInstance().getAmountTicketAd(this) + "장과 ");
                sb.append("포인트 " + FormatUtil.toPriceFormat(_point_amount) + "P를 받으세요");
            }

            long gap = 0;
            long last_ad_view = _adClickTime;

            // The gap is the number of whole seconds since the last ad click, and 0 when no click
            // is recorded. Example: a click 90500 ms ago gives 90.
            if (last_ad_view < 1) {
                gap = 0;
            } else {
                gap = (System.currentTimeMillis() - last_ad_view) / 1000;
            }

            // Wait length between ads, compared with the gap in seconds and shown as 초 in the
            // countdown.
            long duration = SPUtil.getInstance().getClickAdViewGap(this);

            boolean is_view_ad = false;

            is_view_ad = true;

            String strAdName = ad_array.toString();

            String add_desc = String.format("AtvMore, setActiveAdTextDisplay, adName : %s, isActive : %s, adCount : %d, gap : %d", strAdName, is_view_ad, ad_count, gap);

            String ad_desc = sb.toString();
            String ad_count_desc;
            String limit_ad_yn = SPUtil.getInstance().readString(this, "spu.pn.user", "SPU_K_AD_VIEW_LIMIT_YN", "");
            // A countdown appears only when the user is ad-limited or full-screen ads are not set
            // to Y, and the gap is above 0 and below the wait. Example: a wait of 300 and a gap of
            // 120 show 180초 전; a gap of 0 or of 300 or more shows the plain title.
            if (limit_ad_yn.equals("Y") || !SPUtil.getInstance().getAdFullScreen(this).equals("Y")) {
                if (gap > 0) {
                    if (gap < duration) {
                        ad_count_desc = "동영상 광고, " + (duration - gap) + "초 전";
                    } else {
                        ad_count_desc = "동영상 광고";
                    }
                } else {
                    ad_count_desc = "동영상 광고";
                }
            } else {
                ad_count_desc = "동영상 광고";
            }

            // The title is set in all cases; the description only when the builder produced text.
            _txtAdDesc01.setText(Html.fromHtml(ad_count_desc));
            if (!FormatUtil.isNullorEmpty(ad_desc)) {
                _txtAdDesc02.setText(Html.fromHtml(ad_desc));
            }
        }

        _txtVersion.setText(CommonUtil.getCurrentVersion(this));
    }

    /**
     * Attaches the click handlers. Many only start another screen with an EXTRAS_TYPE. Withdrawal,
     * certification, artist, review, share, video request and the two puzzle entries carry logic.
     * Handlers read the user record from preferences at click time, so they see changes made after
     * init.
     */
    @Override
    public void configureListener() {

        // The row and the second init prompt share showPopInputRcmd, which checks eligibility when
        // it is called.
        _baseInputRcmd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopInputRcmd();
            }
        });

        // Withdrawal needs two confirmations. The first dialog invites feedback and the second
        // warns that all data is deleted; index 1 on both is required to reach callApi_member_out.
        _txtWidraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Alert alert = new Alert();
                alert._closeListener = new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int whichButton) {
                        if (whichButton == 1) {

                            Alert alert = new Alert();
                            alert._closeListener = new InterfaceSet.OnCloseListener() {
                                @Override
                                public void onClose(DialogInterface dialog, int whichButton) {
                                    if (whichButton == 1) {
                                        callApi_member_out();
                                    }
                                }
                            };
                            alert.showAlert(AtvMore.this, "탈퇴를 하시면 모든 데이터가 삭제됩니다.\n\n투표권/포인트를 모두 사용하셨는지 확인해주세요.\n\n정말 탈퇴하시겠습니까?"
                                    , true, new String[]{"탈퇴하기", "취소"});
                        }
                    }
                };
                alert.showAlert(AtvMore.this, "마이트롯을 사용하시면서 불편하셨던 내용은 문의하기를 통해 글을 남겨주세요.\n불편해소를 위해 운영팀이 최대한 지원하겠습니다.\n\n탈퇴하시겠습니까?"
                        , true, new String[]{"확인", "취소"});

            }
        });

        // The star room needs a favourite artist, and an artist number below 1 stops with an
        // alert. Otherwise the number, name and board id go to the next screen as extras.
        _baseStarRoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject objUser = SPUtil.getInstance().readJSONObject(AtvMore.this, "spu.pn.user", "SPU_K_USER_INFO");
                int artist_no = JsonUtil.getInteger(objUser, "artist_no");
                String artist_name = JsonUtil.getString(objUser, "artist_name");
                String artist_board_id = JsonUtil.getString(objUser, "artist_board_id");

                if (artist_no < 1) {
                    Alert alert = new Alert();
                    alert.showAlert(AtvMore.this, "최애 가수를 설정해주세요.");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("EXTRAS_ARTIST_NO", artist_no);
                intent.putExtra("EXTRAS_ARTIST_NAME", artist_name);
                intent.putExtra("EXTRAS_ARTIST_BOARD_ID", artist_board_id);
                intent.setClass(AtvMore.this, AtvStarRoomMain.class);
                startActivity(intent);
            }
        });

        // Passes the ad ticket and point amounts read in init, so the charge screen receives the
        // values this screen used for its hint.
        View baseCharge = findViewById(R.id.baseCharge);
        baseCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMoreCharge.class);
                intent.putExtra("EXTRAS_AD_TICKET", _amount_ticket_ad);
                intent.putExtra("EXTRAS_AD_POINT", _point_amount);
                startActivity(intent);
            }
        });

        _baseCerti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Certification has two steps: pick an artist in the popup, then pick today or
                // yesterday. A null selection ends the flow. The chosen index maps through keys to
                // EXTRAS_TYPE. An index other than 0 or 1 throws inside the try, the catch logs
                // it, and no screen opens.
                final AlertPop alertPop = new AlertPop();
                alertPop._jsonListener = new InterfaceSet.OnClickJsonListener() {
                    @Override
                    public void onClick(View view, int index, final JSONObject json) {
                        if (json == null) {
                            return;
                        }

                        String[] names = new String[]{"오늘", "어제"};
                        final String[] keys = new String[]{"today", "yesterday"};

                        Alert alert = new Alert();
                        alert._closeListener = new InterfaceSet.OnCloseListener() {
                            @Override
                            public void onClose(DialogInterface dialog, int whichButton) {
                                try {
                                    String key = keys[whichButton];

                                    int no = JsonUtil.getInteger(json, "no");
                                    String name = JsonUtil.getString(json, "name");
                                    String url = JsonUtil.getStringUrl(json, "pic");

                                    Intent intent = new Intent();
                                    intent.setClass(AtvMore.this, AtvCertification.class);
                                    intent.putExtra("EXTRAS_ARTIST_NO", no);
                                    intent.putExtra("EXTRAS_ARTIST_NAME", name);
                                    intent.putExtra("EXTRAS_URL", url);
                                    intent.putExtra("EXTRAS_TYPE", key);
                                    startActivity(intent);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        alert.showSeletItem(AtvMore.this, names);
                    }
                };
                alertPop.showVoteArtist(AtvMore.this, true, "인증서를 발급할 가수를 선택해주세요", true);
            }
        });

        // Opens the blog page and reports the mission view in the same click. The mission call
        // ignores its reply, so the page opens whatever the result.
        _baseBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvWeb.class);
                intent.putExtra("EXTRAS_TYPE", "blog");
                startActivity(intent);

                //Log Mission View Blog
                callApi_memberMission_check_mission_view_blog();
            }
        });

        // Toggles the extra section, then sets the label from the new state: collapsed reads 더보기
        // and expanded reads 닫기.
        _txtMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _baseMore.setVisibility(_baseMore.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                _txtMore.setText(_baseMore.getVisibility() == View.GONE ? "더보기" : "닫기");
            }
        });

        // With an artist set (number above 0), a dialog offers a reset. Index 1 clears it by
        // sending -1, and any other close value opens the picker. Without an artist, the default
        // of -1 leads straight to the picker.
        _btnArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject objUser = SPUtil.getInstance().readJSONObject(AtvMore.this, "spu.pn.user", "SPU_K_USER_INFO");
                int _artist_no = JsonUtil.getInteger(objUser, "artist_no", -1);

                if (_artist_no > 0) {
                    Alert alert = new Alert();
                    alert._closeListener = new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int whichButton) {
                            if (whichButton == 1) {
                                callApi_member_update_favorite_artist(-1, "");
                            } else {
                                showPopSelectArtist();
                            }
                        }
                    };
                    alert.showAlert(AtvMore.this, "최애 가수를 초기화 하시겠습니까?", true, new String[]{"확인", "취소"});
                } else {
                    showPopSelectArtist();
                }
            }
        });

        _basePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvPayment.class);
                startActivity(intent);
            }
        });

        _baseTrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvTrade.class);
                startActivity(intent);
            }
        });

        _baseReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grants 3 tickets only while the server-reported review count is below 1. Setting
                // the count to 1 stops repeat grants within this screen, also while it is still -1
                // before the count arrives. It is set even when the grant request returns early
                // because the review reward flag is off.
                if (cnt_addVoteTicketReview < 1) {
                    callApi_vote_put_ticket_ad(3);
                    cnt_addVoteTicketReview = 1;
                }

                // The click is logged and the review flow opens whether or not a ticket was
                // granted above.
                callApi_logClick_add_log("REVIEW_01");
                openReviewStoreOrApi(false);
            }
        });

        _baseShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share grants 2 tickets while the counter is below 5 and adds 1 per click.
                // Example: a server count of 3 allows grants at 3 and 4, then stops at 5; a
                // counter still at -1 allows six. The counter rises even when the grant returns
                // early because the review reward flag is off.
                if (cnt_addVoteTicketShare < 5) {
                    callApi_vote_put_ticket_ad(2);
                    cnt_addVoteTicketShare++;
                }

                //로그 함수 호출
                callApi_logClick_add_log("SHARE_000");

                // The user's own referral code fills the %s slot of the guide text, and is empty
                // when not stored.
                String put_rcmd_code = SPUtil.getInstance().readString(AtvMore.this, "spu.pn.sys", "SPU_K_RCMD_CODE", "");

                String[] msgs = new String[]{
                        "트로트가 매일 추가되는 마이트롯!\n\n평생 완전 무료!\n\n광고만 봐도 투표권, 포인트 적립!\n\n가장 좋아하는 가수에게 투표하고, 기부도 참여해요!\n\n앱 설치 후 추천인코드 입력시 %dP 지급!!\n\n다른 사람을 초대하면 추가 %dP 지급!!",
                        "친구야! 이거 대박이다. \n\n이거 함 설치해봐라. 좋아하는 가수 노래도 듣고, 투표하고 기부도 참여할 수 있다.\n\n네가 가입하고 지금 주는 추천인 코드 입력하면 넌 %dP를 받고, 난 소개비 명목으로 %dP를 준데!!\n\n얼른 설치해라. ",
                        "마이트롯!\n\n노래듣고 응원하며\n내 가수 기부천사 만들기!\n\n앱 설치 후 추천인코드 입력시 %dP 지급!!\n\n다른 사람을 초대하면 추가 %dP 지급!!",
                        "트로트 좋아하는 사람에게 딱!!\n\n드디어 찾았다!! \n\n앱 설치 후 추천인 코드만 입력하면 %dP!\n다른 분께 소개하면 추가 %dP!"
                };

                // Picks one of the four templates uniformly; nextInt(4) returns 0 to 3.
                Random rand = new Random();
                int random = rand.nextInt(msgs.length);
                if (random >= msgs.length) {
                    random = msgs.length;
                    random -= 1;
                }
                if (random < 0) {
                    random = 0;
                }

                String strGuide = "\n\n단 추천인코드를 반드시 입력 바랍니다.\n\n" +
                        "추천인코드 : %s\n\n";

                String appUrl = "다운로드 : http://www.app-promo.example/ad.php?from=app";

                // The template, guide and download line are joined before formatting, so the
                // arguments fill the two %d slots with the referral amounts and the %s slot with
                // the code, in that order. Each template carries exactly two %d slots, which is
                // what keeps this format call from throwing.
                final String text = String.format(msgs[random] + strGuide + appUrl, _heart_recommend, _heart_recommend_rcv, put_rcmd_code);


                final String msg = String.format("추천인 코드와 간단한 소개 문구가" +
                        "\n클립보드에 복사되었습니다." +
                        "\n\nSMS, 카카오톡 등을 통해서 지인에게 전달해주세요." +
                        "\n\n초대받은 친구가 '마이트롯'에 가입하면" +
                        "\n두분 모두에게 포인트를 드립니다." +
                        "\n\n(친구 : %dP, 본인 : %dP)", _heart_recommend, _heart_recommend_rcv);

                // The text is copied before the dialog opens; a clipboard failure is logged and
                // the dialog still shows.
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("", text));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Alert alert = new Alert();
                alert._closeListener = new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int whichButton) {

                        // Index 1 also opens the system share chooser with the same text; other
                        // values only close the dialog.
                        if (whichButton == 1) {
                            try {
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                startActivity(Intent.createChooser(sendIntent, "친구에게 공유하기"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                alert.showAlert(AtvMore.this, msg);

            }
        });

        _baseReqVod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Video requests and inquiries require login. Index 0 opens a video request with
                // request code 9922, handled in onActivityResult; index 1 opens an inquiry without
                // waiting for a result.
                if (!SPUtil.getInstance().getIsLogin(AtvMore.this)) {
                    Alert alert = new Alert();
                    alert.showAlert(AtvMore.this, "로그인 후에 이용 하실 수 있습니다.");
                    return;
                }

                Alert alert = new Alert();
                alert._closeListener = new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int whichButton) {
                        if (whichButton == 0) {
                            Intent intent = new Intent();
                            intent.setClass(AtvMore.this, AtvMoreReq.class);
                            intent.putExtra("EXTRAS_TYPE", "1");
                            startActivityForResult(intent, 9922);
                        } else if (whichButton == 1) {
                            Intent intent = new Intent();
                            intent.setClass(AtvMore.this, AtvMoreReq.class);
                            intent.putExtra("EXTRAS_TYPE", "2");
                            startActivity(intent);
                        }
                    }
                };
                alert.showSeletItem(AtvMore.this, new String[]{"영상 추가 요청", "문의하기"});

            }
        });

        // Closing the nickname popup rebinds from the stored user record, so the label changes
        // only as far as that record was updated.
        _btnChangeNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertPop alertPop = new AlertPop();
                alertPop._closeListener = new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int whichButton) {
                        //닉네임 갱신
                        setDataBinding();
                    }
                };
                alertPop.showNickChange(AtvMore.this);
            }
        });

        View baseNotice = findViewById(R.id.baseNotice);
        baseNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMoreNotice.class);
                intent.putExtra("EXTRAS_TYPE", "notice");
                startActivity(intent);
            }
        });

        View baseFaq = findViewById(R.id.baseFaq);
        baseFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMoreNotice.class);
                intent.putExtra("EXTRAS_TYPE", "faq");
                startActivity(intent);
            }
        });

        // Logs the click, then opens the store search for the publisher's apps through
        // ACTION_VIEW.
        View baseMoreApp = findViewById(R.id.baseMoreApp);
        baseMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //로그 함수 호출
                callApi_logClick_add_log("MORE_APP");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/search?q=pub:sample_dev&c=apps"));
                startActivity(intent);
            }
        });

        View baseFavorite = findViewById(R.id.baseFavorite);
        baseFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvLike.class);
                intent.putExtra("EXTRAS_TYPE", "faq");
                startActivity(intent);
            }
        });

        findViewById(R.id.baseAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvWeb.class);
                intent.putExtra("EXTRAS_TYPE", "agree");
                startActivity(intent);
            }
        });

        findViewById(R.id.baseLevel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMoreLevel.class);
                startActivity(intent);
            }
        });

        // The history screens receive get and the ranking screens receive use as EXTRAS_TYPE.
        findViewById(R.id.baseVoteHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMoreVote.class);
                intent.putExtra("EXTRAS_TYPE", "get");
                startActivity(intent);
            }
        });
        findViewById(R.id.basePointHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMorePoint.class);
                intent.putExtra("EXTRAS_TYPE", "get");
                startActivity(intent);
            }
        });

        findViewById(R.id.baseVoteRank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMoreRankVote.class);
                intent.putExtra("EXTRAS_TYPE", "use");
                startActivity(intent);
            }
        });
        findViewById(R.id.basePointRank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMoreRank.class);
                intent.putExtra("EXTRAS_TYPE", "use");
                startActivity(intent);
            }
        });
        findViewById(R.id.baseHeartHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMoreHeart.class);
                intent.putExtra("EXTRAS_TYPE", "get");
                startActivity(intent);
            }
        });

        findViewById(R.id.baseHeartRank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMoreRankHeart.class);
                intent.putExtra("EXTRAS_TYPE", "use");
                startActivity(intent);
            }
        });

        // Manual phone verification. Closing the popup refetches the user so the phone label
        // updates.
        findViewById(R.id.btnAuth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertPop alertPop = new AlertPop();
                alertPop._closeListener = new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int whichButton) {

                        callApi_member_get_by_no(false);
                    }
                };
                alertPop.showAuthPhone(AtvMore.this);
            }
        });

        findViewById(R.id.basePromo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMorePromo.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.baseVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gotoStore();
            }
        });
        findViewById(R.id.baseSettingAlram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(AtvMore.this, AtvMoreAlramSet.class);
                startActivity(intent);
            }
        });

        // The puzzle needs a favourite artist name. An interstitial plays first when the active
        // manager exists, has an interstitial ready, and the board enter count is a multiple of
        // the repeat setting; otherwise the puzzle opens at once. Example: repeat 3 with count 6
        // shows the ad, and count 7 does not.
        findViewById(R.id.basePuzzle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject objUser = SPUtil.getInstance().readJSONObject(AtvMore.this, "spu.pn.user", "SPU_K_USER_INFO");
                String artist_name = JsonUtil.getString(objUser, "artist_name");

                if (FormatUtil.isNullorEmpty(artist_name)) {
                    Alert alert = new Alert();
                    alert.showAlert(AtvMore.this, "최애 가수를 먼저 선택해주세요.");
                    return;
                }

                int _cnt_enter_ppomkki = SPUtil.getInstance().getBoardEnterCount(AtvMore.this);
                int _auto_ppomkki_cnt = SPUtil.getInstance().getRepeatPpomkkiAd(AtvMore.this);

                if (Constants.IS_VIEW_SEQ_AD && _adFullManager != null && _adFullManager.canShowAdCount_Interstitial(true) > 0 && _cnt_enter_ppomkki % _auto_ppomkki_cnt == 0) {
                    // The mission listener is cleared, then replaced, and the new one clears
                    // itself on close before opening the puzzle, so a later ad close does not open
                    // it again.
                    _adFullManager.setOnAdCompleteMissionListener(null);
                    _adFullManager.setOnAdCompleteMissionListener(new InterfaceSet.OnAdCompleteListener() {
                        @Override
                        public void onAdClose() {

                            //시청 완료
                            _adFullManager.setOnAdCompleteMissionListener(null);

                            Intent intent = new Intent();
                            intent.setClass(AtvMore.this, AtvWeb.class);
                            intent.putExtra("EXTRAS_TYPE", "puzzle");
                            startActivity(intent);
                        }
                    });

                    _adFullManager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.full);

                } else if (!Constants.IS_VIEW_SEQ_AD && _adFullOrgManager != null && _adFullOrgManager.canShowAdCount_Interstitial(true) > 0 && _cnt_enter_ppomkki % _auto_ppomkki_cnt == 0) {
                    // The other manager exposes the listener as a field; the same clear, set and
                    // self-clear order applies before showing the interstitial.
                    _adFullOrgManager._onAdCompleteMissionListener = null;
                    _adFullOrgManager._onAdCompleteMissionListener = new InterfaceSet.OnAdCompleteListener() {
                        @Override
                        public void onAdClose() {

                            //시청 완료
                            _adFullOrgManager._onAdCompleteMissionListener = null;

                            Intent intent = new Intent();
                            intent.setClass(AtvMore.this, AtvWeb.class);
                            intent.putExtra("EXTRAS_TYPE", "puzzle");
                            startActivity(intent);
                        }
                    };

                    _adFullOrgManager.showAdOrder_Interstitial();

                } else {
                    Intent intent = new Intent();
                    intent.setClass(AtvMore.this, AtvWeb.class);
                    intent.putExtra("EXTRAS_TYPE", "puzzle");
                    startActivity(intent);
                }

            }
        });

        // Uses the same ad gate as the puzzle, without the artist check, and opens the puzzle
        // ranking.
        findViewById(R.id.basePuzzleRank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int _cnt_enter_ppomkki = SPUtil.getInstance().getBoardEnterCount(AtvMore.this);
                int _auto_ppomkki_cnt = SPUtil.getInstance().getRepeatPpomkkiAd(AtvMore.this);

                if (Constants.IS_VIEW_SEQ_AD && _adFullManager != null && _adFullManager.canShowAdCount_Interstitial(true) > 0 && _cnt_enter_ppomkki % _auto_ppomkki_cnt == 0) {
                    // Here the plain completion listener is cleared and the mission listener is
                    // set. That mission listener clears itself and then opens the ranking.
                    _adFullManager.setOnAdCompleteListener(null);
                    _adFullManager.setOnAdCompleteMissionListener(new InterfaceSet.OnAdCompleteListener() {
                        @Override
                        public void onAdClose() {

                            //시청 완료
                            _adFullManager.setOnAdCompleteMissionListener(null);

                            Intent intent = new Intent();
                            intent.setClass(AtvMore.this, AtvPuzzleRank.class);
                            startActivity(intent);
                        }
                    });

                    _adFullManager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.full);

                } else if (!Constants.IS_VIEW_SEQ_AD && _adFullOrgManager != null && _adFullOrgManager.canShowAdCount_Interstitial(true) > 0 && _cnt_enter_ppomkki % _auto_ppomkki_cnt == 0) {
                    _adFullOrgManager._onAdCompleteListener = null;
                    _adFullOrgManager._onAdCompleteMissionListener = new InterfaceSet.OnAdCompleteListener() {
                        @Override
                        public void onAdClose() {

                            //시청 완료
                            _adFullOrgManager._onAdCompleteMissionListener = null;

                            Intent intent = new Intent();
                            intent.setClass(AtvMore.this, AtvPuzzleRank.class);
                            startActivity(intent);
                        }
                    };

                    _adFullOrgManager.showAdOrder_Interstitial();

                } else {
                    Intent intent = new Intent();
                    intent.setClass(AtvMore.this, AtvPuzzleRank.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Guards the referral popup. A user with no phone whose login type is neither N nor K is told
     * to verify first, and a user who already entered a code is told so. Otherwise the popup
     * opens, and closing it refetches the stored user.
     */
    private void showPopInputRcmd() {
        final JSONObject objUser = SPUtil.getInstance().readJSONObject(AtvMore.this, "spu.pn.user", "SPU_K_USER_INFO");
        String phone = JsonUtil.getString(objUser, "phone");
        String login_type = JsonUtil.getString(objUser, "login_type");

        if (FormatUtil.isNullorEmpty(phone) && !login_type.equals("N") && !login_type.equals("K")) {
            Alert alert = new Alert();
            alert.showAlert(AtvMore.this, "핸드폰 인증 혹은 SNS 계정 연결 후에 이용 하실 수 있습니다.");

        } else if (!FormatUtil.isNullorEmpty(JsonUtil.getString(objUser, "put_rcmd_code"))) {
            Alert alert = new Alert();
            alert.showAlert(AtvMore.this, "추천인 코드를 이미 등록 하셨습니다.");

        } else {
            final AlertPop alertPop = new AlertPop();
            alertPop._closeListener = new InterfaceSet.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int whichButton) {
                    callApi_member_get_by_no(false);
                }
            };
            alertPop.showInputRcmd(AtvMore.this);
        }
    }

    /**
     * Only login type A without a phone is blocked. Every other case opens the picker, and the
     * chosen artist's number and name are sent to the server.
     */
    private void showPopSelectArtist() {
        final JSONObject objUser = SPUtil.getInstance().readJSONObject(AtvMore.this, "spu.pn.user", "SPU_K_USER_INFO");
        String login_type = JsonUtil.getString(objUser, "login_type");
        String phone = JsonUtil.getString(objUser, "phone");

        if (login_type.equals("A") && FormatUtil.isNullorEmpty(phone)) {
            Alert alert = new Alert();
            alert.showAlert(AtvMore.this, "핸드폰 인증 혹은 네이버/카카오톡 연결 후에 이용해주세요.");

        } else {

            final AlertPop alertPop = new AlertPop();
            alertPop._jsonListener = new InterfaceSet.OnClickJsonListener() {
                @Override
                public void onClick(View view, int index, JSONObject json) {
                    //최애 가수 저장
                    callApi_member_update_favorite_artist(JsonUtil.getInteger(json, "no"), JsonUtil.getString(json, "name"));
                }
            };
            alertPop.showVoteArtist(AtvMore.this, true, "", false);
        }
    }

    /**
     * Grants tickets only when the review reward flag is Y and returns before any request
     * otherwise. The reply and any failure are ignored, so the click handlers' counters advance
     * whether or not the grant succeeded.
     */
    private void callApi_vote_put_ticket_ad(final int ticket_cnt) {
        String config_use_review_reward_yn = SPUtil.getInstance().readString(AtvMore.this, "spu.pn.sys", "SPU_K_USE_REVIEW_REWARD_YN", "N");
        if (!config_use_review_reward_yn.equals("Y")) {
            return;
        }

        final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).vote_put_ticket_ad(SPUtil.getInstance().getUserNoEnc(AtvMore.this), ticket_cnt, "");
        call.enqueue(new CustomJsonHttpResponseHandler(AtvMore.this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }

            @Override
            public void onResponse(int returnCode, String returnMessage, JSONObject response) {

            }
        });
    }

    /**
     * Sends one click log code behind a progress dialog. The dialog closes on either outcome, and
     * the reply is not read.
     */
    private void callApi_logClick_add_log(String log_code) {
        final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).logClick_add_log(SPUtil.getInstance().getUserNoEnc(AtvMore.this), log_code);
        final Dialog dialog = ProgressDialog.show(AtvMore.this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(AtvMore.this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog);
            }

            @Override
            public void onResponse(int returnCode, String returnMessage, JSONObject response) {
                ProgressDialog.dismiss(dialog);
            }
        });
    }

    /**
     * Sends the new favourite, or -1 to clear it. On return code 0 it refetches the user, which
     * rewrites the stored record and rebinds the artist labels. Other codes and failures leave the
     * screen as it was.
     */
    private void callApi_member_update_favorite_artist(int artist_no, final String artist_name) {
        final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).member_update_favorite_artist(SPUtil.getInstance().getUserNoEnc(AtvMore.this), artist_no);
        final Dialog dialog = ProgressDialog.show(AtvMore.this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(AtvMore.this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog);
            }

            @Override
            public void onResponse(int returnCode, String returnMessage, JSONObject response) {
                ProgressDialog.dismiss(dialog);

                if (returnCode == 0) {
                    callApi_member_get_by_no(false);
                }
            }
        });
    }

    /**
     * On return code 0, local user data is deleted and the screen closes. A non-zero code shows the
     * server message, and a network failure only dismisses the progress dialog; both leave the
     * user signed in.
     */
    private void callApi_member_out() {
        final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).member_out(SPUtil.getInstance().getUserNoEnc(AtvMore.this));
        final Dialog dialog = ProgressDialog.show(AtvMore.this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(AtvMore.this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog);
            }

            @Override
            public void onResponse(int returnCode, String returnMessage, JSONObject response) {
                ProgressDialog.dismiss(dialog);

                if (returnCode != 0) {
                    new Alert().showAlert(AtvMore.this, returnMessage);
                    return;
                }

                SPUtil.getInstance().deleteAllInfo(AtvMore.this);

                finish();

            }
        });
    }

    /**
     * Matches by substring, not equality, so a stored code containing item_code counts; for
     * example A1 matches A10. An empty list, including before the inventory reply arrives, returns
     * false.
     */
    private boolean hasMyItem(String item_code) {
        for (String item : _myItemList) {
            if (item.contains(item_code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rereads the ticket count after an initial grant and writes it to _vote_cnt and the label,
     * using 0 as the default for the count.
     */
    private void callApi_vote_my_vote_ticket_info() {
        final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).vote_my_vote_ticket_info(SPUtil.getInstance().getUserNoEnc(AtvMore.this));
        final Dialog dialog = ProgressDialog.show(AtvMore.this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(AtvMore.this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog);
            }

            @Override
            public void onResponse(int returnCode, String returnMessage, JSONObject response) {
                ProgressDialog.dismiss(dialog);

                JSONObject data = JsonUtil.getJSONObject(response, "data");
                _vote_cnt = JsonUtil.getInteger(data, "vote_cnt", 0);
                _txtMyVote.setText(_vote_cnt + "장");
            }
        });
    }

    /**
     * Reports that the blog was viewed. Both callbacks are empty, so the result has no effect on
     * this screen.
     */
    private void callApi_memberMission_check_mission_view_blog() {
        final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).memberMission_check_mission_view_blog(SPUtil.getInstance().getUserNoEnc(AtvMore.this));
        call.enqueue(new CustomJsonHttpResponseHandler(AtvMore.this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }

            @Override
            public void onResponse(int returnCode, String returnMessage, JSONObject response) {
            }
        });
    }

    /**
     * Fetches how often the user performed action_code. The count, with a default of 0, goes into
     * the review or share counter; other codes are fetched without being stored.
     */
    public final void callApi_logClick_my_action_info(final String action_code) {
        final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).logClick_my_action_info(SPUtil.getInstance().getUserNoEnc(this), action_code);
        final Dialog dialog = ProgressDialog.show(AtvMore.this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(AtvMore.this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog);
            }

            @Override
            public void onResponse(int returnCode, String returnMessage, JSONObject response) {
                ProgressDialog.dismiss(dialog);

                JSONObject object = JsonUtil.getJSONObject(response, "data");
                int cnt = JsonUtil.getInteger(object, "cnt", 0);

                if (action_code.equals("REVIEW")) {
                    cnt_addVoteTicketReview = cnt;
                }
                if (action_code.equals("SHARE_000")) {
                    cnt_addVoteTicketShare = cnt;
                }
            }
        });
    }

    /**
     * Refreshes the user from the server. On return code 0 the data object replaces the stored
     * user record and the screen rebinds from it. Other codes and failures keep the old stored
     * values and labels.
     */
    public final void callApi_member_get_by_no(final boolean isCallPpobkki) {
        final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).member_get_by_no(SPUtil.getInstance().getUserNoEnc(AtvMore.this));
        call.enqueue(new CustomJsonHttpResponseHandler(AtvMore.this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }

            @Override
            public void onResponse(int returnCode, String returnMessage, JSONObject object) {

                JSONObject response = JsonUtil.getJSONObject(object, "data");

                if (returnCode == 0) {
                    SPUtil.getInstance().setUserInfo(AtvMore.this, response);

                    setDataBinding();
                }
            }
        });
    }

    /**
     * Fills the profile labels from the stored user record and preferences. It reads storage
     * rather than a server reply, so new data must be stored first, as callApi_member_get_by_no
     * does.
     */
    public final void setDataBinding() {

        //갱신된 유저 정보 받기
        JSONObject objUser = SPUtil.getInstance().readJSONObject(AtvMore.this, "spu.pn.user", "SPU_K_USER_INFO");

        // Can start an initial ticket grant as a side effect, so each rebind issues that request
        // while the count stays below 1 and no wait remains.
        setMyVoteCountPoint(objUser);

        String login_type = JsonUtil.getString(objUser, "login_type");
        String phone = JsonUtil.getString(objUser, "phone");
        String rcmd_code = SPUtil.getInstance().readString(AtvMore.this, "spu.pn.sys", "SPU_K_RCMD_CODE", "");
        int vod_count = JsonUtil.getInteger(objUser, "vod_cnt");
        int playTime = JsonUtil.getInteger(objUser, "vod_time");

        int lv = JsonUtil.getInteger(objUser, "lv", 0);

        String artist_name = JsonUtil.getString(objUser, "artist_name");
        int star_count = JsonUtil.getInteger(objUser, "artist_pan_count", 0);

        if (!FormatUtil.isNullorEmpty(artist_name)) {
            // With an artist, the label shows the name and the formatted fan count, and the star
            // room button includes the name. Without one, the label asks the user to choose and
            // the button shows only 별방 입장.
            String artist = String.format("%s, 팬 : %s명", artist_name, FormatUtil.toPriceFormat(star_count));
            _txtArtist.setText(artist);

            _txtStarRoom.setText(artist_name + " 별방 입장");
        } else {
            _txtArtist.setText("최애 가수를 선택해주세요.");

            _txtStarRoom.setText("별방 입장");
        }
        _txtEmail.setText(JsonUtil.getString(objUser, "email"));
        _txtPhone.setText(FormatUtil.isNullorEmpty(phone) ? "미인증 상태입니다." : phone);

        //로그인 타입별 이메일 아이콘
        _txtEmail.setVisibility(View.VISIBLE);
        // Login type K or N shows the email with that service's icon; any other type hides the
        // email.
        if (login_type.equals("K")) {
            _txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ktalk, 0, 0, 0);

        } else if (login_type.equals("N")) {
            _txtEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_naver, 0, 0, 0);
        } else {
            _txtEmail.setVisibility(View.GONE);
        }

        //로그인 타입별 SNS 아이콘
        if (login_type.equals("E") || login_type.equals("A")) {
            _imgSns.setVisibility(View.GONE);
            _baseLogin.setVisibility(View.GONE);
        } else if (login_type.equals("K") || login_type.equals("N")) {
            _baseLogin.setVisibility(View.GONE);
            if (login_type.equals("N")) {
                _imgSns.setImageResource(R.drawable.ic_naver);
            }

            if (login_type.equals("K")) {
                _imgSns.setImageResource(R.drawable.ic_ktalk);
            }
            _imgSns.setVisibility(View.VISIBLE);
        }

        // Splits playTime as seconds. Example: 7384 gives hour 7384 / 3600 = 2 and min (7384 / 60)
        // % 60 = 123 % 60 = 3.
        int hour = playTime / 3600;
        int min = (playTime / 60) % 60;

        _txtNick.setText(JsonUtil.getString(objUser, "nick"));

        _txtLevel.setText("Lv." + lv);
        _txtExpStart.setText(FormatUtil.toPriceFormat(JsonUtil.getString(objUser, "lv_pnt")));
        _txtExpEnd.setText(FormatUtil.toPriceFormat(JsonUtil.getString(objUser, "exp_end")));

        _txtPlayCount.setText(vod_count + "회");
        String playTimeText = FormatUtil.twoNumber(hour) + "시간 " + FormatUtil.twoNumber(min) + "분";
        _txtPlayTime.setText(playTimeText);

        _txtVotedCount.setText(FormatUtil.toPriceFormat(JsonUtil.getString(objUser, "voted_cnt")) + "장");
        _txtBoardCount.setText(FormatUtil.toPriceFormat(JsonUtil.getString(objUser, "board_write_cnt")) + "회");
        _txtLikeGutCount.setText(FormatUtil.toPriceFormat(JsonUtil.getString(objUser, "get_like_cnt")) + "회");
        _txtLikePutCount.setText(FormatUtil.toPriceFormat(JsonUtil.getString(objUser, "put_like_cnt")) + "회");

        _txtPointGet.setText(FormatUtil.toPriceFormat(JsonUtil.getString(objUser, "point_get")) + " P");
        _txtPointUse.setText(FormatUtil.toPriceFormat(JsonUtil.getString(objUser, "point_use")) + " P");

        // The star room and blog rows follow SPUtil's board availability, which is rechecked on
        // each rebind.
        boolean is_avilable_board = SPUtil.getInstance().isAvailableBoard(AtvMore.this);
        if (is_avilable_board) {
            _baseStarRoom.setVisibility(View.VISIBLE);
            _baseBlog.setVisibility(View.VISIBLE);
        } else {
            _baseStarRoom.setVisibility(View.GONE);
            _baseBlog.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the ticket, point and heart totals. A null record keeps the previous _vote_cnt while
     * point and heart show 0.
     */
    public final void setMyVoteCountPoint(JSONObject objUser) {
        String vote_dttm_remain = "";
        double point = 0;
        double heart = 0;

        if (objUser != null) {
            _vote_cnt = JsonUtil.getInteger(objUser, "vote_cnt", 0);
            point = JsonUtil.getDouble(objUser, "point", 0.0);
            heart = JsonUtil.getDouble(objUser, "heart", 0.0);
            vote_dttm_remain = JsonUtil.getString(objUser, "vote_dttm_remain", "");
        }

        // 투표권이 없고 남은 대기시간도 없으면 투표권 초기 지급 요청
        if (_vote_cnt < 1 && (FormatUtil.isNullorEmpty(vote_dttm_remain) || vote_dttm_remain.equals("00:00:00"))) {
            // The labels below are set right away with the stored count, and the success reply
            // rereads the count from the server. Example: vote_cnt 0 with remain 00:00:00 triggers
            // the grant; 01:30:00 does not.
            final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).vote_put_ticket_init(SPUtil.getInstance().getUserNoEnc(AtvMore.this));
            final Dialog dialog = ProgressDialog.show(AtvMore.this, null);
            call.enqueue(new CustomJsonHttpResponseHandler(AtvMore.this, call.toString()) {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    ProgressDialog.dismiss(dialog);
                }

                @Override
                public void onResponse(int returnCode, String returnMessage, JSONObject response) {
                    ProgressDialog.dismiss(dialog);

                    if (returnCode == 0) {
                        callApi_vote_my_vote_ticket_info();
                    }
                }
            });
        }

        // Doubles concatenate with a decimal part, so 1500 points show as 1500.0P and 3 hearts as
        // 3.0개.
        _txtMyVote.setText(_vote_cnt + "장");
        _txtMyPoint.setText(point + "P");
        _txtMyHeart.setText(heart + "개");
    }

    /**
     * Only request code 9922, from the video request option, is handled here. RESULT_OK opens the
     * search popup, and any other result does nothing. Every other request code goes to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (9922 == requestCode) {
            if (resultCode == RESULT_OK) {

                showPopSearch();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
