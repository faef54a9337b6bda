/*
 * Shows a list of comments passed in as a JSON string and lets the signed-in member post a reply
 * under one comment, delete their own comment, or report another member's comment or post. The
 * base activity calls the hooks: getBundle reads the extras into the board, comment and board id
 * fields, init binds the list to row_comment with this class as its row maker and loads the
 * comments, and configureListener wires the buttons. Each action sends one API call, shows a
 * progress dialog until the handler answers, and on success mostly sets RESULT_OK and finishes so
 * the caller can refresh. Member numbers decide whether a row or the top menu offers owner actions
 * or report actions.
 */
package com.solvira.mytrot_hojung.atv.star_room;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.etc.AtvReport;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.AlertReport;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AtvStarRoomComment extends AtvBase implements GListView.IMakeView {

	// UI for XML
	public EditText _edtReply = null;
	public Button _btnSend = null;
    public GListView _list = null;


	// Extras
    public JSONObject _json = null;

	/**
	 * Compared with the signed-in member's number in the top-right menu to choose delete over
	 * report and block; it starts as an empty string and this class does not assign it.
	 */
	public String _star_member_no = "";
	/**
	 * Signed-in member's number, read in init; makeView compares each row's member_no with it to
	 * show either the option button or the report button.
	 */
	public String _enter_member_no = "";
	/**
	 * Comments parsed from EXTRAS_JSON_STRING in getBundle and handed to the list in init.
	 */
	public JSONArray _jsonArrayComment = null;
	public String _artist_board_id = "";
	/**
	 * Parent comment the reply goes under and the post it belongs to; each stays -1 when its extra
	 * is missing or empty.
	 */
	public int _comment_no = -1;
	public int _board_no = -1;

	@Override
	public void setView() {
		// The screen reuses the atv_star_info layout; findView expects it to hold list, edtReply
		// and btnSend.
		this.setView(R.layout.atv_star_info);
	}

    @Override
    public void onBackPressed() {
        finishInfo();
    }

    /**
     * Closes the screen. When _json is set it goes back to the caller as a string under
     * EXTRAS_JSON_STRING with RESULT_OK; otherwise the screen finishes with no result set. If
     * building the result throws, the screen still finishes.
     */
    public final void finishInfo(){
        try {
            if (_json != null) {
                Intent intent = new Intent();
                intent.putExtra("EXTRAS_JSON_STRING", _json.toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
	public void findView() {

		_list = (GListView)findViewById(R.id.list);
		_edtReply = (EditText)findViewById(R.id.edtReply);
		_btnSend = (Button)findViewById(R.id.btnSend);
	}


	@Override
	public boolean getBundle() {
		// The comment array arrives as a JSON string and is parsed here into the list's data.
		_jsonArrayComment	= JsonUtil.createArray(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		_artist_board_id			= getIntent().getStringExtra("EXTRAS_ARTIST_BOARD_ID");
		String strBoardNo 		= getIntent().getStringExtra("EXTRAS_BOARD_NO");
		String strCommentNo 	= getIntent().getStringExtra("EXTRAS_COMMENT_NO");

		// Board and comment numbers arrive as strings; "42" becomes 42, while a missing or empty
		// extra leaves -1. A non-numeric value makes Integer.parseInt throw NumberFormatException.
		if (!FormatUtil.isNullorEmpty(strBoardNo)) _board_no = Integer.parseInt(strBoardNo);
		if (!FormatUtil.isNullorEmpty(strCommentNo)) _comment_no = Integer.parseInt(strCommentNo);
		// Returning true lets the base activity carry on with the remaining setup hooks.
		return true;
	}

	@Override
	public void init() {
		// The title reads as a heading for writing a reply to a comment.
		_txtTopTitle.setText("대댓글 작성");
		_baseTopBottom.setVisibility(View.GONE);

		_btnTopBack.setVisibility(View.VISIBLE);

		_txtTopRight.setVisibility(View.GONE);
		// The top-right button is made visible here but hidden again a few lines below, so it ends
		// up GONE.
		_btnTopRight.setVisibility(View.VISIBLE);

        // The row layout and maker must be set before addItems so every comment is drawn through
        // makeView.
        _list.setViewMaker(R.layout.row_comment, this);

		// Read once here; rows and requests compare or send this number.
		_enter_member_no = SPUtil.getInstance().getUserNoEnc(this);

		_baseReportRight.setVisibility(View.GONE);
		_btnTopRight.setVisibility(View.GONE);
        _list.addItems(_jsonArrayComment);
	}

	@Override
	public void configureListener() {
		// Any earlier click listener is dropped before the back handler is set, so back goes
		// through finishInfo and returns _json when present.
		_btnTopBack.setOnClickListener(null);
        _btnTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishInfo();
            }
        });

		_btnTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                // Builds a selection menu whose items depend on ownership: the owner gets delete
                // and cancel, anyone else gets report, block and cancel.
                Alert alertSel = new Alert();
                String[] strItems = {"게시글 신고하기", "작성자의 글 모두 차단하기","취소"};
                if(_star_member_no.equals(SPUtil.getInstance().getUserNoEnc(AtvStarRoomComment.this))){
                    strItems = new String[]{"삭제하기", "취소"};
                    alertSel._closeListener = new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // Index 0 is the first menu item, delete here, which opens a second
                            // confirmation dialog.
                            if(which == 0){
                                Alert alertSel = new Alert();
                                alertSel._closeListener = new InterfaceSet.OnCloseListener() {
                                    @Override
                                    public void onClose(DialogInterface dialog, int which) {
                                        // The delete request is sent only when the confirmation
                                        // dialog reports index 1.
                                        if(which == 1){
                                            Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).boardStar_del(SPUtil.getInstance().getUserNoEnc(AtvStarRoomComment.this), _board_no, _artist_board_id);
                                            final Dialog dialogPD = ProgressDialog.show(AtvStarRoomComment.this, null);
                                            call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomComment.this, call.toString()) {
                                                @Override
                                                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                                                    ProgressDialog.dismiss(dialogPD);
                                                }

                                                @Override
                                                public void onResponse(int statusCode, String description, JSONObject object) {
                                                    ProgressDialog.dismiss(dialogPD);
                                                    // After a successful delete, _json is marked with
                                                    // del_yn "Y" and the screen finishes with RESULT_OK
                                                    // but without an intent, unlike finishInfo.
                                                    JsonUtil.puts(_json, "del_yn", "Y");
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                };
                                alertSel.showAlert(AtvStarRoomComment.this, "삭제 하시겠습니까?");
                            }
                        }
                    };
                }
                else{
                    alertSel._closeListener = new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // Index 0 is report: opens the report screen with the author's number,
                            // the post and board ids and accuse type "B".
                            if(which == 0){
                                //신고
                                Intent intent = new Intent();
                                intent.setClass(AtvStarRoomComment.this, AtvReport.class);
                                intent.putExtra("EXTRAS_MEMBER_NO", _star_member_no);
                                // _board_no is an int, so the report screen receives it as an int
                                // extra, not a string.
                                intent.putExtra("EXTRAS_BOARD_NO", _board_no);
                                intent.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                                intent.putExtra("EXTRAS_ACCUSE_TYPE", "B");
                                startActivity(intent);
                            }
                            else if(which == 1){
                                //차단
                                Alert alertSel = new Alert();
                                alertSel._closeListener = new InterfaceSet.OnCloseListener() {
                                    @Override
                                    public void onClose(DialogInterface dialog, int which) {
                                        // Blocking all of the author's posts is sent only when the
                                        // confirmation reports index 1.
                                        if(which == 1){
                                            Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).memberBlock_block_by_board(SPUtil.getInstance().getUserNoEnc(AtvStarRoomComment.this), _board_no, _artist_board_id);
                                            final Dialog dialogPD  = ProgressDialog.show(AtvStarRoomComment.this, null);
                                            call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomComment.this, call.toString()) {
                                                @Override
                                                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                                                    ProgressDialog.dismiss(dialogPD);
                                                }

                                                @Override
                                                public void onResponse(int statusCode, String description, JSONObject object) {
                                                    ProgressDialog.dismiss(dialogPD);
                                                    // The post is marked with del_yn "Y" and finishInfo
                                                    // returns _json so the caller can drop it from view.
                                                    JsonUtil.puts(_json, "del_yn", "Y");

                                                    finishInfo();
                                                }
                                            });
                                        }
                                    }
                                };
                                alertSel.showAlert(AtvStarRoomComment.this, "작성자의 글을 모두 차단 하시겠습니까?");
                            }
                        }
                    };
                }
                alertSel.showSeletItem(AtvStarRoomComment.this, strItems);
			}
		});

		_baseReportRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertReport alertReport = new AlertReport();
				alertReport._stringListener = new InterfaceSet.OnStringListener() {
					@Override
					public void onClose(final DialogInterface dialog, final int which, final String cont) {
						// A negative index means the report dialog closed without a choice, so no
						// request is sent.
						if(which < 0) return;
						// Reports the post itself: accuse type "B", the text typed in the dialog,
						// and -1 in the last argument because no comment is targeted.
						Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).accuse_ins_direct(
								SPUtil.getInstance().getUserNoEnc(AtvStarRoomComment.this), _star_member_no, "B",
								"99", cont, _board_no, _artist_board_id, -1);
						final Dialog dialogPD = ProgressDialog.show(AtvStarRoomComment.this, null);
						call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomComment.this, call.toString()) {
							@Override
							public void onFailure(Call<JsonObject> call, Throwable throwable) {
								ProgressDialog.dismiss(dialogPD);
							}

							@Override
							public void onResponse(int statusCode, String description, JSONObject object) {
								ProgressDialog.dismiss(dialogPD);
								// A non-zero status is a refusal; the server's description is
								// shown as is.
								if(statusCode != 0){
									Alert alert = new Alert();
									alert.showAlert(AtvStarRoomComment.this, description);
								}
								else{
									// On success an empty server message is replaced with a
									// built-in receipt message before it is shown.
									if(FormatUtil.isNullorEmpty(description)) description = "신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다.";
									Alert alert = new Alert();
									alert._closeListener = new InterfaceSet.OnCloseListener() {
										@Override
										public void onClose(DialogInterface dialog, int which) {

										}
									};
									alert.showAlert(AtvStarRoomComment.this, description);
								}
							}
						});
					}
				};
				alertReport.showReport(AtvStarRoomComment.this);
			}
		});

		_btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Trimmed so text made only of spaces or line breaks counts as empty and triggers
				// the prompt to enter content.
				final String strComment = _edtReply.getText().toString().trim();
            	if(FormatUtil.isNullorEmpty(strComment)){
            		Alert alert = new Alert();
            		alert.showAlert(AtvStarRoomComment.this, "내용을 입력해 주세요.");
            		return;
				}
				// Posts the reply under _comment_no on post _board_no in board _artist_board_id,
				// sent as the signed-in member.
				Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).boardStar_cmt_ins(
						SPUtil.getInstance().getUserNoEnc(AtvStarRoomComment.this),
						_board_no, _comment_no, _artist_board_id, strComment);
				final Dialog dialog = ProgressDialog.show(AtvStarRoomComment.this, null, false);
				call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomComment.this, call.toString()) {
					@Override
					public void onFailure(Call<JsonObject> call, Throwable throwable) {
						ProgressDialog.dismiss(dialog);
					}

					@Override
					public void onResponse(int statusCode, String description, JSONObject object) {
						ProgressDialog.dismiss(dialog);
						// A refused reply shows the server's message and keeps the text and the screen.
						if(statusCode != 0){
							Alert alert = new Alert();
							alert.showAlert(AtvStarRoomComment.this, description);
							return;
						}
						// A success message from the server, when present, is shown as a short
						// toast before the screen closes.
						if(!FormatUtil.isNullorEmpty(description)){
							Alert.toast(AtvStarRoomComment.this, description, 2);
						}
						// The input is cleared before finishing, and RESULT_OK tells the caller to
						// reload its comments.
						_edtReply.setText("");
						setResult(RESULT_OK);
						finish();
					}
				});
            }
        });

	}

	@Override
	public View makeView(final GListView.GListAdapter adapter, final int position, View convertView, ViewGroup parent) {
		// Each row is one comment object; its author data sits in the nested member_info object.
		JSONObject json = adapter.getItem(position);
		JSONObject memberInfo = JsonUtil.getJSONObject(json, "member_info");
		String IS_NO_DATA = JsonUtil.getString(json, "IS_NO_DATA");

        TextView txtUserName = (TextView)convertView.findViewById(R.id.txtUserName);
        TextView txtComment = (TextView)convertView.findViewById(R.id.txtComment);
        TextView txtDate = (TextView)convertView.findViewById(R.id.txtDate);
        TextView txtNoData = (TextView)convertView.findViewById(R.id.txtNoData);
		ImageButton btnOption = (ImageButton)convertView.findViewById(R.id.btnOption);
		ImageButton btnReportComment = (ImageButton)convertView.findViewById(R.id.btnReportComment);
		TextView imgCmtCmt = (TextView)convertView.findViewById(R.id.img_cmt_cmt);
		View adViewBody = convertView.findViewById(R.id.adViewBody);
		View baseLine = convertView.findViewById(R.id.baseLine);

		// Both buttons start hidden on every bind because recycled rows may keep the visibility
		// set for another comment.
		btnOption.setVisibility(View.GONE);
		btnReportComment.setVisibility(View.GONE);

		// The row's comment number; the delete and report handlers below capture it, so they act
		// on the comment bound to this row.
		final int comment_no = JsonUtil.getInteger(json, "no");
		int g0 = JsonUtil.getInteger(json, "g0");
		final String comment_member_no = JsonUtil.getString(memberInfo, "member_no");
		//더이상 불러올 데이터가 없습니다.
		if(IS_NO_DATA.equals("Y")){
            txtUserName.setVisibility(View.GONE);
            txtDate.setVisibility(View.GONE);
			txtComment.setVisibility(View.GONE);
			txtNoData.setText(JsonUtil.getString(json, "cont"));
			txtNoData.setVisibility(View.VISIBLE);
			adViewBody.setVisibility(View.GONE);
			imgCmtCmt.setVisibility(View.GONE);
		}
		else{

			String member_no = JsonUtil.getString(memberInfo, "member_no");
			String nick = JsonUtil.getString(memberInfo, "nick");
			String lv = JsonUtil.getString(memberInfo, "lv");

            // Shows the nickname followed by the level, so nick "star" with lv "3" reads "star
            // Lv.3".
            txtUserName.setText(nick + " Lv." + lv);
			txtDate.setText(FormatUtil.getReplyDateFormat(JsonUtil.getString(json, "reg_dttm")));
			txtUserName.setVisibility(View.VISIBLE);
			txtDate.setVisibility(View.VISIBLE);
			txtComment.setVisibility(View.VISIBLE);
			txtNoData.setVisibility(View.GONE);
            // The body is rendered from HTML, and LinkMovementMethod makes any links in it
            // tappable.
            txtComment.setLinksClickable(true);
            txtComment.setMovementMethod(LinkMovementMethod.getInstance()) ;
            txtComment.setText(Html.fromHtml(JsonUtil.getString(json, "cont")));
			// The reply marker is hidden when the row's no equals its g0, so no 17 with g0 17 has
			// no marker, while no 18 with g0 17 shows it.
			imgCmtCmt.setVisibility(comment_no == g0 ? View.GONE : View.VISIBLE);
			adViewBody.setVisibility(View.GONE);
			// The signed-in member's own comments get the option button for deleting; all others
			// get the report button.
			if(member_no.equals(_enter_member_no)){
				btnOption.setVisibility(View.VISIBLE);
			}
			else btnReportComment.setVisibility(View.VISIBLE);
		}

		// The divider is hidden under the last row only; with 3 rows, position 2 gets INVISIBLE
		// and positions 0 and 1 stay VISIBLE.
		if (position >= adapter.getCount() - 1) {
			baseLine.setVisibility(View.INVISIBLE);
		} else {
			baseLine.setVisibility(View.VISIBLE);
		}
		// Listeners are set again on every bind so a recycled row acts on its current comment and
		// position.
		btnOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] arrItems = new String[]{"삭제하기", "취소"};
				Alert alert = new Alert();
				alert._closeListener = new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						// Index 0 is delete; it asks for confirmation, and only index 1 of that
						// dialog sends the request.
						if (which == 0) {
							Alert alert = new Alert();
							alert._closeListener = new InterfaceSet.OnCloseListener() {
								@Override
								public void onClose(DialogInterface dialog, int which) {
									if (which == 1) {
										// Deletes by the captured comment number within this
										// board, sent as the signed-in member.
										Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).boardStar_cmt_del(SPUtil.getInstance().getUserNoEnc(AtvStarRoomComment.this), comment_no, _artist_board_id);
										final Dialog dialogPD  = ProgressDialog.show(AtvStarRoomComment.this, null);
										call .enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomComment.this, call.toString()) {
											@Override
											public void onFailure(Call<JsonObject> call, Throwable throwable) {
												ProgressDialog.dismiss(dialogPD);
											}

											@Override
											public void onResponse(int statusCode, String description, JSONObject object) {
												// The row is removed by its position before
												// finishing; the catch keeps a failed removal from
												// crashing the screen. A refused delete shows the
												// server's message and keeps the row.
												try {
													ProgressDialog.dismiss(dialogPD);
													if(statusCode != 0){
														Alert alert = new Alert();
														alert.showAlert(AtvStarRoomComment.this, description);
														return;
													}
													// Uses the position captured when this row was
													// bound; if the list changed since, it may point at
													// another item or fail, which the catch absorbs.
													JSONObject item = _list.getAdapter().getItem(position);
													_list.getAdapter().remove(item);
													_list.getAdapter().notifyDataSetChanged();
													setResult(Activity.RESULT_OK);
													finish();
												}
												catch (Exception ex){
													ex.printStackTrace();
												}
											}
										});
									}
								}
							};
							alert.showAlert(AtvStarRoomComment.this, "삭제 하시겠습니까?");
						}
					}
				};
				alert.showSeletItem(AtvStarRoomComment.this, arrItems);
			}
		});

		btnReportComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertReport alertReport = new AlertReport();
				alertReport._stringListener = new InterfaceSet.OnStringListener() {
					@Override
					public void onClose(final DialogInterface dialog, final int which, final String cont) {
						// A negative index means the dialog closed without a choice.
						if(which < 0) return;
						// Reports this comment: accuse type "C", its author's number, the typed
						// text, and the comment number in the last argument alongside the post and
						// board ids.
						Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).accuse_ins_direct(
								SPUtil.getInstance().getUserNoEnc(AtvStarRoomComment.this), comment_member_no, "C",
								"99", cont, _board_no, _artist_board_id, comment_no);
						final Dialog dialogPD = ProgressDialog.show(AtvStarRoomComment.this, null);
						call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomComment.this, call.toString()) {
							@Override
							public void onFailure(Call<JsonObject> call, Throwable throwable) {
								ProgressDialog.dismiss(dialogPD);
							}

							@Override
							public void onResponse(int statusCode, String description, JSONObject object) {
								ProgressDialog.dismiss(dialogPD);
								// A refusal shows the server's description; on success an empty
								// description is replaced with the built-in receipt message.
								if(statusCode != 0){
									Alert alert = new Alert();
									alert.showAlert(AtvStarRoomComment.this, description);
								}
								else{
									if(FormatUtil.isNullorEmpty(description)) description = "신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다.";
									Alert alert = new Alert();
									alert._closeListener = new InterfaceSet.OnCloseListener() {
										@Override
										public void onClose(DialogInterface dialog, int which) {

										}
									};
									alert.showAlert(AtvStarRoomComment.this, description);
								}
							}
						});
					}
				};
				alertReport.showReport(AtvStarRoomComment.this);
			}
		});

		// The recycled view is filled in and returned; the adapter supplies it, since makeView
		// never inflates one.
		return convertView;
	}
}
