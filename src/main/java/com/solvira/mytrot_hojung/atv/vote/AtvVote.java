/*
 * Hosts the vote and donation area as a tabbed screen whose tab strip and pager are kept in step.
 * It shows four or six fragments, depending on whether the stored user level reaches the board
 * level. init builds the tabs and fragments in matching order. One second later it checks the
 * stored attendance date: if today is not yet attended it offers ad-based attendance and refreshes
 * the app config, otherwise it shows prompts based on the visit count. init also asks the server
 * for the mission reward state and unread push count, and routes a launch that came from a push.
 * configureListener wires the top buttons, tab clicks and page swipes, and onPlayAdAttence plays a
 * full-screen ad through one of two ad managers before recording attendance on the server.
 */
package com.solvira.mytrot_hojung.atv.vote;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.adapter.MyFragmentPagerAdapter;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.attend.AtvAttend;
import com.solvira.mytrot_hojung.atv.etc.AtvAlrim;
import com.solvira.mytrot_hojung.atv.more.AtvMoreNotice;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomInfo;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.frg.vote.FrgBoard;
import com.solvira.mytrot_hojung.frg.vote.FrgDonate;
import com.solvira.mytrot_hojung.frg.vote.FrgEventFund;
import com.solvira.mytrot_hojung.frg.vote.FrgMission;
import com.solvira.mytrot_hojung.frg.vote.FrgVote;
import com.solvira.mytrot_hojung.frg.vote.FrgVs;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.CommonUtil;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.SlideTabView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * @brief 투표, 기부 화면
 */
public class AtvVote extends AtvBase {
	/**
	 * Page position last reported by the pager's change listener; it is set only there in this
	 * class.
	 */
	public int _selectedIndex;
	public MyFragmentPagerAdapter _adapter			= null;
	public SlideTabView _slideTab					= null;
	public ViewPager _pager						= null;
	
	/**
	 * Tab to open first, taken from EXTRAS_FRG_INDEX in getBundle (default 0) and counted over the
	 * six-tab layout until init shifts it.
	 */
	public int _frg_index							= 0;
	
	/**
	 * False when the stored user level is below the board level; then the 응원 and VS tabs and
	 * fragments are left out, and every position from 미션 on is two lower.
	 */
	public boolean _isOpenBoard = true;

	@Override
	public void setView() {
		setView(R.layout.atv_artist);
	}

	@Override
	public void findView() {
		// Both views must be found before init and configureListener, which use _slideTab and
		// _pager directly.
		_slideTab = findViewById(R.id.slideTab);
		_pager = findViewById(R.id.pager);
	}
	
	@Override
	public boolean getBundle() {
		boolean result = true;
		// A missing extra gives 0, the 투표 tab; result is always true here because nothing is
		// checked.
		_frg_index = getIntent().getIntExtra("EXTRAS_FRG_INDEX", 0);
		return result;
	}

