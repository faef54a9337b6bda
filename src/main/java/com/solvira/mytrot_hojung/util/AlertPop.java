package com.solvira.mytrot_hojung.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Popups that ask for something: a member field, an artist, a vote count, hearts for a fund, and the
 * YouTube notice. Closing any of them calls _closeListener (1 = done), except the artist picker
 * (_jsonListener) and the vote-count picker (_stringListener).
 */
public class AlertPop extends Alert {
	public InterfaceSet.OnClickJsonListener _jsonListener = null;
	public InterfaceSet.OnStringListener _stringListener = null;

	public void setOnClickJsonListener(InterfaceSet.OnClickJsonListener listener) {
		_jsonListener = listener;
	}

	/** Has the server store the phone number typed (member_update_phone). */
	public void showAuthPhone(Context ctx) {
		showInput(ctx, "핸드폰 번호 인증", "핸드폰 번호를 입력해주세요.", "phone", InputType.TYPE_CLASS_PHONE);
	}

	/** Has the server store the referral code typed (member_put_rcmd_code). */
	public void showInputRcmd(Context ctx) {
		showInput(ctx, "추천인 코드 입력", "추천인 코드를 입력해주세요.", "put_rcmd_code", InputType.TYPE_CLASS_TEXT);
	}

	/** Has the server store the nickname typed (member_update_nick). */
	public void showNickChange(Context ctx) {
		showInput(ctx, "닉네임 변경", "닉네임을 입력해주세요.", "nick", InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * "확인" with an empty field only shows the hint again; with text it sends it to the server. On
	 * success the member the server returns is stored and the popup closes with 1; on an error it
	 * closes with 0 and shows the server's message.
	 */
	private void showInput(final Context ctx, String title, final String hint, final String key, int inputType) {
		final EditText edt = new EditText(ctx);
		edt.setHint(hint);
		edt.setInputType(inputType);
		edt.setText(JsonUtil.getString(SPUtil.getInstance().getUserInfo(ctx), key));
		makeDialog(ctx, title, null, edt, true, new InterfaceSet.OnCloseListener() {
			@Override
			public void onClose(DialogInterface dialog, int which) {
				if (which == 1) {
					String value = edt.getText().toString().trim();
					if (value.isEmpty()) {
						Alert.toast(ctx, hint, 1);
						return;
					}
					callApi_member_update(ctx, dialog, key, value);
					return;
				}
				dialog.dismiss();
				fireClose(dialog, which);
			}
		}, "확인", "취소");
	}

	private void callApi_member_update(final Context ctx, final DialogInterface popup, String key, String value) {
		APIInterface api = APIClient.getClient().create(APIInterface.class);
		String toke = SPUtil.getInstance().getUserNoEnc(ctx);
		Call<JsonObject> call = key.equals("nick") ? api.member_update_nick(toke, value)
				: key.equals("phone") ? api.member_update_phone(toke, value) : api.member_put_rcmd_code(toke, value);
		final Dialog progress = ProgressDialog.show(ctx, null, false);
		call.enqueue(new CustomJsonHttpResponseHandler(ctx, call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(progress);
			}

			@Override
			public void onResponse(int code, String message, JSONObject json) {
				ProgressDialog.dismiss(progress);
				popup.dismiss();
				if (code != 0) {
					new Alert().showAlert(ctx, message);
					fireClose(popup, 0);
					return;
				}
				SPUtil.getInstance().setUserInfo(ctx, JsonUtil.getJSONObject(json, "data"));
				if (!FormatUtil.isNullorEmpty(message))
					Alert.toast(ctx, message, 2);
				fireClose(popup, 1);
			}
		});
	}

	/**
	 * Lists the artists (most votes first) and hands the one tapped to _jsonListener as {no, name,
	 * pic} with its position. Closing without a choice hands it null (index -1) only when
	 * isNullOnCancel. pOption changes nothing: no caller shows what it is for.
	 */
	public void showVoteArtist(final Context ctx, boolean pOption, final String title, final boolean isNullOnCancel) {
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
				.artist_vote_listing(SPUtil.getInstance().getUserNoEnc(ctx), 99999, -1, "vote_cnt", "");
		final Dialog progress = ProgressDialog.show(ctx, null);
		call.enqueue(new CustomJsonHttpResponseHandler(ctx, call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(progress);
			}

			@Override
			public void onResponse(int code, String message, JSONObject json) {
				ProgressDialog.dismiss(progress);
				if (code != 0) {
					new Alert().showAlert(ctx, message);
					return;
				}
				final JSONArray list = JsonUtil.getJSONArray(JsonUtil.getJSONObject(json, "data"), "list_data");
				String[] names = new String[list == null ? 0 : list.length()];
				for (int i = 0; i < names.length; i++)
					names[i] = JsonUtil.getString(JsonUtil.getJSONObject(list, i), "name");

				AlertDialog dialog = new AlertDialog.Builder(ctx)
						.setTitle(FormatUtil.isNullorEmpty(title) ? "가수를 선택해주세요" : title)
						.setItems(names, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								JSONObject row = JsonUtil.getJSONObject(list, which);
								JSONObject artist = new JSONObject();
								JsonUtil.puts(artist, "no", JsonUtil.getInteger(row, "no"));
								JsonUtil.puts(artist, "name", JsonUtil.getString(row, "name"));
								JsonUtil.puts(artist, "pic", JsonUtil.getString(row, "pic"));
								if (_jsonListener != null)
									_jsonListener.onClick(null, which, artist);
							}
						}).create();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (isNullOnCancel && _jsonListener != null)
							_jsonListener.onClick(null, -1, null);
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Asks how many vote tickets to give the artist (prefilled with all the member holds). "투표하기"
	 * hands _stringListener (1, count); any other close hands it (which, "").
	 */
	public void showPop(final Context ctx, int artistNo, String name) {
		int have = JsonUtil.getInteger(SPUtil.getInstance().getUserInfo(ctx), "vote_cnt");
		final EditText edt = new EditText(ctx);
		edt.setInputType(InputType.TYPE_CLASS_NUMBER);
		edt.setText(String.valueOf(have));
		makeDialog(ctx, name + " 님에게 투표", "보유 투표권 " + FormatUtil.toPriceFormat(have) + "장", edt, true,
				new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						int count = readCount(edt);
						if (which == 1 && count < 1) {
							Alert.toast(ctx, "투표할 개수를 입력해주세요.", 1);
							return;
						}
						dialog.dismiss();
						if (_stringListener != null)
							_stringListener.onClose(dialog, which, which == 1 ? String.valueOf(count) : "");
					}
				}, "투표하기", "취소");
	}

