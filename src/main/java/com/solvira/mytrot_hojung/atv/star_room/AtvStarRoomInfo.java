/*
 * Shows one star-room board post with its comments, and lets the viewer comment, report, block,
 * delete or download the post image. getBundle takes the post JSON and board number from the
 * intent. init, which relies on the views findView fetched, paints the header from that JSON, asks
 * for storage permission and calls callApi_board_view. That call replaces _json with the server's
 * view_data, fills the comment list and re-runs setDataBinding. The listeners from
 * configureListener and the per-row makeView edit the shared _json, _star_member_no, _board_no,
 * _artist_board_id and _jsonArrayComment, and finishInfo returns the possibly updated _json to the
 * caller as the activity result.
 */
package com.solvira.mytrot_hojung.atv.star_room;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
import com.solvira.mytrot_hojung.util.BoardViewUtil;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.solvira.mytrot_hojung.view.SquareImageView;
import com.solvira.mytrot_hojung.widget.ItemNativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as the list's row builder through GListView.IMakeView, so every comment row is built by
 * makeView below, while the post itself is a separate header view.
 */
public class AtvStarRoomInfo extends AtvBase implements GListView.IMakeView {

    // star_info data
    public ImageView _imgHeart;
    /**
     * Header views found on the inflated row_star_info layout in findView, not on the activity
     * layout.
     */
    public TextView _txtLike, _txtRead;
    public SquareImageView _img01, _img02, _img03;
    public TextView _txtContent, _txtNick, _txtDate;

    /**
     * Request code for the comment-thread screen; onActivityResult reloads the post only when a
     * result with this code comes back as RESULT_OK.
     */
    public int REQ_COMMENT = 9292; // 덧글보기

    /**
     * The header is inflated on its own and added to the list in init, so the post scrolls
     * together with its comments and sits at list position 0.
     */
    public View _header = null, _baseReport = null;

    // board_comment
    public EditText _edtReply = null;
    public Button _btnSend = null;

    /**
     * Shown by setDataBinding only for category 2 posts when the full-screen ad flag is "Y";
     * otherwise it stays hidden.
     */
    public TextView _txtDownload = null;

    /**
     * setDataBinding picks one of these two ad views by how many rows the list holds, and hides
     * the banner when the user has the ad-removal item.
     */
    public AdView _adView = null;
    public ItemNativeAd _itemNativeAd = null;
    /**
     * Hidden in init and shown again at the end of each load only when the list holds at least one
     * row.
     */
    public View _baseBoardLine = null;

    public GListView _list = null;

    /**
     * Starts as the post JSON from the intent and is replaced by the server's view_data on each
     * load; del_yn, download_cnt and is_ilike are written into it locally, and finishInfo sends it
     * back as the result.
     */
    public JSONObject _json = null;

    /**
     * Author of the post, refreshed from view_data.member_info on each load; comparing it with the
     * viewer's number decides between the owner UI and the report UI.
     */
    public String _star_member_no = "";
    /**
     * Viewer's own member number, read once in init and compared with each comment author in
     * makeView.
     */
    public String _enter_member_no = "";

    /**
     * -1 when the intent JSON has no category; setDataBinding re-reads it with a default of 1.
     */
    public int _category = -1;

    /**
     * Latest comment list from the server, or one placeholder item when there are none; tapping a
     * row filters it by g0 to build the thread passed to the comment screen.
     */
    public JSONArray _jsonArrayComment = null;

    public BoardViewUtil _boardViewUtil = null;

    /**
     * Sent with every API call in this screen; it stays null when the intent has no such extra.
     */
    public String _artist_board_id = "";
    /**
     * Must be positive for getBundle to return true; it is the post number used by the view,
     * delete, block and report calls.
     */
    public int _board_no = -1;

    /**
     * Written only by the permission callbacks; the download button refuses to start while it is
     * false.
     */
    public boolean _have_permission = false;

