/*
 * Plays a stored list of YouTube videos in a player screen with a scrollable playlist below it.
 * The list is read from shared preferences in init, and the row whose id matches the intent's
 * target becomes the start position. Once the player initializes, playVod cues that row,
 * highlights it and reports the play start to the server. The previous, next, repeat and shuffle
 * controls all act on shared static position and mode fields, which outlive the activity. A
 * repeating timer may request watch points while a video plays.
 */
package com.solvira.mytrot_hojung.atv.vod;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.util.VodBindUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.JsonObject;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as the playlist's row factory through IMakeView, so GListView calls makeView for each
 * visible row.
 */
public class AtvVod extends YouTubeBaseActivity implements GListView.IMakeView{
	/**
	 * True only between a reported play start (set 400 ms after playVod when logged in) and the
	 * next play-end call, which resets it.
	 */
	public boolean _isCallStart = false;
    public WindowManager.LayoutParams params;
	public ImageButton _btnPlayAll = null;
	public ImageButton _btnPlayBefore = null;
	public ImageButton _btnPause = null;
	public ImageButton _btnPlay = null;
	public ImageButton _btnPlayNext = null;
	public ImageButton _btnPlayRandom = null;
	public YouTubePlayerView _youtube;
    public YouTubePlayer _youTubePlayer = null;
	public YouTubePlayerView _viewYoutube;
	public GListView _list = null;
	public JSONArray _jsonVodList;
	/**
	 * Index into _jsonVodList of the video being played; static, so it survives into the next
	 * instance of this screen and init keeps it when no row matches the requested id.
	 */
	public static int _current_position = -1;
	public VodBindUtil _vodBindUtil = null;

	/**
	 * Static, so the repeat mode chosen here stays in force the next time the screen opens.
	 */
	public static enum_play_type _enum_play_type = enum_play_type.none;
	public static enum_random_type _enum_random_type = enum_random_type.none;

	public enum enum_play_type {
		none,
		circle_repeat,
		vod_repeat
	}

	public enum enum_random_type {
		none,
		random
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);

			// Rows are rebuilt only when the list and its adapter already exist.
			if (_list == null || _list.getAdapter() == null) {
				return;
			}

			_list.getAdapter().notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// findView must run before init and configureListener, which use the list and buttons
			// it fills in.
			setContentView(R.layout.atv_vod);

            findView();

            // init must finish before the player callback, because playVod reads the list and
            // position it sets up.
            init();

