/*
 * Lists an artist's profile pictures three to a row and lets the user upload a new one from the
 * gallery. findView builds the grid with a header holding the sort tabs, getBundle reads the
 * artist and an optional preloaded list, and init configures the grid and photo manager before
 * fetching the "recent" list. Sort taps re-enter callApi_artist_artist_pic_list, which clears and
 * refills the grid. An upload goes from the write button to SelectPhotoManager, through
 * onActivityResult's type check, to onSelectImageDone, which posts the file and reloads the
 * "recent" list after success.
 */
package com.solvira.mytrot_hojung.atv.star_room;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.CommonUtil;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.util.SelectPhotoManager;
import com.solvira.mytrot_hojung.view.GMultiListView;
import com.solvira.mytrot_hojung.widget.ItemPicArtist;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AtvStarRoomPic extends AtvBase implements GMultiListView.IMakeView, SelectPhotoManager.PhotoSelectCallback {
    public  GMultiListView  _multiList = null;

    public  View            _header         = null;
    public  TextView        _txtFilter      = null;
    public  TextView        _txtSeqRecent   = null;
    public  TextView        _txtSeqComment  = null;
    public  TextView        _txtSeqLike     = null;
    public  Button          _btnWrite     = null;
    public  View            _baseNoData     = null;

    public String   _artist_name        = "";
    public int      _artist_no          = -1;
    public JSONArray _artist_pic_list   = null;

    /**
     * Highlights one sort tab, then fetches. "recent" highlights the recent tab and any other
     * value highlights the like tab. The request starts as the recent endpoint and is swapped only
     * when seq is exactly "like".
     */
    public final void callApi_artist_artist_pic_list(String seq){

        if("recent".equals(seq)){
            _txtSeqRecent.setBackground(getDrawable(R.drawable.bg_typebox_ent));
            _txtSeqLike.setBackground(null);
        }else{
            _txtSeqRecent.setBackground(null);
            _txtSeqLike.setBackground(getDrawable(R.drawable.bg_typebox_ent));
        }

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);

        Call<JsonObject> call = apiInterface.artist_artist_pic_list_recent(SPUtil.getInstance().getUserNoEnc(this), _artist_no);

        if(seq.equals("like")) {
            call = apiInterface.artist_artist_pic_list_like(SPUtil.getInstance().getUserNoEnc(this), _artist_no);
        }

        // The grid is emptied before the request goes out, so on failure it stays empty and only
        // the progress dialog is dismissed.
        _multiList.removeAll();

        final Dialog dialog = ProgressDialog.show(this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog);
            }

            @Override
            public void onResponse(int resultCode, String resultMsg, JSONObject jobj) {
                ProgressDialog.dismiss(dialog);

                JSONObject data = JsonUtil.getJSONObject(jobj, "data");
                // The shared _artist_pic_list is replaced by the server's data.list and appended
                // to the now-empty grid. The result code is not consulted here.
                _artist_pic_list = JsonUtil.getJSONArray(data, "list");

                _multiList.addItems(_artist_pic_list);
            }
        });

    }

    @Override
    public void configureListener() {

        // Clicks rely on m_photoManger, which init creates.
        _btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_photoManger.doPickFromGallery();
            }
        });

        _txtSeqRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callApi_artist_artist_pic_list("recent");
            }
        });
        _txtSeqLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callApi_artist_artist_pic_list("like");
            }
        });
    }

    @Override
    public void findView() {
        _multiList = findViewById(R.id.multiList);
        _baseNoData = findViewById(R.id.baseNoData);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        _header = inflater.inflate(R.layout.header_gallery, null);

        _multiList.addHeaderView(_header);

        _txtFilter          = _header.findViewById(R.id.txtFilter);
        _txtSeqRecent       = _header.findViewById(R.id.txtSeqRecent);
        _txtSeqComment      = _header.findViewById(R.id.txtSeqComment);
        _txtSeqLike         = _header.findViewById(R.id.txtSeqLike);
        _btnWrite           = findViewById(R.id.btnWrite);
    }

    @Override
    public boolean getBundle() {
        _artist_name        = getIntent().getStringExtra("EXTRAS_ARTIST_NAME");
        _artist_no          = getIntent().getIntExtra("EXTRAS_ARTIST_NO", -1);

        String json_string = getIntent().getStringExtra("EXTRAS_JSON_STRING");
        if(!FormatUtil.isNullorEmpty(json_string)){
            _artist_pic_list = JsonUtil.createArray(json_string);
        }

        return true;
    }

    @Override
    public void init() {
        _txtFilter.setVisibility(View.GONE);
        _txtSeqComment.setVisibility(View.GONE);
        _txtSeqLike.setText("인기순");
        _txtTopTitle.setText(_artist_name + " 프로필 사진");
        _baseTopBottom.setVisibility(View.GONE);

        // Three items per row, which is why makeView reads at most three entries from each row.
        _multiList.setRowItemCounts(3);
        _multiList.mResourceID = R.layout.row_artist_pic;
        _multiList.mMv = this;
        _multiList.setNoData(_baseNoData);
        if(_artist_pic_list != null){
            _multiList.addItems(_artist_pic_list);
        }

        if (m_photoManger == null) {
            m_photoManger = new SelectPhotoManager(this);
            m_photoManger.mCallback = this;
        }

        callApi_artist_artist_pic_list("recent");
    }

    @Override
    public void setView() {
        setView(R.layout.atv_starroom_pic);
    }

    @Override
    public View makeView(GMultiListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
        ArrayList<JSONObject> rowData = adapter.getItem(position);

        rowData.size();

        JSONObject item01 = null;
        JSONObject item02 = null;
        JSONObject item03 = null;

        if(rowData.size() > 0){
            item01 = rowData.get(0);
        }

        if(rowData.size() > 1){
            item02 = rowData.get(1);
        }

        if(rowData.size() > 2){
            item03 = rowData.get(2);
        }

        ItemPicArtist img01 = convertView.findViewById(R.id.img01);
        ItemPicArtist img02 = convertView.findViewById(R.id.img02);
        ItemPicArtist img03 = convertView.findViewById(R.id.img03);

        img01.setData(item01);
        img02.setData(item02);
        img03.setData(item03);

        // Cells are reset to VISIBLE first because convertView is recycled, and a cell hidden for
        // a short row would otherwise stay hidden on a full one.
        img01.setVisibility(View.VISIBLE);
        img02.setVisibility(View.VISIBLE);
        img03.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps an empty cell's space, so a short last row does not
        // stretch its pictures.
        if(item01 == null){
            img01.setVisibility(View.INVISIBLE);
        }

        if(item02 == null){
            img02.setVisibility(View.INVISIBLE);
        }

        if(item03 == null){
            img03.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2: gallery pick, 69: crop
        if (resultCode ==  Activity.RESULT_OK && requestCode == SelectPhotoManager.REQ_PICK_FROM_GALLERY) {
            if (data.getData() == null) {
                Alert   alert = new Alert();
                alert.showAlert(AtvStarRoomPic.this, "사진을 가져오는 동안 오류가 발생하였습니다. " +
                        "앱을 재시작 후에 다시 시도해주세요.");
            } else {
                String realPath = CommonUtil.getRealPathFromURI(AtvStarRoomPic.this, data.getData());

                String mimeType = CommonUtil.getMimeType(realPath);
                if (   FormatUtil.isNullorEmpty(mimeType) == false
                        && mimeType.toLowerCase().endsWith("jpeg") == false
                        && mimeType.toLowerCase().endsWith("jpg") == false
                        && mimeType.toLowerCase().endsWith("png") == false) {
                    Alert   alert = new Alert();
                    alert.showAlert(AtvStarRoomPic.this, "사진은 jpg, png 형태의 파일만 등록하실 수 있습니다.");
                    return;
                }
            }
        }

        // Only these two request codes are forwarded. The manager owns the rest of the pick and
        // crop flow.
        if (requestCode == 69 || requestCode == SelectPhotoManager.REQ_PICK_FROM_GALLERY) {
            m_photoManger.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared by the write button, onActivityResult and onDestroy. It is created once in init with
     * this activity as its callback.
     */
    public SelectPhotoManager   m_photoManger = null;

    @Override
    public void onDestroy() {

        // Lets the manager delete its temporary image before the activity is torn down.
        if (m_photoManger != null) {
            m_photoManger.removeTempFile();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds the last picture that passed the size check, which is the file that gets uploaded.
     */
    public File _file = null;

    @Override
    public void onSelectImageDone(Bitmap pBitmap, File pResultFile) {
        // 사용자 선택이 완료되었음
        if (pBitmap != null && pResultFile != null) {

            BitmapFactory.Options bitmapOpts = CommonUtil.getBitmapFactoryFromUri(this,  Uri.fromFile(pResultFile));
            int outImgWidth = bitmapOpts.outWidth;
            int outImgHeight = bitmapOpts.outHeight;

            if (outImgWidth <= 320 || outImgHeight <= 320) {
                Alert alert = new Alert();
                alert.showAlert(AtvStarRoomPic.this, getString(R.string.please_photo_width_01));
                return;
            }
            _file = pResultFile;

            RequestBody ssidRq = RequestBody.create(MediaType.parse("text/plain"), "artist.artist_pic_ins");
            RequestBody tokeRq = RequestBody.create(MediaType.parse("text/plain"), SPUtil.getInstance().getUserNoEnc(this));
            RequestBody artistNoRq = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(_artist_no));

            MultipartBody.Part  pic1 = null;

            if (_file != null) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), _file);
                pic1 = MultipartBody.Part.createFormData("pic1", _file.getName(), requestFile);
            }

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<JsonObject> call = apiInterface.artist_artist_pic_ins(ssidRq, tokeRq, artistNoRq, pic1);

            final Dialog dlg = ProgressDialog.show(this, null,false);
            call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    ProgressDialog.dismiss(dlg);
                }

                @Override
                public void onResponse(int resultCode, String resultMsg, JSONObject jobj) {
                    ProgressDialog.dismiss(dlg);
                    // A non-zero result code means the upload was refused, and the server's
                    // message is shown as is.
                    if (resultCode != 0) {
                        Alert alert = new Alert();
                        alert.showAlert(AtvStarRoomPic.this, resultMsg);
                        return;
                    } else {
                        String desc = resultMsg;
                        // An empty success message falls back to a default confirmation.
                        if (FormatUtil.isNullorEmpty(desc)) {
                            desc = "등록 되었습니다.";
                        }

                        Alert alert = new Alert();
                        // The reload waits until the confirmation is closed. Because it clears the
                        // grid, it runs after the user acknowledges, and it switches the sort back
                        // to "recent".
                        alert._closeListener = new InterfaceSet.OnCloseListener() {
                            @Override
                            public void onClose(DialogInterface dialog, int which) {
                                // 이미지 갱신
                                callApi_artist_artist_pic_list("recent");
                            }
                        };
                        alert.showAlert(AtvStarRoomPic.this, desc);
                    }
                }
            });
        }
    }

    @Override
    public void onFailedSelectImage(int failType, String failReason) {

    }

    @Override
    public void onPermissionUpdated(int requestCode, boolean permitted) {

    }
}
