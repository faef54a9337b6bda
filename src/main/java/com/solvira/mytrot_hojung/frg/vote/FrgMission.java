/*
 * Loads the member's daily mission list from the server and shows it in a GListView, with a header
 * that describes the reward and a button that claims it. callApi_memberMission_get fills the rows
 * and header, and makeView passes each row to bindMissionRow, which binds its progress state and
 * click handler. Clicking a READ_PODONG, READ_LUCKY or READ_AD_MOVIE row first stores the code in
 * _action_code and tries to show a full-screen ad; runMissionAction then runs that action when the
 * ad closes or after repeated no-fill attempts. The request callbacks use _list, _btnReceive and
 * _txtMissionDesc, so they rely on findView having run first.
 */
package com.solvira.mytrot_hojung.frg.vote;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adcolony.sdk.AdColonyInterstitial;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.etc.AtvLuckyNumber;
import com.solvira.mytrot_hojung.atv.more.AtvMore;
import com.solvira.mytrot_hojung.atv.more.AtvMoreCharge;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.atv.web.AtvWeb;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.AdFullManager;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.AlertAction;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.fsn.cauly.CaulyInterstitialAd;
import com.google.gson.JsonObject;
import com.unity3d.ads.UnityAds;
import com.wafour.ads.sdk.interstitial.WInterstitial;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint("ValidFragment")
public class FrgMission extends FrgBase implements GListView.IMakeView {
    /**
     * Rows come from the "list" array of the mission response; findView attaches the header view
     * to it before any rows are added.
     */
    public GListView _list=null;
    public View _header=null;
    public TextView _txtMissionDesc=null;
    /**
     * Holds "Y" once the server reports today's reward as claimed; both the list response and the
     * bonus response write it.
     */
    public String _reward_yn="";
    /**
     * URL template from the server; runMissionAction replaces its "[mt_member_no]" placeholder
     * before opening it.
     */
    public String _podong_url="";

    public Button _btnReceive=null;
    /**
     * Set while a list request is in flight; both callbacks clear it so later loads are not
     * blocked.
     */
    public boolean _isLoading=false;

    /**
     * Mission code chosen by the last row click, read later by runMissionAction from an ad-close
     * callback; each click first resets it to "".
     */
    public String _action_code ="";
    /**
     * Counts row clicks that found no ad to show; the second one runs the mission without an ad,
     * and runMissionAction resets it to 0.
     */
    public int _countFailedAdView=0;

    @SuppressLint("ValidFragment")
    public FrgMission(){

    }

    /**
     * Fetches the mission list and header data; isClear removes existing rows before the new ones
     * are added. A call made while another is pending returns at once, so that request is dropped,
     * not queued.
     */
    public final void callApi_memberMission_get(boolean isClear) {
        if (_isLoading) return;
        _isLoading = true;
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiInterface.memberMission_get(SPUtil.getInstance().getUserNoEnc(getContext()));
        final Dialog dialog = ProgressDialog.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t1) {
                // Clearing the flag on failure is required, otherwise every later load would
                // return early.
                _isLoading = false;
                ProgressDialog.dismiss(dialog);
            }

