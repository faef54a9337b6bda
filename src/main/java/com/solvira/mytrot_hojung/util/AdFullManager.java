package com.solvira.mytrot_hojung.util;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColonyInterstitial;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.ads.MaxRewardedAdListener;
import com.fsn.cauly.CaulyInterstitialAd;
import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.ad.Ad_AdColony;
import com.solvira.mytrot_hojung.ad.Ad_Cauly;
import com.solvira.mytrot_hojung.ad.Ad_Facebook;
import com.solvira.mytrot_hojung.ad.Ad_Google;
import com.solvira.mytrot_hojung.ad.base.Ad_base;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.wafour.ads.sdk.interstitial.WInterstitial;
import com.wafour.ads.sdk.interstitial.WInterstitialListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import retrofit2.Call;

/**
 * Full-screen ads of every network, requested ahead and shown in sequence: each show takes the
 * next ready network after the one shown last. When an ad closes, the completion listeners the
 * caller set run; with none set, the ad reward is granted through the server. AtvBase keeps one
 * for the whole app (_adFullManager) and points _activity/_context at the current screen on each
 * onResume.
 */
public class AdFullManager {
	public Activity _activity = null;
	public Context _context = null;

	public InterfaceSet.OnAdCompleteListener _onAdCompleteListener = null;
	public InterfaceSet.OnAdCompleteListener _onAdCompleteMissionListener = null;
	public InterfaceSet.OnAdFullManagerListener _onAdFullManagerListener = null;

	/** Every network, in the order they are tried. */
	public List<Ad_base> _ad_list = new ArrayList<>();
	/** The networks with an ad ready to show, in the order they loaded. */
	public Queue<Constants.enum_ad> _ad_queue = new LinkedList<>();
	/** The network shown last; the next show starts after it. */
	public Constants.enum_ad _last_ad = Constants.enum_ad.none;
	/** True from a show until that ad's close. */
	public boolean _isShowing = false;

	// The ad objects of the networks, as they load.
	public AdColonyInterstitial _adColonyInterstitial = null;
	public CaulyInterstitialAd _interstialCaulyAd = null;
	public WInterstitial _interstitialWad = null;
	public MaxRewardedAd _maxRewardedAd = null;
	public String placementVideoId = "video";
	public String placementRewardVideoId = "rewardedVideo";
	public UnityAdsListener _myAdsListener = null;

	/** Every network reports here. */
	public Ad_base.OnAdInitListener _adInitListener = new Ad_base.OnAdInitListener() {
		@Override
		public void onInitComplete(Constants.enum_ad ad, Ad_base adBase) {
			if (adBase instanceof Ad_AdColony) _adColonyInterstitial = ((Ad_AdColony) adBase)._adColonyInterstitial;
			if (adBase instanceof Ad_Cauly) _interstialCaulyAd = ((Ad_Cauly) adBase)._interstialCaulyAd;
			setReady(ad, true);
		}

		@Override
		public void onInitFail(Constants.enum_ad ad) {
			setReady(ad, false);
		}

		@Override
		public void onShowAndClose(Constants.enum_ad ad) {
			onAdClose(ad);
		}
	};

	public AdFullManager(Activity activity) {
		_activity = activity;
		_context = activity;

		addAd(new Ad_AdColony(), Constants.enum_ad.adcolony_full);
		addAd(new Ad_Cauly(), Constants.enum_ad.cauly_full);
		addAd(new Ad_Wad(), Constants.enum_ad.wad_full);
		addAd(new Ad_Max(), Constants.enum_ad.max_reward);
		addAd(new Ad_Unity(placementVideoId), Constants.enum_ad.unityAds_full);
		addAd(new Ad_Unity(placementRewardVideoId), Constants.enum_ad.unityAds_reward);
		addAd(new Ad_Facebook(), Constants.enum_ad.facebook_full);
		addAd(new Ad_Google(), Constants.enum_ad.google_full);

		loadAd(Constants.enum_ad_type.none);
	}

	public final void addAd(Ad_base ad, Constants.enum_ad name) {
		ad._enum_ad = name;
		ad._onAdInitListener = _adInitListener;
		_ad_list.add(ad);
	}

	public void setOnAdCompleteListener(InterfaceSet.OnAdCompleteListener listener) {
		_onAdCompleteListener = listener;
	}