			_youtube.initialize(OUR_DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {
				@Override
				public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
					if (youTubePlayer != null) {
						_youTubePlayer = youTubePlayer;
					}

					// A restored player keeps its own video, so the first video is cued only on a
					// fresh start.
					if (wasRestored == false) {
						playVod();
					}

					youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
						@Override
						public void onLoading() {
						}

						@Override
						public void onLoaded(String s) {
						}

						@Override
						public void onAdStarted() {
						}

						@Override
						public void onVideoStarted() {
						}

						@Override
						public void onVideoEnded() {
						}

						@Override
						public void onError(YouTubePlayer.ErrorReason errorReason) {

						}
					});
				}

				@Override
				public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
					try {
						// The failure's ordinal is passed as the request code of the library's
						// error dialog, which may be null.
						int ordinal = youTubeInitializationResult.ordinal();

						Dialog errorDialog = youTubeInitializationResult.getErrorDialog(AtvVod.this, ordinal);
						if(errorDialog != null) {
							errorDialog.show();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			configureListener();

            params = getWindow().getAttributes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

            // The keep-screen-on flag is touched only when the full-screen ad setting reads "Y".
            String useAdFullScreen =  SPUtil.getInstance().getAdFullScreen(this);
            if(useAdFullScreen.equals("Y")) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();

            // Stopping the point timer here means no points are requested while the screen is in
            // the background.
            if(_runnablePointVod != null && _handler != null) {
                _handler.removeCallbacks(_runnablePointVod);
            }

            if(_youTubePlayer != null) {
                if (_youTubePlayer.isPlaying()) {
                    _youTubePlayer.pause();

                    _btnPlay.setVisibility(View.VISIBLE);
                    _btnPause.setVisibility(View.GONE);
                }
            }

            String useAdFullScreen =  SPUtil.getInstance().getAdFullScreen(this);
            if(useAdFullScreen.equals("Y")) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if(_youTubePlayer != null) {
                if (_youTubePlayer.isPlaying()) {
                }
            }

            String useAdFullScreen =  SPUtil.getInstance().getAdFullScreen(this);
            // Mirrors onPause: the screen is kept on only while resumed and only under the "Y"
            // setting.
            if(useAdFullScreen.equals("Y")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void onBackPressed() {
        // 재생 버튼이 보이면 일시정지 상태이므로 바로 종료
        if(_btnPlay.getVisibility() == View.VISIBLE) {
            if(_isCallStart) {
                int vod_no = getVodNo();
                callApi_artistvod_play_end(vod_no);
            }
            finish();
        }
        else{
			String msg = getString(R.string.alert_youtube);
			Alert alert = new Alert();
			alert._closeListener = new InterfaceSet.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int which) {
					// Only which == 1 reports the end (when a start was reported) and closes the
					// screen. Any other choice keeps playing.
					if(which == 1) {
						if(_isCallStart) {
							int vod_no = getVodNo();
							callApi_artistvod_play_end(vod_no);
						}
						finish();
					}
				}
			};
			// The Alert's close listener decides the outcome from the button index it reports.
			alert.showAlert(this, msg, true, new String[]{"확인", "취소"});

        }
	}


	// ----------------------------------------------------------------------------------------------------------------------
	private static final String OUR_DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
	/**
	 * Created with the instance, so it posts onto the thread that built the activity; it carries
	 * only the point timer.
	 */
	public Handler _handler = new Handler();

	// ----------------------------------------------------------------------------------------------------------------------
	public final void findView() {
		// _youtube and _viewYoutube resolve to the same player view.
		_youtube = findViewById(R.id.viewYoutube);
        _list = findViewById(R.id.list);

        _viewYoutube = findViewById(R.id.viewYoutube);
		_btnPlayAll = findViewById(R.id.btnPlayAll);
		_btnPlayBefore = findViewById(R.id.btnPlayBefore);
		_btnPause = findViewById(R.id.btnPause);
		_btnPlay = findViewById(R.id.btnPlay);
		_btnPlayNext = findViewById(R.id.btnPlayNext);
		_btnPlayRandom = findViewById(R.id.btnPlayRandom);
	}

    public final void init() {
		_vodBindUtil = new VodBindUtil();

		JSONArray array = new JSONArray();
		try {
			array = SPUtil.getInstance().readJSONArray(this, "spu.pn.sys", "SPU_K_YOUTUBE_JSON_ARRAY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		_jsonVodList = array;

		// -1 is the fallback when the intent carries no video id.
		int target_vod_no = getIntent().getIntExtra("EXTRAS_VOD_NO", -1);

		// Finds the first row whose id equals the target, reading each row's id under the key
		// named by its own vod_no_col_name. If none matches, _current_position keeps its earlier
		// static value and playVod later pulls it into range.
		for(int i=0; i<_jsonVodList.length(); i++) {
			JSONObject jsonObject = JsonUtil.getJSONObject(_jsonVodList, i);

			String vod_no_col_name = JsonUtil.getString(jsonObject, "vod_no_col_name");
			int vod_no = JsonUtil.getInteger(jsonObject, "vod_no");
			int no = JsonUtil.getInteger(jsonObject, "no");

			String key = "vod_no";

			if("vod_no".equals(vod_no_col_name) == false) {
				key = "no";
			}

			int key_vod_no = JsonUtil.getInteger(jsonObject, key);

			if(key_vod_no == target_vod_no) {
				_current_position = i;
				break;
			}
		}

        // Rows are built from row_vod, with this activity as the maker; addItems hands the same
        // array to the adapter, so later is_play edits show after a refresh.
        _list.setViewMaker(R.layout.row_vod, this);
        _list.addItems( _jsonVodList);

		_btnPause.setVisibility(View.GONE); // 시작때는 안보임

		//전체 반복이 아니면
		if(_enum_play_type == enum_play_type.none) {
			// Only the "none" icon is set here; the other repeat icons come from the toggle, so a
			// static mode kept from an earlier visit shows no matching icon yet.
			_btnPlayAll.setImageResource(R.drawable._s_btn_play_none);
		}
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View view, ViewGroup parent) {

		JSONObject jsonObject = adapter.getItem(position);

		// The last argument is true unless the YouTube ad setting reads "Y" (a missing value reads
		// as "N").
		_vodBindUtil.setViewEvent(this, jsonObject, _jsonVodList, view, position, _list.getAdapter(), _current_position,
				!SPUtil.getInstance().readString(this, "spu.pn.sys", "SPU_K_USE_AD_YOUTUBE", "N").equals("Y"));


		// ----------------------------------------------
		View baseRowView = view.findViewById(R.id.baseRowVod);

		// A row missing is_play reads as "N" and gets the white background; an empty value leaves
		// the background untouched.
		String is_play = JsonUtil.getString(jsonObject, "is_play", "N");
		if(FormatUtil.isNullorEmpty(is_play) == false)
		{
			if(is_play.equals("N")) {
				baseRowView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			else{
				baseRowView.setBackgroundColor(getResources().getColor(R.color.play_row));
			}
		}
		// ----------------------------------------------


		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps before the player is ready do nothing, since playVod needs the player.
				if(_youTubePlayer != null) {
                    if(_isCallStart) {
                        int vod_no = getVodNo();
                        callApi_artistvod_play_end(vod_no);
                    }

					//재생리스트 방에서 선택하면서 업데이트
					_current_position = position;

					playVod();
				}
			}
		});

		return view;
	}

	/**
	 * Posted 15 to 29 seconds after a video is cued, when ads are on. It gives up without a call
	 * if the player exists and is not playing, or if the user owns the ad-remove item. Otherwise
	 * it asks the server for points and toasts the server's message, or a fixed default text when
	 * the message is empty.
	 */
	public Runnable _runnablePointVod = new Runnable() {
		@Override
		public void run() {
			try {
				// With no player yet, the playing check is skipped and the request still goes
				// ahead.
				if(_youTubePlayer != null) {
					if (_youTubePlayer.isPlaying() == false) {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			try {
                int vod_no = getVodNo();

                boolean isHaveAdRemoveItem = SPUtil.getInstance().getIsHaveAdRemoveItem(AtvVod.this);
                if(isHaveAdRemoveItem) {
                    return;
                }

				Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).point_vod_point(SPUtil.getInstance().getUserNoEnc(AtvVod.this), vod_no);
				String tag = call.toString();
				call.enqueue(new CustomJsonHttpResponseHandler(AtvVod.this, tag) {
					@Override
					public void onResponse(int code, String message, JSONObject jsonObject) {
						String msg = "포인트가 적립되었습니다.";

						if(FormatUtil.isNullorEmpty(message) == false) {
							msg = message;
						}

						message = msg;

						Alert.toast(AtvVod.this, message, 2);
					}

					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Resolves the current row's id using the key its vod_no_col_name names: "vod_no" when it says
	 * exactly that, "no" otherwise. For example {"vod_no_col_name":"no","no":12} gives 12.
	 */
	public final int getVodNo() {
        JSONObject jsonObject = JsonUtil.getJSONObject(_jsonVodList, _current_position);
        return JsonUtil.getInteger(jsonObject, "vod_no".equals(JsonUtil.getString(jsonObject, "vod_no_col_name")) ? "vod_no" : "no");
    }

	// 이전/다음 곡 위치 계산 (셔플이면 임의 위치)
	private void movePosition(boolean isForce, boolean isNext) {
		// isForce bypasses single-video repeat; both buttons pass true, so in every current call
		// the position moves.
		if(isForce || _enum_play_type != enum_play_type.vod_repeat) {
			// Shuffle applies to both directions and may pick the current index again; a one-item
			// list stays at 0.
			if (_enum_random_type == enum_random_type.random) {
				int totCount = _jsonVodList.length();
				if (totCount >= 1) {
					_current_position = new Random().nextInt(totCount); // 0 ~ n-1
				}
			}
			else if (isNext) {
				// No wrap here: with 5 rows, 4 becomes 5, and playVod then resets the out-of-range
				// 5 to 0, so the list loops.
				_current_position += 1;
			}
			else {
				//재생트랙을 루프돌도록
				_current_position -= 1;
				// Going back from 0 gives -1, which wraps to the last row (4 for 5 rows).
				if (_current_position < 0) {
					_current_position = _jsonVodList.length() - 1;
				}
			}
		}
	}

	// 현재 위치의 영상을 재생 목록에 표시하고 재생 시작을 알림
	private void playVod() {
		try {
			// 현재 비디오 포지션
			String youTubeID = "";
			int size = _jsonVodList.length();
			if (size >= 1) {
				// Clamps both a stale static position and the one-past-end value that next
				// produces.
				if (_current_position < 0 || _current_position >= size) {
					_current_position = 0;
				}

				JSONObject jsonObject = JsonUtil.getJSONObject(_jsonVodList, _current_position);
				youTubeID = JsonUtil.getString(jsonObject, "youtube_id");
			}

			if (_youTubePlayer != null) {
				// cueVideo loads the video without starting it, so playback begins from the play
				// button, which is shown again.
				_youTubePlayer.cueVideo(youTubeID);
				_btnPlay.setVisibility(View.VISIBLE);
				_btnPause.setVisibility(View.GONE);
			}

			// Exactly one row is left with is_play "Y", which makeView paints with the play_row
			// color.
			for (int i = 0; i < _jsonVodList.length(); i++) {
				JsonUtil.puts(JsonUtil.getJSONObject(_jsonVodList, i), "is_play", "N");
			}

			JsonUtil.puts(JsonUtil.getJSONObject(_jsonVodList, _current_position), "is_play", "Y");

			_list.getAdapter().notifyDataSetChanged();

			// The 200 ms delay lets the refreshed list lay out before scrolling. Lists under 20
			// rows scroll smoothly, longer ones jump straight to the row.
			Handler haddler = new Handler();
			haddler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (_list.getCountAll() < 20) {
						_list.smoothScrollToPositionFromTop(_current_position, 0);
					} else {
						_list.setSelection(_current_position);
					}
				}
			}, 200);


			// The start report waits 400 ms and is sent only for a logged-in user; _isCallStart is
			// set right after the enqueue, without waiting for the reply.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(SPUtil.getInstance().getIsLogin(AtvVod.this)) {
						int vod_no = getVodNo();
						Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).artistvod_play_start(SPUtil.getInstance().getUserNoEnc(AtvVod.this), vod_no);
						String tag = call.toString();
						call.enqueue(new CustomJsonHttpResponseHandler(AtvVod.this, tag) {
							@Override
							public void onFailure(Call<JsonObject> call, Throwable t) {

							}

							@Override
							public void onResponse(int code, String message, JSONObject jsonObject) {
							}
						});

						_isCallStart = true;
					}
				}
			}, 400);


			//광고 사용 여부
			String use_ad_youtube =  SPUtil.getInstance().readString(AtvVod.this, "spu.pn.sys", "SPU_K_USE_AD_YOUTUBE", "N");
			if(use_ad_youtube.equals("Y")) {
				// nextInt(30) gives 0 to 29 and values under 15 become 15, so the delay is 15 to
				// 29 seconds, with 15 the most likely. For example 7 becomes 15, which gives 15000
				// ms.
				Random rn = new Random();
				int randomNum = rn.nextInt(30); // 0 ~ n-1
				if (randomNum < 15) {
					randomNum = 15;
				}
				int mills = randomNum * 1000;
				if (_handler != null && _runnablePointVod != null) {
					// Removing first keeps only one pending point request when videos change
					// quickly.
					_handler.removeCallbacks(_runnablePointVod);
					_handler.postDelayed(_runnablePointVod, mills);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void configureListener() {
		_btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if(_youTubePlayer != null) {
						// Play is sent only when not already playing; the button swap shows pause
						// in place of play.
						if (_youTubePlayer.isPlaying() == false) {
							_youTubePlayer.play();

							_btnPlay.setVisibility(View.GONE);
							_btnPause.setVisibility(View.VISIBLE);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		_btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(_youTubePlayer != null) {
					// Unlike play, pause is sent without checking the player's state.
					_youTubePlayer.pause();

					_btnPlay.setVisibility(View.VISIBLE);
					_btnPause.setVisibility(View.GONE);
				}
			}
		});

		_btnPlayBefore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				movePosition(true, false);
				playVod();
			}
		});

		_btnPlayNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Next ends the current play report before moving; the new start is reported from
                // playVod.
                if(_isCallStart) {
                    int vod_no = getVodNo();
                    callApi_artistvod_play_end(vod_no);
                }

				movePosition(true, true);
				playVod();
            }
		});

		_btnPlayRandom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button's selected state is the only record of shuffle on screen, and it
				// drives the static random mode.
				_btnPlayRandom.setSelected(!_btnPlayRandom.isSelected());

				if(_btnPlayRandom.isSelected()) {
					_enum_random_type = enum_random_type.random;
                    Alert.toast(AtvVod.this, "셔플을 사용합니다.", 1);
				}
				else{
					_enum_random_type = enum_random_type.none;
                    Alert.toast(AtvVod.this, "셔플을 사용하지 않습니다.", 1);
				}
			}
		});

		_btnPlayAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// 버튼 클릭마다 토글하도록
				if(_enum_play_type == enum_play_type.none) {
					_enum_play_type = enum_play_type.circle_repeat;
					_btnPlayAll.setImageResource(R.drawable._s_btn_play_all);

                    Alert.toast(AtvVod.this, "전체 음악을 반복합니다.", 1);
				}
				else if(_enum_play_type == enum_play_type.circle_repeat) {
					_enum_play_type = enum_play_type.vod_repeat;
					_btnPlayAll.setImageResource(R.drawable._s_btn_play_one);

                    Alert.toast(AtvVod.this, "현재 음악을 반복합니다.", 1);
				}
				else if(_enum_play_type == enum_play_type.vod_repeat) {
					_enum_play_type = enum_play_type.none;
					_btnPlayAll.setImageResource(R.drawable._s_btn_play_none);

                    Alert.toast(AtvVod.this, "반복을 사용하지 않습니다.", 1);
				}
			}
		});
	}

    /**
     * Fires the play-end report for the given id and ignores its result. _isCallStart is cleared
     * at once, before any reply arrives, so a second end is not sent for the same start.
     */
    public final void callApi_artistvod_play_end(int vod_no) {
        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).artistvod_play_end(SPUtil.getInstance().getUserNoEnc(AtvVod.this), vod_no);
        call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
            @Override
            public void onResponse(int code, String message, JSONObject jsonObject) {

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });

        _isCallStart = false;
    }
}