            @Override
            public void onResponse(int statusCode, String content, JSONObject result) {
                try {
                    _isLoading = false;
                    ProgressDialog.dismiss(dialog);

                    JSONObject jsonObject = JsonUtil.getJSONObject(result, "data");
                    // A default of -1 means a missing count never adds the "rewards received
                    // today" line, because that line needs success_cnt > 0.
                    int success_cnt = JsonUtil.getInteger(jsonObject, "success_cnt", -1);

                    JSONArray jsonArray = JsonUtil.getJSONArray(jsonObject, "list");
                    JSONObject reward = JsonUtil.getJSONObject(jsonObject, "reward");

                    _reward_yn = JsonUtil.getString(jsonObject, "reward_yn");
                    String can_reward_yn = JsonUtil.getString(jsonObject, "can_reward_yn");

                    _podong_url = JsonUtil.getString(jsonObject, "podong_url");

                    // Only "Y" changes the button; any other value leaves the current label and
                    // colour unchanged.
                    if(_reward_yn.equals("Y"))
                    {
                        if(_reward_yn.equals("Y"))
                        {
                            _btnReceive.setText("미션 보상 받기 완료");
                            _btnReceive.setTextColor(getResources().getColor(R.color.black));
                        }
                    }

                    // Builds HTML text from the reward object; for example reward_vote 3 and
                    // reward_point 100 show "3장" and "100P" in red bold, and success_cnt 1200 adds
                    // a line with the count formatted by toPriceFormat.
                    if (_txtMissionDesc != null) {
                        int reward_vote = JsonUtil.getInteger(reward, "reward_vote");
                        int reward_point = JsonUtil.getInteger(reward, "reward_point");

                        String desc = "";
                        desc += "오늘의 미션 모두를 100% 달성 시<br>";
                        desc += String.format("<b>투표권 <font color='red'>%d장</font></b>과 <b>포인트 <font color='red'>%dP</font></b>를 선물로 드려요~", reward_vote, reward_point);

                        if(success_cnt > 0){
                            desc += "<br>오늘 <font color='red'><b>" + FormatUtil.toPriceFormat(success_cnt) + "명</b></font>이 미션 달성 보상을 받았습니다.";
                        }

                        // Html.fromHtml turns the br, b and font tags into styled text in the
                        // header.
                        _txtMissionDesc.setText(Html.fromHtml(desc));
                    }

                    if (isClear && _list != null)
                        _list.removeAll();

                    // Each added item later reaches makeView, which binds one row per JSON object.
                    _list.addItems(jsonArray);
                    // The list's no-data view is shown when it holds no rows, such as after an
                    // empty "list" array.
                    _list.setNoDataVisibility(_list.getCountAll() < 1);

                } catch (Exception e) {
                    // A parsing or view error is only logged; _isLoading and the dialog were
                    // already reset at the top of the callback.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setView() {
        // Inflates frg_mission, which supplies the list and btnReceive views that findView looks
        // up.
        setView(R.layout.frg_mission);

    }

    @Override
    public void init() {

    }

    @Override
    public void configureListener() {
        // Each click calls the bonus API whatever _reward_yn holds; the server response decides
        // whether a reward is granted.
        _btnReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callApi_memberMission_bonus_get();
            }
        });

    }

    @Override
    public void findView() {
        // The header is inflated with no parent and added before setViewMaker, so the mission rows
        // appear below it.
        _list = (GListView) findViewById(R.id.list);
        _btnReceive = (Button)findViewById(R.id.btnReceive);

        _header = View.inflate(getContext(), R.layout.header_mission, null);
        _txtMissionDesc = (TextView) _header.findViewById(R.id.txtMissionDesc);

        _list.addHeaderView(_header);
        _list.setViewMaker(R.layout.row_mission, this);
    }

    @Override
    public View makeView(final GListView.GListAdapter adapter, final int index, View cv, final ViewGroup parent) {
        // cv may be a reused row view, so bindMissionRow rebinds every field and the click listener
        // on each call.
        final JSONObject item = adapter.getItem(index);
        final View baseRow = cv.findViewById(R.id.baseRow);
        final TextView txtMission = (TextView) cv.findViewById(R.id.txtMission);
        final TextView txtMissionStatus = (TextView) cv.findViewById(R.id.txtMissionStatus);
        return bindMissionRow(parent, baseRow, txtMission, txtMissionStatus, item, cv, index);
    }

    /**
     * Asks the server to grant the reward for completing today's missions. On "Y" it marks the
     * reward claimed, reloads the list and shows the reward popup. Any other result shows the
     * response text as a plain alert when it is non-empty.
     */
    private void callApi_memberMission_bonus_get() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiInterface.memberMission_bonus(SPUtil.getInstance().getUserNoEnc(getContext()));
        final Dialog dialog = ProgressDialog.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t1) {
                ProgressDialog.dismiss(dialog);
            }

            @Override
            public void onResponse(int statusCode, String content, JSONObject result) {
                try {

                    ProgressDialog.dismiss(dialog);

                    JSONObject data = JsonUtil.getJSONObject(result, "data");
                    String reward_yn = JsonUtil.getString(data, "reward_yn");

                    if ("Y".equals(reward_yn)) {

                        _reward_yn = reward_yn;

                        if (_reward_yn.equals("Y")) {
                            _btnReceive.setText("미션 보상 받기 완료");

                            _btnReceive.setTextColor(getResources().getColor(R.color.black));
                        }

                        // Reloading with clearing makes the rows and header match the state after
                        // the claim; if a load is already pending, this one is skipped by the
                        // _isLoading guard.
                        callApi_memberMission_get(true);

                        AlertAction alertAction = new AlertAction();
                        // The icon alternates with the parity of the current minute: minute 14
                        // gives img_pop_point_1, minute 15 gives img_pop_point_2.
                        int icon = FormatUtil.getCurrentMinute() % 2 == 0 ? R.drawable.img_pop_point_1 : R.drawable.img_pop_point_2;
                        // content, the text the handler passes with the parsed result, becomes the
                        // popup message.
                        alertAction.showAlertAction(getContext(), "미션 100% 달성", content, icon);
                    } else {
                        if (!FormatUtil.isNullorEmpty(content))
                            new Alert().showAlert(getContext(), content);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Reloads with clearing; any exception thrown while starting the request is logged and
     * ignored.
     */
    @Override
    public void refresh() {
        try {
            callApi_memberMission_get(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume updates the rows after the user returns from a mission screen
        // such as the web view or vote screen.
        callApi_memberMission_get(true);
    }

    // 광고 종료 후 (또는 광고 실패 누적 시) 미션 액션 실행
    private void runMissionAction() {
        // Branches on the code stored by the row click; any other code runs no action but still
        // clears the listeners and the counter below.
        if ("READ_PODONG".equals(_action_code)) {
            //카운트 업 Api.
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // The count-up request runs in the background and both callbacks ignore the result, so
            // the page opens without waiting for it.
            Call<JsonObject> call = apiInterface.memberMission_check_mission_podong(SPUtil.getInstance().getUserNoEnc(getContext()));
            call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t1) {

                }

                @Override
                public void onResponse(int statusCode, String content, JSONObject result) {

                }
            });

            int mt_member_no = SPUtil.getInstance().getUserNo(getContext());
            String param = "[mt_member_no]";
            // Uses the plain member number, not the encrypted one sent to the API; for example a
            // template ending "?no=[mt_member_no]" with member 1234 becomes "?no=1234".
            String url_podong = _podong_url.replace(param, String.valueOf(mt_member_no));

            Intent i = new Intent();
            i.setClass(getContext(), AtvWeb.class);
            i.putExtra("EXTRAS_TYPE", "READ_PODONG");
            i.putExtra("EXTRAS_URL", url_podong);
            startActivity(i);
        } else if ("READ_LUCKY".equals(_action_code)) {
            Intent i = new Intent();
            i.setClass(getContext(), AtvLuckyNumber.class);
            startActivity(i);
        } else if ("READ_AD_MOVIE".equals(_action_code)) {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<JsonObject> call = apiInterface.memberMission_check_mission_ad_movie(SPUtil.getInstance().getUserNoEnc(getContext()));
            // The list is refreshed after either outcome: right away on failure, and 400 ms after
            // a response.
            call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t1) {
                    refresh();
                }

                @Override
                public void onResponse(int statusCode, String content, JSONObject result) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    }, 400);
                }
            });
        }
        // Removing the close listeners stops a later ad closed through these managers from running
        // this mission again; the counter restarts for the next click.
        if (_adFullManager != null)
            _adFullManager.setOnAdCompleteMissionListener(null);
        if (_adFullOrgManager != null)
            _adFullOrgManager.setOnAdCompleteMissionListener(null);
        _countFailedAdView = 0;
    }

    /**
     * Binds one row: a title, a status badge, a background, and a click handler that captures this
     * row's code and complete_yn. It returns the same cv it was given.
     */
    private View bindMissionRow(ViewGroup container, View baseRow, TextView txtMission, TextView txtMissionStatus, JSONObject item, View cv, int index) {

        final String code = JsonUtil.getString(item, "code");
        String name = JsonUtil.getString(item, "name");
        String unit = JsonUtil.getString(item, "unit");
        final int stat = JsonUtil.getInteger(item, "stat", 0);
        final int cnt = JsonUtil.getInteger(item, "cnt", 0);
        final String complete_yn = JsonUtil.getString(item, "complete_yn");

        // Title is name, count and unit joined; for example cnt 3 and unit "회" show "name - 3회".
        txtMission.setText(name + " - " +  cnt + unit);

        // A row counts as in progress only when stat < cnt and complete_yn is not "Y". For example
        // stat 1, cnt 3 shows "1 / 3" in orange; stat 3, cnt 3 shows as done even if complete_yn
        // is "N", and complete_yn "Y" shows as done even when stat < cnt.
        if (stat < cnt && complete_yn.equals("Y") == false) {
            txtMissionStatus.setText(String.format("%d / %d", stat, cnt));
            txtMissionStatus.setBackgroundResource(R.drawable.bg_typebox_ent);
            txtMissionStatus.setTextColor(getResources().getColor(R.color.tangerine));
            baseRow.setBackgroundResource(R.drawable.btn_orange);
        } else {
            txtMissionStatus.setText("완료");
            txtMissionStatus.setBackgroundResource(R.drawable.bg_typebox_sing);
            txtMissionStatus.setTextColor(getResources().getColor(R.color.violet_blue));
            baseRow.setBackgroundResource(R.drawable.btn_gray);
        }

        // The listener is replaced on every bind, so a reused view always acts for the item it now
        // shows.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first stops a code stored by an earlier click from running through an
                // ad callback after a navigation-only click.
                _action_code = "";

                if ("READ_PODONG".equals(code) ||
                        "READ_LUCKY".equals(code)  ||
                        "READ_AD_MOVIE".equals(code)) {
                    //액션도 : 팝업 종료 후 실행함.
                    _action_code = code;

                    // Constants.IS_VIEW_SEQ_AD picks the manager: _adFullManager with its
                    // interstitial sequence, or _adFullOrgManager with showAdOrder. Either way the
                    // close listener is set before the ad is requested, so closing the ad runs
                    // runMissionAction.
                    if(Constants.IS_VIEW_SEQ_AD) {
                        if(_adFullManager != null && _adFullManager.canShowAdCount() > 0){
                            _adFullManager.setOnAdCompleteMissionListener(new InterfaceSet.OnAdCompleteListener() {
                                @Override
                                public void onAdClose() {
                                    runMissionAction();
                                }
                            });

                            if (Constants.IS_VIEW_SEQ_AD) {
                                _adFullManager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.full);
                            } else {
                                // 대기열의 광고를 보여주고, 없으면 준비된 다른 광고로 대체
                                AdFullManager manager = _adFullManager;
                                Constants.enum_ad nextAd;
                                if (manager._ad_queue.size() > 0) {
                                    nextAd = manager._ad_queue.poll();
                                } else {
                                    nextAd = Constants.enum_ad.none;
                                }

                                if (nextAd == Constants.enum_ad.adcolony_full) {
                                    AdColonyInterstitial adColony = manager._adColonyInterstitial;
                                    if (adColony != null && !adColony.isExpired()) {
                                        manager._adColonyInterstitial.show();
                                        return;
                                    }
                                }
                                if (nextAd == Constants.enum_ad.cauly_full) {
                                    CaulyInterstitialAd cauly = manager._interstialCaulyAd;
                                    if (cauly != null && cauly.canShow()
                                            && SPUtil.getInstance().getUseCaulyYn(manager._context).equals("Y")) {
                                        manager._interstialCaulyAd.show();
                                        return;
                                    }
                                }
                                if (nextAd == Constants.enum_ad.wad_full) {
                                    WInterstitial wad = manager._interstitialWad;
                                    if (wad != null && wad.isReady()
                                            && SPUtil.getInstance().getUseWadYn(manager._context).equals("Y")) {
                                        manager._interstitialWad.show();
                                        return;
                                    }
                                }
                                if (nextAd == Constants.enum_ad.max_reward) {
                                    MaxRewardedAd max = manager._maxRewardedAd;
                                    if (max != null && max.isReady()) {
                                        manager._maxRewardedAd.showAd();
                                        return;
                                    }
                                }

                                if (nextAd == Constants.enum_ad.unityAds_full
                                        && UnityAds.isReady(manager.placementVideoId)) {
                                    if (manager._myAdsListener == null) {
                                        manager._myAdsListener = manager.new UnityAdsListener(null);
                                    }
                                    if (manager._myAdsListener != null) {
                                        UnityAds.removeListener(manager._myAdsListener);
                                        UnityAds.addListener(manager._myAdsListener);
                                    }
                                    UnityAds.show(manager._activity, manager.placementVideoId);
                                } else if (nextAd == Constants.enum_ad.unityAds_reward
                                        && UnityAds.isReady(manager.placementRewardVideoId)) {
                                    if (manager._myAdsListener == null) {
                                        manager._myAdsListener = manager.new UnityAdsListener(null);
                                    }
                                    if (manager._myAdsListener != null) {
                                        UnityAds.removeListener(manager._myAdsListener);
                                        UnityAds.addListener(manager._myAdsListener);
                                    }
                                    UnityAds.show(manager._activity, manager.placementRewardVideoId);
                                } else {
                                    if (manager._last_ad != Constants.enum_ad.adcolony_full) {
                                        AdColonyInterstitial adColony = manager._adColonyInterstitial;
                                        if (adColony != null && !adColony.isExpired()) {
                                            manager._adColonyInterstitial.show();
                                            manager._last_ad = Constants.enum_ad.adcolony_full;
                                            return;
                                        }
                                    }
                                    if (manager._last_ad != Constants.enum_ad.cauly_full) {
                                        CaulyInterstitialAd cauly = manager._interstialCaulyAd;
                                        if (cauly != null && cauly.canShow()
                                                && SPUtil.getInstance().getUseCaulyYn(manager._context).equals("Y")) {
                                            manager._interstialCaulyAd.show();
                                            manager._last_ad = Constants.enum_ad.cauly_full;
                                            return;
                                        }
                                    }
                                    if (manager._last_ad != Constants.enum_ad.wad_full) {
                                        WInterstitial wad = manager._interstitialWad;
                                        if (wad != null && wad.isReady()
                                                && SPUtil.getInstance().getUseWadYn(manager._context).equals("Y")) {
                                            manager._interstitialWad.show();
                                            manager._last_ad = Constants.enum_ad.wad_full;
                                            return;
                                        }
                                    }
                                    if (manager._last_ad != Constants.enum_ad.max_reward) {
                                        MaxRewardedAd max = manager._maxRewardedAd;
                                        if (max != null && max.isReady()) {
                                            manager._maxRewardedAd.showAd();
                                            manager._last_ad = Constants.enum_ad.max_reward;
                                            return;
                                        }
                                    }
                                    manager._last_ad = Constants.enum_ad.none;
                                    manager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.full);
                                }
                            }
                        } else {
                            // No ad is available: the user gets a toast, the manager is asked to
                            // load again, and the failure counter goes up. The first failure does
                            // nothing more; the second runs the action anyway. The counter is
                            // shared across rows, so a failure on one mission followed by a
                            // failure on another runs the second mission's action.
                            Alert.toast(getContext(), getString(R.string.alert_ad_no_fill), 2);
                            if (_adFullManager != null)
                                _adFullManager.initAd_Only_Interstitial_Sequence(false, Constants.enum_ad_type.full);

                            if (++_countFailedAdView >= 2) {
                                runMissionAction();
                            }
                        }
                    } else {
                        // Same flow as above through the other manager: show an ad in order if one
                        // is available, otherwise count the failure.
                        if (_adFullOrgManager != null && _adFullOrgManager.canShowAdCount() > 0) {
                            _adFullOrgManager.setOnAdCompleteMissionListener(new InterfaceSet.OnAdCompleteListener() {
                                @Override
                                public void onAdClose() {
                                    runMissionAction();
                                }
                            });
                            _adFullOrgManager.showAdOrder(false);
                        } else {
                            Alert.toast(getContext(), getString(R.string.alert_ad_no_fill), 2);
                            if (_adFullOrgManager != null)
                                _adFullOrgManager.initAd(Constants.enum_ad.none, false);

                            if (++_countFailedAdView >= 2) {
                                runMissionAction();
                            }
                        }
                    }
                } else if ("READ_BLOG".equals(code)) {
                    // Opens the blog page, then sends the view count-up in the background with its
                    // result ignored; the new progress appears on the reload in onResume.
                    Intent i = new Intent();
                    i.setClass(getContext(), AtvWeb.class);
                    i.putExtra("EXTRAS_TYPE", "blog");
                    startActivity(i);

                    //카운트 업 Api.
                    APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
                    Call<JsonObject> call = apiInterface.memberMission_check_mission_view_blog(SPUtil.getInstance().getUserNoEnc(getContext()));

                    call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t1) {
                        }

                        @Override
                        public void onResponse(int statusCode, String content, JSONObject result) {

                        }
                    });
                } else if ("GET_CERTI".equals(code)) {
                    Intent i = new Intent();
                    i.setClass(getContext(), AtvMore.class);
                    startActivity(i);
                    // finishAffinity finishes this activity and the activities below it in the
                    // task that share its affinity, so AtvMore is left as the screen the user
                    // sees.
                    getActivity().finishAffinity();
                } else if ("PPOBKKI".equals(code)) {
                    Intent i = new Intent();
                    i.setClass(getContext(), AtvMoreCharge.class);
                    startActivity(i);
                } else if ("VOTE".equals(code) || "GET_AD_BONUS".equals(code)) {
                    Intent i = new Intent();
                    i.setClass(getContext(), AtvVote.class);
                    startActivity(i);
                } else if ("DONATION".equals(code)) {
                    Intent i = new Intent();
                    i.setClass(getContext(), AtvVote.class);
                    i.putExtra("EXTRAS_FRG_INDEX", 1);
                    startActivity(i);
                } else if ("CHEERUP_WRTE".equals(code)) {
                    Intent i = new Intent();
                    i.setClass(getContext(), AtvVote.class);
                    i.putExtra("EXTRAS_FRG_INDEX", 2);
                    startActivity(i);
                } else if ("ATTENDANCE".equals(code)) {
                    // Attendance navigates only while complete_yn is exactly "N"; codes not listed
                    // here do nothing on click.
                    if (complete_yn.equals("N")) {
                        Intent i = new Intent();
                        i.setClass(getContext(), AtvVote.class);
                        startActivity(i);
                    }
                }
            }
        });
        return cv;
    }

}