	public void setOnAdCompleteMissionListener(InterfaceSet.OnAdCompleteListener listener) {
		_onAdCompleteMissionListener = listener;
	}

	public void setOnAdFullManagerListener(InterfaceSet.OnAdFullManagerListener listener) {
		_onAdFullManagerListener = listener;
	}

	// ==============================================================================================
	/** Ads ready to show, of every type. */
	public int canShowAdCount() {
		return countReady(Constants.enum_ad_type.none);
	}

	/** Interstitials ready to show; with load, interstitials are requested when there is none. */
	public int canShowAdCount_Interstitial(boolean load) {
		int count = countReady(Constants.enum_ad_type.full);
		if (count < 1 && load)
			loadAd(Constants.enum_ad_type.full);
		return count;
	}

	/** Rewarded ads ready to show. */
	public int canShowAdCount_Reward() {
		return countReady(Constants.enum_ad_type.reward);
	}

	/**
	 * show: shows the next ready ad, one of this type first (none: any), and returns true when
	 * one was started. Otherwise requests ads of this type (none: of every type) and returns false.
	 */
	public boolean initAd_Only_Interstitial_Sequence(boolean show, Constants.enum_ad_type type) {
		if (show)
			return showAd(type, false);
		loadAd(type);
		return false;
	}

	/** Requests interstitials: from every network (none) or from the one named. */
	public void initAd_Only_Interstitial(Constants.enum_ad ad) {
		if (ad == Constants.enum_ad.none)
			loadAd(Constants.enum_ad_type.full);
		else
			loadAd(findAd(ad));
	}

	// ==============================================================================================
	public Constants.enum_ad_type getAdType(Constants.enum_ad ad) {
		if (ad == Constants.enum_ad.max_reward || ad == Constants.enum_ad.unityAds_reward)
			return Constants.enum_ad_type.reward;
		return Constants.enum_ad_type.full;
	}

	/** Whether the settings let this network run: Cauly, Wafour and Unity Ads each have a switch. */
	public boolean isOn(Constants.enum_ad ad) {
		if (ad == Constants.enum_ad.cauly_full)
			return SPUtil.getInstance().getUseCaulyYn(_context).equals("Y");
		if (ad == Constants.enum_ad.wad_full)
			return SPUtil.getInstance().getUseWadYn(_context).equals("Y");
		if (ad == Constants.enum_ad.unityAds_full || ad == Constants.enum_ad.unityAds_reward)
			return SPUtil.getInstance().readString(_context, "spu.pn.sys", "SPU_K_AD_UNITYADS_YN", "N").equals("Y");
		return true;
	}

	public boolean isReady(Constants.enum_ad ad) {
		return _ad_queue.contains(ad) && isOn(ad);
	}

	public int countReady(Constants.enum_ad_type type) {
		int count = 0;
		for (Constants.enum_ad ad : _ad_queue) {
			if (isOn(ad) && (type == Constants.enum_ad_type.none || getAdType(ad) == type))
				count++;
		}
		return count;
	}

	public Ad_base findAd(Constants.enum_ad name) {
		for (Ad_base ad : _ad_list) {
			if (ad._enum_ad == name)
				return ad;
		}
		return null;
	}