	@Override
	public void init() {
		_menuIndex = 2;
		_canFinish = true;
		
		_txtTopTitle.setText("마이트롯");				// 타이틀 설정
		_btnTopBack.setVisibility(View.VISIBLE);		// 먼저 상단 메뉴를 보이게 함
		_btnTopBack.setImageResource(R.drawable.bt_top_alim_over);
		
		_btnTopRight.setVisibility(View.GONE);			// 우측 메뉴를 보이지 않게 함
		_txtTopRight.setText("출석부");					// 우측 텍스트 설정
		_txtTopRight.setVisibility(View.VISIBLE);		// 우측 텍스트 보이게 함
		
		_adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		
		// 회원 레벨에 따른 서비스 오픈 여부 확인
		int user_lv = JsonUtil.getInteger(SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO"), "lv");
		int board_lv = SPUtil.getInstance().getAvailableBoardLevel(this);
		// Example: extra 5 (이벤트펀딩) becomes 3 and extra 4 (미션) becomes 2, their places in the
		// four-tab list; indices up to 3 are kept as given.
		if(user_lv < board_lv) { _isOpenBoard = false; if(_frg_index > 3) _frg_index -= 2; }
		
		// The tab count is set before any addTab. Labels are added in the same order as the
		// fragments below, so tab index i matches fragment i.
		_slideTab.setTabViewCount(_isOpenBoard?6:4);
		_slideTab.addTab("투표");
		_slideTab.addTab("기부");
		
		if(_isOpenBoard) {			
			_slideTab.addTab("응원");
			_slideTab.addTab("VS");
		}
		
		_slideTab.addTab("미션");
		_slideTab.addTab("이벤트\n펀딩");
		_slideTab.setTabOn(_frg_index);
		
		// 탭에 대한 프래그먼트 생성
		FrgBase frgVote = new FrgVote();
		FrgBase frgDonate = new FrgDonate();
		FrgBase frgBoard = new FrgBoard();
		FrgBase frgVs = new FrgVs();
		FrgBase frgMission = new FrgMission();
		FrgBase frgEventFP = new FrgEventFund();
		
		// Only the vote and mission fragments are given the shared static ad manager and this
		// activity's own one.
		frgVote._adFullManager = AtvBase._adFullManager;
		frgMission._adFullManager = AtvBase._adFullManager;
		
		frgVote._adFullOrgManager = _adFullOrgManager;
		frgMission._adFullOrgManager = _adFullOrgManager;

		// Fragment order here must match the tab labels above; the mission lookups later rely on
		// 미션 being at 4, or at 2 without the board tabs.
		_adapter.mFragments.add(frgVote);
		_adapter.mFragments.add(frgDonate);
		
		if(_isOpenBoard) {			
			_adapter.mFragments.add(frgBoard);
			_adapter.mFragments.add(frgVs);
		}
		
		_adapter.mFragments.add(frgMission);
		_adapter.mFragments.add(frgEventFP);
		_pager.setAdapter(_adapter);
		
		// Callers count the extra over all six tabs (5 = 이벤트펀딩); without 응원 and VS it was moved down above.
		_pager.setCurrentItem(_frg_index);
		
		// Deferred by one second; the isFinishing check skips all of the work if the screen is
		// already closing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isFinishing()) return;
				String last_attend_date = SPUtil.getInstance().readString(AtvVote.this, "spu.pn.sys", "SPU_K_ATTEND_DATE", "");
				String cur_date = FormatUtil.getCurrentDate();
				// Visit counter read with a default of 1, so a first visit lands on case 1 of the
				// modulo switch below; it is written back as count+1 at the end of every run that
				// gets past isFinishing.
				int enter_home_count = AtvVote.this.getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_ENTER_HOME_COUNT", 1);
				// Attendance is compared as date strings from FormatUtil.getCurrentDate, so this
				// branch runs again on each visit of a new date until attendance is recorded.
				if(cur_date.equals(last_attend_date) == false) {
					boolean isCanPlayAd = false;
					// The ad manager checked follows Constants.IS_VIEW_SEQ_AD, the same choice
					// onPlayAdAttence makes, so the prompt shows only when that path has an ad to
					// play.
					if(Constants.IS_VIEW_SEQ_AD) {
						if(_adFullManager.canShowAdCount() > 0) isCanPlayAd = true;
					} else {
						if(_adFullOrgManager.canShowAdCount() > 0) isCanPlayAd = true;
					}
					
					if(isCanPlayAd) {
						Alert alert = new Alert();
						alert._closeListener = new InterfaceSet.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int which_btn) {
								if( which_btn == 1 ) {
									// 출석하기 버튼을 클릭하면 오른쪽 텍스트 버튼 눌렀을 때 나오는 것을 그대로 함
									onPlayAdAttence();
								} 
							}
						};
						alert.showAlert(AtvVote.this, "출석 체크를 바로 할까요?", false, new String[] {"확인", "취소"});
					}
					
					// The version check runs on every not-yet-attended visit, whether or not the
					// prompt appeared; the config_info in its response is stored through
					// setAppConfig.
					Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).common_check_app_version( SPUtil.getInstance().getUserNoEnc(AtvVote.this), "1", CommonUtil.getCurrentVersion(AtvVote.this), "MYTROT_HOJUNG");
					// The progress dialog is dismissed in both the response and the failure
					// callback.
					final Dialog pdialog = ProgressDialog.show(AtvVote.this, null);
					call.enqueue(new CustomJsonHttpResponseHandler(AtvVote.this, call.toString()) {
						@Override
						public void onResponse(int code, String message, JSONObject json) {
							ProgressDialog.dismiss(pdialog);
							// 서버에서 전달되는 앱 환경설정 값을 받아서 저장해둔다.
							JSONObject joData = JsonUtil.getJSONObject(json, "data");
							JSONObject joConfig = JsonUtil.getJSONObject(joData, "config_info");
							SPUtil.getInstance().setAppConfig(AtvVote.this, joConfig);
						}
						@Override
						public void onFailure(Call<JsonObject> call, Throwable throwable) {
							ProgressDialog.dismiss(pdialog);
						}
					});
				} else {
					// 이미 출석한 경우엔 방문 횟수에 따라 안내 팝업을 띄움
					switch(enter_home_count%20) {
						// Reached only when today is already attended. Counts 1, 21, 41 and so on
						// offer the mission tab, counts 5, 25, 45 and so on run the notice check,
						// and any other count shows nothing.
						case 1 : {
							Alert alert = new Alert();
							alert._closeListener = new InterfaceSet.OnCloseListener() {
								@Override
								public void onClose(DialogInterface dialog, int which_btn) {
									if( which_btn == 1 ) {
										// Mission position: 4 in the six-tab layout, 2 when 응원 and
										// VS are left out.
										int nextFrag = 4;
										if(!_isOpenBoard) {
											nextFrag = 4-2;
										}
										// Pager, tab highlight and fragment refresh are changed
										// together, as on a tab click; any exception, such as an
										// out-of-range index, is printed and ignored.
										try {
											_pager.setCurrentItem(nextFrag);
											_slideTab.setTabOn(nextFrag);
											FrgBase frg = (FrgBase)_adapter.mFragments.get(nextFrag);
											if(frg != null) frg.refresh();
										} catch(Exception e) {
											e.printStackTrace();
										}
									}
								}
							};
							alert.showAlert(AtvVote.this, "오늘의 미션을 확인해보시겠습니까?", false, new String[] {"확인", "취소"});
							break;
						}
						case 5 : {
							// Compares the newest notice number with the last one viewed, both
							// defaulting to 0, so with nothing stored no prompt appears.
							int lastestNoticeNo = AtvVote.this.getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_LASTEST_NOTICE_NO", 0);
							int lastestNoticeNo_view = AtvVote.this.getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_LASTEST_NOTICE_NO_VIEWED", 0);
							if(lastestNoticeNo > lastestNoticeNo_view) {
								Alert alert = new Alert();
								alert._closeListener = new InterfaceSet.OnCloseListener() {
									@Override
									public void onClose(DialogInterface dialog, int which_btn) {
										if( which_btn == 1 ) {
											Intent intent = new Intent();
											intent.setClass(AtvVote.this, AtvMoreNotice.class);
											intent.putExtra("EXTRAS_TYPE", "notice");						
											startActivity(intent);
										}
									}
								};
								alert.showAlert(AtvVote.this, "새로 등록된 공지사항이 있습니다. \n\n확인해 보시겠습니까?", false, new String[] {"확인", "취소"});
							}
							break;
						}
					}
				}
				SPUtil.getInstance().writeInt(AtvVote.this, "spu.pn.sys", "SPU_K_ENTER_HOME_COUNT", enter_home_count+1);
			}
		}, 1 * 1000L);	// 1초 후에 출석 및 버전 체크 처리
		
		// Runs on each init, independently of the delayed check; its response decides the
		// mission-reward prompt and the unread-alarm badge.
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).memberMission_get( SPUtil.getInstance().getUserNoEnc(this) );
		final Dialog pdialog = ProgressDialog.show(this, null);
		call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
			@Override
			public void onResponse(int code, String message, JSONObject json) {
				try {
					ProgressDialog.dismiss(pdialog);
					JSONObject joData = JsonUtil.getJSONObject(json, "data");
					String reward_yn = JsonUtil.getString(joData, "reward_yn");
					String can_reward_yn = JsonUtil.getString(joData, "can_reward_yn");
					int push_unread_cnt = JsonUtil.getInteger(joData, "push_unread_cnt");
					
					// The prompt appears only when a reward is available and not yet taken;
					// closing it by any button moves to the mission tab.
					if("Y".equals(can_reward_yn) && "N".equals(reward_yn)) {
						Alert alert = new Alert();
						alert._closeListener = new InterfaceSet.OnCloseListener() {
							@Override
							public void onClose(DialogInterface dialog, int which_btn) {
								// 무조건 미션으로 이동
								int nextFrag = 4;
								if(!_isOpenBoard) {
									nextFrag = 4-2;
								}
								try {
									_pager.setCurrentItem(nextFrag);
									_slideTab.setTabOn(nextFrag);
									FrgBase frg = (FrgBase)_adapter.mFragments.get(nextFrag);
									if(frg != null) frg.refresh();
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						};
						alert.showAlert(AtvVote.this, "미션 100% 달성하였습니다.\n\n미션 보상을 받으세요.");
					}
					
					// The badge shows for any positive unread count and is hidden otherwise.
					_txtAlrimNew.setVisibility(push_unread_cnt>0?View.VISIBLE:View.GONE);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Call<JsonObject> call, Throwable throwable) {
				ProgressDialog.dismiss(pdialog);
			}
		});
		
		// 푸시 처리 체크
		getIntent();
		// A push launch is recognized by the intent action together with a nested "push" bundle in
		// the extras.
		if("start_from_push".equals(getIntent().getAction()) && getIntent().getExtras()!=null) {
			// 기본 Extras에 Bundle 형태로 데이터가 넘어옴. 그것을 빼준다.
			Bundle b = getIntent().getExtras().getBundle("push");
			if(b != null) {
				String message = b.getString("subject");
				String type = b.getString("type");
				String text = b.getString("content");
				
				// An empty or missing type becomes 0, which matches no case below.
				int type_int = FormatUtil.isNullorEmpty(type)?0:Integer.parseInt(type);
				
				// 기타 사항
				message = b.getString("subject");
				type = b.getString("type");
				text = b.getString("content");
				String other_member_no = b.getString("other_member_no");
				
		
				Intent intent = new Intent();
				// Only types 40 and 41 open a screen, the star-room post given by board_no; every
				// other type leaves the user on this screen.
				switch(type_int) {
					case 40:
					case 41: {
						intent.setClass(this, AtvStarRoomInfo.class);
						intent.putExtra("EXTRAS_BOARD_NO", Integer.parseInt(b.getString("board_no")));	// 게시글 번호
						startActivity(intent);
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void configureListener() {
		_btnTopBack.setVisibility(View.VISIBLE);
		// Opening the alarm screen hides the new-alarm badge locally, without waiting for a new
		// server count.
		_btnTopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AtvVote.this, AtvAlrim.class);		// 알림 화면 보기 
				startActivity(intent);	
				_txtAlrimNew.setVisibility(View.GONE);		// 알림 등록된 거 없음
			}
		});
		
		// Three-button prompt: button 1 plays an ad and records attendance, button 2 opens the
		// attendance book with no ad and no attendance record, and the cancel button does nothing.
		_txtTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Alert alert = new Alert();
				alert._closeListener = new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which_btn) {
						if( which_btn == 1 ) {
							// 광고 재생 후 출석부 확인함.
							onPlayAdAttence();
						} else if(which_btn == 2) {
							Intent intent = new Intent();
							intent.setClass(AtvVote.this, AtvAttend.class);		// 출석부 확인하러 감
							startActivity(intent);
						}
					}
				};
				alert.showAlert(AtvVote.this, "광고 시청 후, 출석 처리됩니다.\n\n출석하시겠습니까?\n\n'바로이동'을 선택하시면 광고 시청 없이 바로 이동합니다.", false, new String[] {"확인", "바로이동", "취소"});
			}
		});
		

		// Returns false for every event, so touches still reach the tab view's own handling.
		_slideTab.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
				}
				else if(event.getAction() == MotionEvent.ACTION_UP) {
				}
				return false;
			}
		});
				
		// Tab clicks move the pager and refresh the chosen fragment; the index maps straight into
		// the adapter list, which matches the labels.
		_slideTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
			@Override
			public void onClick(View view, int index, JSONObject json) {
				try {
					_pager.setCurrentItem(index);
					_slideTab.setTabOn(index);
					FrgBase frg = (FrgBase)_adapter.mFragments.get(index);
					if(frg != null) {
						frg.refresh();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Swipes only update _selectedIndex and the highlight; unlike a tab click, they do not
		// call refresh on the fragment.
		_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				_selectedIndex = position;
				_slideTab.setTabOn(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	// 광고 재생하고 출석 수령을 함
	public void onPlayAdAttence() {
		boolean isCanPlayAd = false;
		if(Constants.IS_VIEW_SEQ_AD) {
			if(_adFullManager.canShowAdCount() > 0) isCanPlayAd = true;
		} else {
			if(_adFullOrgManager.canShowAdCount() > 0) isCanPlayAd = true;
		}
		
		// Sequential-ad path: the listener is set before initAd_Only_Interstitial_Sequence starts
		// the ad, so the close event is caught.
		if(Constants.IS_VIEW_SEQ_AD && AtvBase._adFullManager.canShowAdCount() > 0) {
			// 광고 종료 리스너 등록 후 광고 재생
			_adFullManager.setOnAdCompleteListener(new InterfaceSet.OnAdCompleteListener() {
				@Override
				public void onAdClose() {
					// 인터스테셜 광고 닫혔을 때 호출 됨 - 보상을 주도록 함
					// 출석부 기록
					AtvBase._adFullManager.setOnAdCompleteListener(null);
					Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).attendance_attendance( SPUtil.getInstance().getUserNoEnc(AtvVote.this) );
					call.enqueue(new CustomJsonHttpResponseHandler(AtvVote.this, call.toString()) {
						@Override
						public void onResponse(int code, String message, JSONObject json) {
							// The attend date is stored once the server has answered, so a failed
							// call leaves the daily prompt to come again.
							SPUtil.getInstance().writeString(AtvVote.this, "spu.pn.sys", "SPU_K_ATTEND_DATE", FormatUtil.getCurrentDate());
							try {
								Alert.toast(AtvVote.this,  message, 2);
								Intent intent = new Intent();
								intent.setClass(AtvVote.this, AtvAttend.class);		// 출석부 확인하러 감
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(Call<JsonObject> call, Throwable throwable) {
						}
					});
				}
			});
			_adFullManager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.full);
		} else if(!Constants.IS_VIEW_SEQ_AD && _adFullOrgManager.canShowAdCount() > 0) {
			// 광고 종료 리스너 등록 후 광고 재생
			_adFullOrgManager._onAdCompleteListener = new InterfaceSet.OnAdCompleteListener() {
				@Override
				public void onAdClose() {
					// 인터스테셜 광고 닫혔을 때 호출 됨 - 보상을 주도록 함
					// 출석부 기록
					_adFullOrgManager._onAdCompleteListener = null;
					Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).attendance_attendance( SPUtil.getInstance().getUserNoEnc(AtvVote.this) );
					call.enqueue(new CustomJsonHttpResponseHandler(AtvVote.this, call.toString()) {
						@Override
						public void onResponse(int code, String message, JSONObject json) {
							// As in the sequential path, the date is written only in onResponse,
							// and the attendance book opens only after the server answers.
							SPUtil.getInstance().writeString(AtvVote.this, "spu.pn.sys", "SPU_K_ATTEND_DATE", FormatUtil.getCurrentDate());
							try {
								Alert.toast(AtvVote.this,  message, 2);
								Intent intent = new Intent();
								intent.setClass(AtvVote.this, AtvAttend.class);		// 출석부 확인하러 감
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(Call<JsonObject> call, Throwable throwable) {
						}
					});
				}
			};
			_adFullOrgManager.showAdOrder(false);
		} else {
			// Neither manager has an ad to show, so attendance is not requested at all.
			Alert.toast(AtvVote.this,  getString(R.string.alert_ad_no_fill), 2);
		}
	}
}
//end of file