	/**
	 * Gives hearts to a running fund through eventFund_put_heart. On success it closes with 1 (the
	 * caller reloads); a server error shows the server's message and keeps the popup open.
	 */
	public void show(final Context ctx, final int fundNo, String subject, int heartGoal, int heartCur) {
		double have = JsonUtil.getDouble(SPUtil.getInstance().getUserInfo(ctx), "heart");
		final EditText edt = new EditText(ctx);
		edt.setInputType(InputType.TYPE_CLASS_NUMBER);
		edt.setHint("보낼 하트 개수");
		String msg = "목표 하트 " + FormatUtil.toPriceFormat(heartGoal) + "개 | 현재 " + FormatUtil.toPriceFormat(heartCur) + "개\n"
				+ "보유 하트 " + FormatUtil.toPriceFormat(have) + "개";
		makeDialog(ctx, subject, msg, edt, true, new InterfaceSet.OnCloseListener() {
			@Override
			public void onClose(DialogInterface dialog, int which) {
				if (which != 1) {
					dialog.dismiss();
					fireClose(dialog, which);
					return;
				}
				int heart = readCount(edt);
				if (heart < 1) {
					Alert.toast(ctx, "보낼 하트 개수를 입력해주세요.", 1);
					return;
				}
				callApi_eventFund_put_heart(ctx, dialog, fundNo, heart);
			}
		}, "하트 보내기", "취소");
	}

	private void callApi_eventFund_put_heart(final Context ctx, final DialogInterface popup, int fundNo, final int heart) {
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
				.eventFund_put_heart(SPUtil.getInstance().getUserNoEnc(ctx), fundNo, heart);
		final Dialog progress = ProgressDialog.show(ctx, null, false);
		call.enqueue(new CustomJsonHttpResponseHandler(ctx, call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(progress);
			}

			@Override
			public void onResponse(int code, String message, JSONObject json) {
				ProgressDialog.dismiss(progress);
				if (code != 0) {
					new Alert().showAlert(ctx, message);
					return;
				}
				// The reply's data.member carries the new heart balance.
				SPUtil.getInstance().setUserInfo(ctx, JsonUtil.getJSONObject(JsonUtil.getJSONObject(json, "data"), "member"));

				Alert.toast(ctx, FormatUtil.isNullorEmpty(message) ? "하트 " + heart + "개를 보냈습니다." : message, 2);
				popup.dismiss();
				fireClose(popup, 1);
			}
		});
	}

	/** The YouTube notice shown before videos play; only "확인" closes it, with 1. */
	public void showYoutudePolicy(Context ctx) {
		showAlert(ctx, "영상은 YouTube에서 제공하는 영상으로, 재생할 때 YouTube 서비스 약관과 Google 개인정보처리방침이 적용됩니다.\n\n"
				+ "YouTube 서비스 약관: https://www.youtube.com/t/terms\n"
				+ "Google 개인정보처리방침: https://policies.google.com/privacy", false, "확인");
	}

	/** The whole number typed, or 0 when there is none. */
	private static int readCount(EditText edt) {
		try {
			return Math.max(0, Integer.parseInt(edt.getText().toString().trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