	/** Marks a network ready or not, and tells the screen when that changes. */
	public void setReady(Constants.enum_ad ad, boolean ready) {
		boolean changed;
		if (ready)
			changed = !_ad_queue.contains(ad) && _ad_queue.offer(ad);
		else
			changed = _ad_queue.remove(ad);
		if (changed && _onAdFullManagerListener != null) {
			try {
				_onAdFullManagerListener.setActiveAdText(ad, ready);
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	/** Requests an ad from every network of this type (none: every network) that has none ready. */
	public void loadAd(Constants.enum_ad_type type) {
		for (Ad_base ad : new ArrayList<>(_ad_list)) {
			if (type == Constants.enum_ad_type.none || getAdType(ad._enum_ad) == type)
				loadAd(ad);
		}
	}

	public void loadAd(Ad_base ad) {
		if (ad == null || _ad_queue.contains(ad._enum_ad) || !isOn(ad._enum_ad))
			return;
		ad._activity = _activity;
		ad._context = _context;
		ad.initLoad();
	}

	/**
	 * Shows the next ready ad after the one shown last: one of this type first (none: any type),
	 * then, unless only, one of another type. Returns false, and requests ads, when none started.
	 */
	public boolean showAd(Constants.enum_ad_type type, boolean only) {
		for (Ad_base ad : getShowOrder(type, only)) {
			if (!isReady(ad._enum_ad))
				continue;
			// A shown ad is used up, and so is one that can no longer be shown.
			setReady(ad._enum_ad, false);
			ad._activity = _activity;
			ad._context = _context;
			Constants.enum_ad lastAd = _last_ad;
			_last_ad = ad._enum_ad;
			_isShowing = true;
			if (ad.showAd())
				return true;
			_last_ad = lastAd;
			_isShowing = false;
		}
		loadAd(only ? type : Constants.enum_ad_type.none);
		return false;
	}

	/** The networks from the one after _last_ad round to it, those of the type first. */
	public List<Ad_base> getShowOrder(Constants.enum_ad_type type, boolean only) {
		List<Ad_base> order = new ArrayList<>();
		List<Ad_base> others = new ArrayList<>();
		int start = _ad_list.indexOf(findAd(_last_ad)) + 1;
		for (int i = 0; i < _ad_list.size(); i++) {
			Ad_base ad = _ad_list.get((start + i) % _ad_list.size());
			if (type == Constants.enum_ad_type.none || getAdType(ad._enum_ad) == type)
				order.add(ad);
			else if (!only)
				others.add(ad);
		}
		order.addAll(others);
		return order;
	}

	/**
	 * An ad is over. For the ad this manager showed: the caller's completion listeners run, or,
	 * with none set, the ad reward is asked of the server; then ads are requested again.
	 */
	public void onAdClose(Constants.enum_ad ad) {
		setReady(ad, false);
		if (!_isShowing || ad != _last_ad)
			return;
		_isShowing = false;

		InterfaceSet.OnAdCompleteListener completeListener = _onAdCompleteListener;
		InterfaceSet.OnAdCompleteListener missionListener = _onAdCompleteMissionListener;
		try {
			if (completeListener != null)
				completeListener.onAdClose();
			if (missionListener != null)
				missionListener.onAdClose();
		} catch (Exception e) { e.printStackTrace(); }
		if (completeListener == null && missionListener == null)
			callApi_vote_put_ticket_ad_point(ad);

		loadAd(Constants.enum_ad_type.none);
	}

	/** Grants the tickets and points for a watched ad, and hands the new amounts to the screen. */
	public void callApi_vote_put_ticket_ad_point(Constants.enum_ad ad) {
		final Context context = _context;
		final Activity activity = _activity;
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).vote_put_ticket_ad_point(SPUtil.getInstance().getUserNoEnc(context)
				, ad.name(), (SPUtil.getInstance().getIsHaveBoosterItem(context) ? "Y" : "N")
				, SPUtil.getInstance().getAndroidID(context)
				, 0
				, 0
		);
		call.enqueue(new CustomJsonHttpResponseHandler(context, call.toString()) {
			@Override
			public void onResponse(int error_code, String error_text, JSONObject data) {
				try {
					if (error_code != 0 && !FormatUtil.isNullorEmpty(error_text)) {
						new Alert().showAlert(activity, error_text);
					} else if (error_code == 0) {
						JSONObject jData = JsonUtil.getJSONObject(data, "data");

						JSONObject member = JsonUtil.getJSONObject(jData, "member");
						SPUtil.getInstance().setUserInfo(context, member);

						int amount_ticket_ad = JsonUtil.getInteger(jData, "amount_ticket_ad", -1);
						double point_amount = JsonUtil.getDouble(jData, "point_amount", -1.0);
						if (_onAdFullManagerListener != null)
							_onAdFullManagerListener.setVotePointSync(member, amount_ticket_ad, point_amount);

						Alert.toast(context, error_text, 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
			}
		});
	}

	// ==============================================================================================
	/** Wafour interstitial. */
	public class Ad_Wad extends Ad_base {
		@Override
		public void initLoad() {
			try {
				if (_interstitialWad != null && _interstitialWad.isReady()) {
					if (_onAdInitListener != null) {_onAdInitListener.onInitComplete(_enum_ad, this);}
					return;
				}
				_interstitialWad = new WInterstitial(_activity, "YOUR_WAFOUR_PLACEMENT_ID");
				_interstitialWad.setListener(new WInterstitialListener() {
					@Override public void onInterstitialLoaded(WInterstitial ad) {
						if (_onAdInitListener != null) {_onAdInitListener.onInitComplete(_enum_ad, Ad_Wad.this);}
					}
					@Override public void onInterstitialFailed(WInterstitial ad, int errorCode) {
						if (_onAdInitListener != null) {_onAdInitListener.onInitFail(_enum_ad);}
					}
					@Override public void onInterstitialClosed(WInterstitial ad) {
						if (_onAdInitListener != null) {_onAdInitListener.onShowAndClose(_enum_ad);}
					}
				});
				_interstitialWad.load();
			} catch (Exception e) { e.printStackTrace(); }
		}

		@Override
		public boolean showAd() {
			if (_interstitialWad != null && _interstitialWad.isReady()) {
				_interstitialWad.show();
				return true;
			}
			return false;
		}
	}

	/** AppLovin MAX rewarded ad. */
	public class Ad_Max extends Ad_base {
		@Override
		public void initLoad() {
			try {
				if (_maxRewardedAd == null) {
					_maxRewardedAd = MaxRewardedAd.getInstance("YOUR_MAX_REWARDED_AD_UNIT_ID", _activity);
					_maxRewardedAd.setListener(new MaxRewardedAdListener() {
						@Override public void onAdLoaded(MaxAd ad) {
							if (_onAdInitListener != null) {_onAdInitListener.onInitComplete(_enum_ad, Ad_Max.this);}
						}
						@Override public void onAdLoadFailed(String adUnitId, MaxError error) {
							if (_onAdInitListener != null) {_onAdInitListener.onInitFail(_enum_ad);}
						}
						@Override public void onAdDisplayed(MaxAd ad) { }
						@Override public void onAdHidden(MaxAd ad) {
							if (_onAdInitListener != null) {_onAdInitListener.onShowAndClose(_enum_ad);}
						}
					});
				}
				if (_maxRewardedAd.isReady()) {
					if (_onAdInitListener != null) {_onAdInitListener.onInitComplete(_enum_ad, this);}
				} else {
					_maxRewardedAd.loadAd();
				}
			} catch (Exception e) { e.printStackTrace(); }
		}

		@Override
		public boolean showAd() {
			if (_maxRewardedAd != null && _maxRewardedAd.isReady()) {
				_maxRewardedAd.showAd();
				return true;
			}
			return false;
		}
	}

	/** Unity Ads placement (placementVideoId or placementRewardVideoId). */
	public class Ad_Unity extends Ad_base {
		public String _placementId;

		public Ad_Unity(String placementId) {
			_placementId = placementId;
		}

		@Override
		public void initLoad() {
			try {
				if (_myAdsListener == null) {
					_myAdsListener = new UnityAdsListener(null);
				}
				UnityAds.removeListener(_myAdsListener);
				UnityAds.addListener(_myAdsListener);
				if (UnityAds.isReady(_placementId)) {
					if (_onAdInitListener != null) {_onAdInitListener.onInitComplete(_enum_ad, this);}
				} else {
					UnityAds.load(_placementId);
				}
			} catch (Exception e) { e.printStackTrace(); }
		}

		@Override
		public boolean showAd() {
			if (UnityAds.isReady(_placementId)) {
				UnityAds.show(_activity, _placementId);
				return true;
			}
			return false;
		}
	}

	/**
	 * Hands Unity Ads' events for this manager's placements to a network listener: the one given,
	 * or, with null, this manager's.
	 */
	public class UnityAdsListener implements IUnityAdsListener {
		public Ad_base.OnAdInitListener _listener;

		public UnityAdsListener(Ad_base.OnAdInitListener listener) {
			_listener = listener != null ? listener : _adInitListener;
		}

		public Ad_Unity findUnity(String placementId) {
			for (Ad_base ad : _ad_list) {
				if (ad instanceof Ad_Unity && ((Ad_Unity) ad)._placementId.equals(placementId))
					return (Ad_Unity) ad;
			}
			return null;
		}

		@Override
		public void onUnityAdsReady(String placementId) {
			Ad_Unity ad = findUnity(placementId);
			if (ad != null) {_listener.onInitComplete(ad._enum_ad, ad);}
		}

		@Override
		public void onUnityAdsStart(String placementId) {
		}

		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
			Ad_Unity ad = findUnity(placementId);
			if (ad != null) {_listener.onShowAndClose(ad._enum_ad);}
		}
	}
}