    /**
     * Reloads the post and comments after the comment-thread screen closes with RESULT_OK, so
     * replies added there show up here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == REQ_COMMENT) {
                    // 첫댓글 입력 화면 갱신
                    _list.removeAll();
                    // true makes the reload scroll to the first comment once it has finished.
                    callApi_board_view(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setView() {
        setView(R.layout.atv_star_info);
    }

    @Override
    public void findView() {
        // Views from the activity layout; the header views below come from _header because it is a
        // separate inflated layout that is not attached yet.
        _list = (GListView) findViewById(R.id.list);

        _edtReply = (EditText) findViewById(R.id.edtReply);
        _btnSend = (Button) findViewById(R.id.btnSend);

        _header = View.inflate(this, R.layout.row_star_info, null);
        _baseReport = _header.findViewById(R.id.baseReport);
        // header
        _img01 = (SquareImageView) _header.findViewById(R.id.img01);
        _img02 = (SquareImageView) _header.findViewById(R.id.img02);
        _img03 = (SquareImageView) _header.findViewById(R.id.img03);
        _imgHeart = (ImageView) _header.findViewById(R.id.imgHeart);
        _txtLike = (TextView) _header.findViewById(R.id.txtLike);
        _txtRead = (TextView) _header.findViewById(R.id.txtRead);

        _txtContent = (TextView) _header.findViewById(R.id.txtContent);
        _txtNick = (TextView) _header.findViewById(R.id.txtNick);
        _txtDate = (TextView) _header.findViewById(R.id.txtDate);

        _txtDownload = (TextView) _header.findViewById(R.id.txtDownload);

        _baseBoardLine = _header.findViewById(R.id.baseBoardLine);

        _adView = (AdView) _header.findViewById(R.id.adView);
        _itemNativeAd = (ItemNativeAd) _header.findViewById(R.id.itemNativeAd);

    }

    @Override
    public boolean getBundle() {
        // Example: intent JSON {"no":12,...} with EXTRAS_BOARD_NO 30 gives _board_no 30; with the
        // extra missing (0) the 12 from the JSON stays.
        String json_string = getIntent().getStringExtra("EXTRAS_JSON_STRING");

        _json = JsonUtil.createObject(json_string);

        // Post number, author and category come from the intent JSON first so the header can be
        // drawn before the server answers.
        _board_no = JsonUtil.getInteger(_json, "no");
        _star_member_no = JsonUtil.getString(_json, "member_no");
        _category = JsonUtil.getInteger(_json, "category", -1);

        _artist_board_id = getIntent().getStringExtra("EXTRAS_ARTIST_BOARD_ID");
        // A positive extra overrides the "no" from the JSON; 0 or a missing extra keeps the JSON
        // value.
        int board_no = getIntent().getIntExtra("EXTRAS_BOARD_NO", 0);
        if (board_no > 0)
            _board_no = board_no;

        // false when neither source gave a positive post number.
        return _board_no > 0;
    }

    @Override
    public void init() {
        // 상단 숨기기
        _baseTopBottom.setVisibility(View.GONE);

        // Stays hidden until callApi_board_view knows whether the list has rows.
        _baseBoardLine.setVisibility(View.GONE);

        _btnTopBack.setVisibility(View.VISIBLE);

        // Set and then hidden again, so the option image button set below is the top-right control
        // in use; setDataBinding later decides whether it is visible.
        _txtTopRight.setText("\u302e\u302e\u302e");
        _txtTopRight.setVisibility(View.VISIBLE);
        _txtTopRight.setVisibility(View.GONE);

        _btnTopRight.setImageResource(R.drawable.option);
        _btnTopRight.setBackgroundResource(R.drawable._s_btn_basic);
        _btnTopRight.setVisibility(View.VISIBLE);

        // Added before any data so the post is row 0 and comments start at position 1, which is
        // where callApi_board_view scrolls.
        _list.addHeaderView(_header);

        _list.setViewMaker(R.layout.row_comment, this);

        // Must exist before setDataBinding runs, because setDataBinding hands the header to it.
        _boardViewUtil = new BoardViewUtil();

        // Cached once so makeView can compare each comment author against the viewer without
        // asking SPUtil per row.
        _enter_member_no = SPUtil.getInstance().getUserNoEnc(this);

        // Draws the header from the intent JSON right away; the server reply runs it again with
        // fresh data.
        setDataBinding();

        // 저장 권한 확인
        init_check_permission();

        // false because a first load needs no scroll to the comments.
        callApi_board_view(false);

    }

    /**
     * 저장 권한 체크
     */
    public final void init_check_permission() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                _have_permission = true;
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // On denial the flag is taken from ContextCompat's current check, so an already
                // held permission still counts as granted.
                if (ContextCompat.checkSelfPermission(AtvStarRoomInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    _have_permission = true;
                else
                    _have_permission = false;
            }
        };
        TedPermission.Builder builder = TedPermission.with(AtvStarRoomInfo.this);
        builder.setPermissionListener(permissionListener);
        builder.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        builder.check();
    }

    @Override
    public void configureListener() {
        // Any earlier listener is dropped so back goes through finishInfo and returns _json to the
        // caller.
        _btnTopBack.setOnClickListener(null);
        _btnTopBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishInfo();
            }
        });

        // Top-right option menu. The post author gets two items, where index 0 is delete, and
        // other viewers get three, where 0 opens the report screen and 1 asks to block the author.
        _btnTopRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Alert alert = new Alert();

                String[] list = {"게시글 신고하기", "작성자의 글 모두 차단하기", "취소"};
                // Same comparison as in setDataBinding: the post author number against the
                // viewer's number.
                if (_star_member_no.equals(SPUtil.getInstance().getUserNoEnc(AtvStarRoomInfo.this))) {
                    list = new String[]{"삭제하기", "취소"};
                    alert._closeListener = new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // Index 0 of the author's list opens a confirm dialog; only which == 1
                            // in that dialog sends the delete.
                            if (which == 0) // 삭제하기
                            {
                                final Alert deleteAlert = new Alert();
                                deleteAlert._closeListener = new InterfaceSet.OnCloseListener() {

                                    @Override
                                    public void onClose(DialogInterface dialog,
                                                        int which) {
                                        if (which == 1) {
                                            // Deletes the post on the server; on success del_yn
                                            // "Y" is written into _json and the screen closes so
                                            // the caller receives the deleted state.
                                            Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                                                    .boardStar_del(
                                                            SPUtil.getInstance().getUserNoEnc(AtvStarRoomInfo.this),
                                                            _board_no,
                                                            _artist_board_id);
                                            final Dialog dialog_progress = ProgressDialog.show(AtvStarRoomInfo.this, null);
                                            call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomInfo.this, call.toString()) {

                                                @Override
                                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                                    ProgressDialog.dismiss(dialog_progress);
                                                }

                                                @Override
                                                public void onResponse(int code, String err_message, JSONObject json) {
                                                    ProgressDialog.dismiss(dialog_progress);
                                                    // A refused delete shows the server's message and
                                                    // keeps the post.
                                                    if (code != 0) {
                                                        Alert alert = new Alert();
                                                        alert.showAlert(AtvStarRoomInfo.this, err_message);
                                                        return;
                                                    }
                                                    // The caller reads del_yn from the returned JSON, so
                                                    // it must be set before finishInfo builds the
                                                    // result.
                                                    JsonUtil.puts(_json, "del_yn", "Y");
                                                    finishInfo();
                                                }

                                            });
                                        }
                                    }
                                };
                                deleteAlert.showAlert(AtvStarRoomInfo.this, "삭제 하시겠습니까?");
                            }
                        }
                    };
                } else {
                    // 신고 차단
                    alert._closeListener = new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // 신고하기
                                Intent intent = new Intent();
                                intent.setClass(AtvStarRoomInfo.this, AtvReport.class);
                                intent.putExtra("EXTRAS_MEMBER_NO", _star_member_no);
                                intent.putExtra("EXTRAS_BOARD_NO", _board_no);
                                intent.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                                // "B" marks a post report, as opposed to "C" used for comment
                                // reports in makeView.
                                intent.putExtra("EXTRAS_ACCUSE_TYPE", "B"); // "B": 게시글, "C": 댓글
                                startActivity(intent);
                            } else if (which == 1) {
                                final Alert blockAlert = new Alert();

                                blockAlert._closeListener = new InterfaceSet.OnCloseListener() {

                                    @Override
                                    public void onClose(DialogInterface dialog,
                                                        int which) {
                                        // Only which == 1 in the confirm dialog sends the block
                                        // request.
                                        if (which == 1) {
                                            // On success the post is also marked del_yn "Y" and
                                            // the screen closes, so the caller handles a blocked
                                            // author's post like a deleted one.
                                            Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                                                    .memberBlock_block_by_board(
                                                            SPUtil.getInstance().getUserNoEnc(AtvStarRoomInfo.this),
                                                            _board_no, _artist_board_id);
                                            final Dialog dialog_progress = ProgressDialog.show(AtvStarRoomInfo.this, null);
                                            call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomInfo.this, call.toString()) {

                                                @Override
                                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                                    ProgressDialog.dismiss(dialog_progress);
                                                }

                                                @Override
                                                public void onResponse(int code, String err_message, JSONObject json) {
                                                    ProgressDialog.dismiss(dialog_progress);
                                                    if (code != 0) {
                                                        Alert alert = new Alert();
                                                        alert.showAlert(AtvStarRoomInfo.this, err_message);
                                                        return;
                                                    }
                                                    JsonUtil.puts(_json, "del_yn", "Y");
                                                    finishInfo();
                                                }

                                            });
                                        }
                                    }
                                };

                                blockAlert.showAlert(AtvStarRoomInfo.this, "작성자의 글을 모두 차단 하시겠습니까?");

                            }
                        }
                    };

                }

                alert.showSeletItem(AtvStarRoomInfo.this, list);
            }
        });

        // Sends a direct report about the post author with type "B", reason code "99", the text
        // the user typed and comment number -1; setDataBinding keeps this button hidden.
        _baseReportRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertReport _report_design = new AlertReport();
                _report_design._stringListener = new InterfaceSet.OnStringListener() {

                    @Override
                    public void onClose(DialogInterface dialog, int which, String message) {
                        // A negative which returns without any request being sent.
                        if (which < 0)
                            return;

                        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                                .accuse_ins_direct(
                                        SPUtil.getInstance().getUserNoEnc(AtvStarRoomInfo.this),
                                        _star_member_no,
                                        "B", "99", message, _board_no, _artist_board_id, -1
                                );
                        final Dialog dialog_progress = ProgressDialog.show(AtvStarRoomInfo.this, null);
                        call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomInfo.this, call.toString()) {

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                ProgressDialog.dismiss(dialog_progress);
                            }

                            @Override
                            public void onResponse(int code, String err_message, JSONObject json) {
                                ProgressDialog.dismiss(dialog_progress);

                                if (code != 0) {
                                    Alert alert = new Alert();
                                    alert.showAlert(AtvStarRoomInfo.this, err_message);
                                    return;
                                }

                                // The server's message is shown as the success text when it has
                                // one; otherwise a fixed acknowledgement text is used.
                                String message = err_message;
                                if (FormatUtil.isNullorEmpty(message))
                                    message = "신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다.";

                                Alert alert = new Alert();
                                alert._closeListener = new InterfaceSet.OnCloseListener() {
                                    @Override
                                    public void onClose(DialogInterface dialog, int which) {
                                    }
                                };
                                alert.showAlert(AtvStarRoomInfo.this, message);
                            }
                        });
                    }
                };
                _report_design.showReport(AtvStarRoomInfo.this);

            }
        });

        // Report button inside the post header; same flow as the one above but with type "M", and
        // setDataBinding hides it on the viewer's own post.
        _baseReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertReport _report_design = new AlertReport();
                _report_design._stringListener = new InterfaceSet.OnStringListener() {

                    @Override
                    public void onClose(DialogInterface dialog, int which, String message) {
                        if (which < 0)
                            return;

                        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                                .accuse_ins_direct(
                                        SPUtil.getInstance().getUserNoEnc(AtvStarRoomInfo.this),
                                        _star_member_no,
                                        "M", "99", message, _board_no, _artist_board_id, -1
                                );
                        final Dialog dialog_progress = ProgressDialog.show(AtvStarRoomInfo.this, null);
                        call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomInfo.this, call.toString()) {

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                ProgressDialog.dismiss(dialog_progress);
                            }

                            @Override
                            public void onResponse(int code, String err_message, JSONObject json) {
                                ProgressDialog.dismiss(dialog_progress);

                                if (code != 0) {
                                    Alert alert = new Alert();
                                    alert.showAlert(AtvStarRoomInfo.this, err_message);
                                    return;
                                }

                                String message = err_message;
                                if (FormatUtil.isNullorEmpty(message))
                                    message = "신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다.";

                                Alert alert = new Alert();
                                alert._closeListener = new InterfaceSet.OnCloseListener() {
                                    @Override
                                    public void onClose(DialogInterface dialog, int which) {
                                    }
                                };
                                alert.showAlert(AtvStarRoomInfo.this, message);
                            }
                        });
                    }
                };
                _report_design.showReport(AtvStarRoomInfo.this);

            }
        });

        // Saves the post's img01 image to the gallery and reports the download to the server;
        // without storage permission it shows an alert and asks for permission again when the
        // alert closes.
        _txtDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!_have_permission) {
                    Alert alert = new Alert();
                    alert._closeListener = new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            init_check_permission();
                        }
                    };
                    alert.showAlert(AtvStarRoomInfo.this, "저장 권한이 없습니다.");
                    return;
                }

                // The file download runs in ImageDownload on its own, so the counter call below
                // does not wait for it or learn whether it worked.
                String url = JsonUtil.getStringUrl(_json, "img01");
                new ImageDownload().execute(url);

                // API SET
                int item_no = JsonUtil.getInteger(_json, "no");
                Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                        .boardStar_inc_download(SPUtil.getInstance().getUserNoEnc(AtvStarRoomInfo.this),
                                item_no, _artist_board_id);
                call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomInfo.this, call.toString()) {

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(int code, String err_message, JSONObject json) {
                        // Whatever code the server returns, the local counter goes up by one, for
                        // example 4 to 5, and only the header is re-bound; nothing is reloaded.
                        int download_cnt = JsonUtil.getInteger(_json, "download_cnt", 0);
                        download_cnt += 1;
                        JsonUtil.puts(_json, "download_cnt", download_cnt);
                        setDataBinding();
                    }

                });
            }
        });

        // Posts a new top-level comment, -1 as the parent argument, from the trimmed input; empty
        // or whitespace-only text is refused before any request.
        _btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String comment = _edtReply.getText().toString().trim();

                if (FormatUtil.isNullorEmpty(comment)) {
                    Alert alert = new Alert();
                    alert.showAlert(AtvStarRoomInfo.this, "내용을 입력해 주세요.");
                    return;
                }

                int item_no = JsonUtil.getInteger(_json, "no");
                Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                        .boardStar_cmt_ins(SPUtil.getInstance().getUserNoEnc(AtvStarRoomInfo.this),
                                item_no, -1, _artist_board_id, comment);
                final Dialog dialog_progress = ProgressDialog.show(AtvStarRoomInfo.this, null, false);
                call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomInfo.this, call.toString()) {

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        ProgressDialog.dismiss(dialog_progress);
                    }

                    @Override
                    public void onResponse(int code, String err_message, JSONObject json) {
                        ProgressDialog.dismiss(dialog_progress);

                        // A refused comment shows the server's message and keeps the typed text.
                        if (code != 0) {
                            Alert alert = new Alert();
                            alert.showAlert(AtvStarRoomInfo.this, err_message);
                            return;
                        }

                        // A non-empty message on success is shown as a short toast and does not
                        // block the refresh below.
                        if (!FormatUtil.isNullorEmpty(err_message))
                            Alert.toast(AtvStarRoomInfo.this, err_message, 2);

                        // On success the input is cleared and the list is rebuilt from the server,
                        // with is_reply true so the view scrolls to the comments.
                        _edtReply.setText("");
                        _list.removeAll();
                        callApi_board_view(true);
                    }

                });
            }
        });
    }

    @Override
    public View makeView(final GListView.GListAdapter adapter, final int position, View v, ViewGroup parent) {
        JSONObject json = adapter.getItem(position);

        JSONObject member_info = JsonUtil.getJSONObject(json, "member_info");

        String is_no_data = JsonUtil.getString(json, "IS_NO_DATA");

        TextView txtUserName = (TextView) v.findViewById(R.id.txtUserName);
        TextView txtComment = (TextView) v.findViewById(R.id.txtComment);
        TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
        TextView txtNoData = (TextView) v.findViewById(R.id.txtNoData);

        ImageButton btnOption = (ImageButton) v.findViewById(R.id.btnOption);
        ImageButton btnReportComment = (ImageButton) v.findViewById(R.id.btnReportComment);

        TextView txtCmtCmt = (TextView) v.findViewById(R.id.img_cmt_cmt);

        View adViewBody = v.findViewById(R.id.adViewBody);

        View baseLine = v.findViewById(R.id.baseLine);

        // Both buttons start hidden so only the branch below can show one; placeholder rows keep
        // both hidden.
        btnOption.setVisibility(View.GONE);
        btnReportComment.setVisibility(View.GONE);

        final int comment_no = JsonUtil.getInteger(json, "no");
        // g0 is the comment group number; a comment whose own number equals g0 heads its group.
        final int groupNo = JsonUtil.getInteger(json, "g0");
        final String comment_member_no = JsonUtil.getString(member_info, "member_no");

        if (is_no_data.equals("Y")) {
            txtUserName.setVisibility(View.GONE);
            txtDate.setVisibility(View.GONE);
            txtComment.setVisibility(View.GONE);
            txtNoData.setText(JsonUtil.getString(json, "cont"));
            txtNoData.setVisibility(View.VISIBLE);

            adViewBody.setVisibility(View.GONE);
            txtCmtCmt.setVisibility(View.GONE);

        } else {
            String member_no = JsonUtil.getString(member_info, "member_no");

            // Example: nick "abc" and lv "3" give "abc Lv.3".
            String nick = JsonUtil.getString(member_info, "nick") + " Lv." + JsonUtil.getString(member_info, "lv");
            txtUserName.setText(nick);

            txtDate.setText(FormatUtil.getReplyDateFormat(JsonUtil.getString(json, "reg_dttm")));

            txtUserName.setVisibility(View.VISIBLE);
            txtDate.setVisibility(View.VISIBLE);
            txtComment.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);

            txtComment.setLinksClickable(true);
            txtComment.setMovementMethod(LinkMovementMethod.getInstance());
            // cont is parsed as HTML and made clickable through LinkMovementMethod so links inside
            // comments can be followed.
            txtComment.setText(Html.fromHtml(JsonUtil.getString(json, "cont")));

            // Example: no 57 with g0 50 is a reply and shows the marker; no 50 with g0 50 heads
            // its group and hides it.
            if (comment_no == groupNo)
                txtCmtCmt.setVisibility(View.GONE);
            else
                txtCmtCmt.setVisibility(View.VISIBLE);
            // 광고
            adViewBody.setVisibility(View.GONE);
            // The viewer's own comment gets the option button, which offers delete; everyone
            // else's gets the report button.
            if (member_no.equals(_enter_member_no))
                btnOption.setVisibility(View.VISIBLE);
            else
                btnReportComment.setVisibility(View.VISIBLE);
        }

        // The last row hides its divider; with 5 rows, position 4 hides it and positions 0 to 3
        // show it.
        if (position >= adapter.getCount() - 1) {
            baseLine.setVisibility(View.INVISIBLE);
        } else {
            baseLine.setVisibility(View.VISIBLE);
        }

        // Deletes this comment after confirmation, where only which == 1 sends the call; on
        // success the row is removed from the adapter directly instead of reloading the post.
        btnOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] list = {"삭제하기", "취소"};
                Alert alert = new Alert();
                alert._closeListener = new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog,
                                        int which) {
                        if (which == 0) {
                            final Alert deleteAlert = new Alert();
                            deleteAlert._closeListener = new InterfaceSet.OnCloseListener() {

                                @Override
                                public void onClose(DialogInterface dialog,
                                                    int which) {
                                    if (which == 1) {
                                        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                                                .boardStar_cmt_del(
                                                        SPUtil.getInstance().getUserNoEnc(AtvStarRoomInfo.this),
                                                        comment_no, _artist_board_id);
                                        final Dialog dialog_progress = ProgressDialog.show(AtvStarRoomInfo.this, null);
                                        call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomInfo.this, call.toString()) {

                                            @Override
                                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                                ProgressDialog.dismiss(dialog_progress);
                                            }

                                            @Override
                                            public void onResponse(int code, String err_message, JSONObject json) {

                                                try {
                                                    ProgressDialog.dismiss(dialog_progress);
                                                    if (code != 0) {
                                                        Alert alert = new Alert();
                                                        alert.showAlert(AtvStarRoomInfo.this, err_message);
                                                        return;
                                                    }

                                                    // position is the value captured when this row was
                                                    // built.
                                                    JSONObject jo = _list.getAdapter().getItem(position);
                                                    _list.getAdapter().remove(jo);
                                                    _list.getAdapter().notifyDataSetChanged();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            deleteAlert.showAlert(AtvStarRoomInfo.this, "삭제 하시겠습니까?");
                        }
                    }
                };
                alert.showSeletItem(AtvStarRoomInfo.this, list);
            }
        });

        // Reports this comment with type "C", its author as the target and its number as the last
        // argument.
        btnReportComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertReport _report_design = new AlertReport();
                _report_design._stringListener = new InterfaceSet.OnStringListener() {

                    @Override
                    public void onClose(DialogInterface dialog, int which, String message) {
                        if (which < 0)
                            return;

                        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                                .accuse_ins_direct(
                                        SPUtil.getInstance().getUserNoEnc(AtvStarRoomInfo.this),
                                        comment_member_no,
                                        "C", "99", message, _board_no, _artist_board_id, comment_no
                                );
                        final Dialog dialog_progress = ProgressDialog.show(AtvStarRoomInfo.this, null);
                        call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomInfo.this, call.toString()) {

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                ProgressDialog.dismiss(dialog_progress);
                            }

                            @Override
                            public void onResponse(int code, String err_message, JSONObject json) {
                                ProgressDialog.dismiss(dialog_progress);

                                if (code != 0) {
                                    Alert alert = new Alert();
                                    alert.showAlert(AtvStarRoomInfo.this, err_message);
                                    return;
                                }

                                String message = err_message;
                                if (FormatUtil.isNullorEmpty(message))
                                    message = "신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다.";

                                Alert alert = new Alert();
                                alert._closeListener = new InterfaceSet.OnCloseListener() {
                                    @Override
                                    public void onClose(DialogInterface dialog, int which) {
                                    }
                                };
                                alert.showAlert(AtvStarRoomInfo.this, message);
                            }
                        });
                    }
                };
                _report_design.showReport(AtvStarRoomInfo.this);

            }
        });

        // Tapping a row gathers every comment in _jsonArrayComment that shares this row's g0, for
        // example 50, 57 and 61 for g0 50, and opens the thread screen with them.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONArray jsonArray = new JSONArray();
                for (int index = 0; index < _jsonArrayComment.length(); index++) {
                    JSONObject jo = JsonUtil.getJSONObject(_jsonArrayComment, index);
                    int int_cmt_cmt = JsonUtil.getInteger(jo, "g0");

                    if (groupNo == int_cmt_cmt)
                        jsonArray.put(jo);
                }

                Intent intent = new Intent();
                intent.putExtra("EXTRAS_JSON_STRING", jsonArray.toString());

                // Board and group numbers go out as strings here, while getBundle reads
                // EXTRAS_BOARD_NO as an int.
                intent.putExtra("EXTRAS_BOARD_NO", String.valueOf(_board_no));

                intent.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);

                intent.putExtra("EXTRAS_COMMENT_NO", String.valueOf(groupNo));

                intent.setClass(AtvStarRoomInfo.this, AtvStarRoomComment.class);
                // Opened for a result so that returning with RESULT_OK reloads this screen through
                // onActivityResult.
                startActivityForResult(intent, REQ_COMMENT);
            }
        });

        return v;
    }

    /**
     * Re-applies _json to the header through BoardViewUtil, then sets the title, download button,
     * ads and owner-only controls. It runs at start, after each load and after a download, so it
     * must cope with both the intent JSON and the server JSON.
     */
    public final void setDataBinding() {
        _boardViewUtil.setViewEvent(this, _json, _header, _list.getAdapter(), true, _artist_board_id);

        // A missing category falls back to 1; categories other than 1 and 99 leave the title
        // unchanged.
        _category = JsonUtil.getInteger(_json, "category", 1);
        if (_category == 1)
            _txtTopTitle.setText("별방 오픈 이야기");
        if (_category == 99)
            _txtTopTitle.setText("별방 비밀 이야기");
        // Only category 2 posts can be downloaded, and only while the full-screen ad flag is "Y".
        if (_category == 2 && SPUtil.getInstance().getAdFullScreen(this).equals("Y")) {
            _txtDownload.setVisibility(View.VISIBLE);
        } else
            _txtDownload.setVisibility(View.GONE);
        // 광고제거 라면 숨기기
        if (!SPUtil.getInstance().getIsHaveAdRemoveItem(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            _adView.loadAd(adRequest);
            _adView.setVisibility(View.VISIBLE);

            // With more than one row counted by getCountAll the native ad replaces the banner;
            // otherwise the banner stays.
            if (_list.getCountAll() > 1) {
                _adView.setVisibility(View.GONE);
                _itemNativeAd.setVisibility(View.VISIBLE);
            } else {
                _adView.setVisibility(View.VISIBLE);
                _itemNativeAd.setVisibility(View.GONE);
            }
        } else {
            _adView.setVisibility(View.GONE);
        }

        _baseReportRight.setVisibility(View.GONE);

        // 본인 글인 경우 신고 숨김처리
        if (_star_member_no.equals(SPUtil.getInstance().getUserNoEnc(this))) {
            _baseReport.setVisibility(View.GONE);
            _btnTopRight.setVisibility(View.VISIBLE);

        } else {
            _btnTopRight.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the current _json as a RESULT_OK extra so the caller can update its row; with no
     * JSON, or when building the result throws, it only finishes.
     */
    public final void finishInfo() {
        try {
            if (_json != null) {
                Intent intent = new Intent();
                intent.putExtra("EXTRAS_JSON_STRING", _json.toString());

                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishInfo();
    }

    /**
     * Loads the post and its comments. The reply's data.view_data becomes _json with data.is_ilike
     * copied into it, and the author number is refreshed. comment_data.list_data, or one
     * placeholder, is added to the list, and the header is re-bound. is_reply true scrolls to the
     * first comment afterwards.
     */
    public final void callApi_board_view(final boolean is_reply) {
        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
                .boardStar_view(
                        SPUtil.getInstance().getUserNoEnc(this),
                        _board_no, _artist_board_id, -1, 2000, "recent");
        final Dialog dialog_progress = ProgressDialog.show(AtvStarRoomInfo.this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoomInfo.this, call.toString()) {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog_progress);
            }

            @Override
            public void onResponse(int code, String err_message, JSONObject json) {
                ProgressDialog.dismiss(dialog_progress);
                JSONObject jo = JsonUtil.getJSONObject(json, "data");
                int is_ilike = JsonUtil.getInteger(jo, "is_ilike");
                // The whole JSON is replaced, so del_yn or download_cnt values written earlier are
                // taken from the server from now on.
                _json = JsonUtil.getJSONObject(jo, "view_data");

                JSONObject member_info = JsonUtil.getJSONObject(_json, "member_info");
                _star_member_no = JsonUtil.getString(member_info, "member_no");
                JsonUtil.puts(_json, "is_ilike", is_ilike);

                final JSONObject jo_comment = JsonUtil.getJSONObject(jo, "comment_data");
                {
                    _jsonArrayComment = JsonUtil.getJSONArray(jo_comment, "list_data");
                    // A missing or empty comment list becomes a single IS_NO_DATA item, which
                    // makeView draws as a prompt instead of a comment.
                    if (_jsonArrayComment == null || _jsonArrayComment.length() < 1) {
                        _jsonArrayComment = new JSONArray();
                        JSONObject json_item = new JSONObject();
                        JsonUtil.puts(json_item, "cont", "첫 번째 댓글을 남겨주세요~");
                        JsonUtil.puts(json_item, "IS_NO_DATA", "Y");
                        _jsonArrayComment.put(json_item);
                    }
                    _list.addItems(_jsonArrayComment);
                }


                // Runs after the rows are added because the ad choice in setDataBinding depends on
                // the list's row count.
                setDataBinding();

                if (is_reply) {
                    // Waits 500 ms after the rows are added before scrolling to position 1, the
                    // first comment below the header.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _list.smoothScrollToPosition(1);
                        }
                    }, 500);
                }

                // At least one row always exists after the placeholder step, so the divider is
                // shown whenever this response is handled.
                _baseBoardLine.setVisibility(_list.getCount() < 1 ? View.GONE : View.VISIBLE);
            }
        });
    }


    // 이미지를 갤러리 폴더에 저장
    public class ImageDownload extends AsyncTask<String, Void, Void> {
        /**
         * Set in doInBackground before the download and emptied when it fails, then read in
         * onPostExecute, which runs after it on the main thread.
         */
        public String _file_path = "";

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (_file_path.isEmpty()) {
                Alert.toast(AtvStarRoomInfo.this, "다운로드에 실패하였습니다.", 2);
                return;
            }

            File file = new File(_file_path);
            // The scan broadcast lets the gallery pick up the new file without waiting for its own
            // rescan.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            Alert.toast(AtvStarRoomInfo.this, "갤러리에 다운로드 되었습니다.", 2);
        }

        @Override
        public Void doInBackground(String... params) {
            java.io.File imageFolder = Environment.getExternalStoragePublicDirectory("/DCIM/Mytrot/");

            if (!imageFolder.exists()) {
                // mkdir creates only the last folder level, so the parent DCIM folder has to exist
                // already.
                imageFolder.mkdir();
            }

            String fileName = "MYTROT_" + FormatUtil.getCurrentDateHms();
            // The path is set before the copy so that both the catch block and onPostExecute can
            // use it.
            _file_path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Mytrot/" + fileName + ".jpg";

            String download_url = params[0];

            try {
                URL url = new URL(download_url);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                byte[] buffer = new byte[8192];
                File file = new File(_file_path);
                // The streams and the connection are closed however the copy ends.
                try (InputStream is = c.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    while (true) {
                        int current = is.read(buffer);
                        // read returns -1 at end of stream; a 0 also ends the copy.
                        if (current <= 0)
                            break;
                        fos.write(buffer, 0, current);
                    }
                } finally {
                    c.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partial file is removed, and the empty path tells onPostExecute it failed.
                new File(_file_path).delete();
                _file_path = "";
            }

            return null;
        }

    }

}
