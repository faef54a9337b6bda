/*
 * Shows one artist's star room hub. It works out which artist to show from the launching intent or
 * from the saved user info, binds the layout's views, labels six monthly Top3 panels and seven
 * summary tiles, and wires each of them to a detail screen. Every onResume requests the hub data
 * for that artist and hands the reply to AtvStarRoomMainResponseHandler. That handler writes
 * straight into the public fields here, so those fields are state shared by the two classes. The
 * views must be bound by findView before a reply arrives, and _artist_no must be resolved before
 * onResume sends it.
 */
package com.solvira.mytrot_hojung.atv.star_room;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.artist.AtvArtist;
import com.solvira.mytrot_hojung.atv.star.AtvStar;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.util.SPUtilBase;
import com.solvira.mytrot_hojung.view.SquareImageView;
import com.solvira.mytrot_hojung.widget.ItemStarRoomTop;
import com.solvira.mytrot_hojung.widget.ItemStarroomSummary;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AtvStarRoomMain extends AtvBase {

    /**
     * Stays -1 until getBundle resolves an artist; getBundle treats any value below 1 as missing.
     */
    public int _artist_no = -1;
    public String _artist_name ="";
    public String _artist_board_id = "";
    /**
     * The number of likes and comments a photo needs to become a main-photo candidate. Both start
     * at 5 only until a server reply overwrites them. The tip alert reads them when it is clicked,
     * so it shows the server values once a reply has arrived.
     */
    public int _like_cnt = 5;
    public int _comment_cnt = 5;

    /**
     * The current user's nickname from the saved user info; it is passed to every Top3 panel along
     * with that panel's list.
     */
    public String _myNick = "";

    /**
     * The candidate photo list from the latest reply, kept so the more link can forward it as a
     * JSON string; it is null until the first reply arrives.
     */
    public JSONArray _artist_pic_list = null;

    /**
     * The main photo view, filled from the picture the reply marks as main.
     */
    public SquareImageView _img01 = null;
    public TextView _txtTip = null;
    public LinearLayout _baseImgList = null;
    public LinearLayout _baseStarRoomBody = null;
    public TextView _txtMore = null;

    public ItemStarRoomTop _item_rank_01 = null; // 이번달 별방 Top3
    public ItemStarRoomTop _item_rank_02 = null; // 이번달 영상재생 Top3
    public ItemStarRoomTop _item_rank_03 = null; // 이번달 투표 Top3
    public ItemStarRoomTop _item_rank_04 = null; // 이번달 기부 Top3
    public ItemStarRoomTop _item_rank_05 = null; // 이번달 응원글 Top3
    public ItemStarRoomTop _item_rank_06 = null; // 이번달 갤러리 Top3

    public ItemStarroomSummary _btn01 = null; // 월별 투표 순위
    public ItemStarroomSummary _btn01_2 = null; // 주별 투표 순위
    public ItemStarroomSummary _btn02 = null; // 누적 기부 포인트
    public ItemStarroomSummary _btn03 = null; // 응원글
    public ItemStarroomSummary _btn04 = null; // 갤러리
    public ItemStarroomSummary _btn05 = null; // 별방
    public ItemStarroomSummary _btn06 = null; // 영상

    @Override
    public void setView() {
        setView(R.layout.atv_star_room_main);
    }

    @Override
    public void findView() {
        // Each cast assumes the layout declares that id with that widget type; a mismatch fails
        // here with a ClassCastException.
        _img01       = (SquareImageView)findViewById(R.id.img01      );
        _txtTip      = (TextView)findViewById(R.id.txtTip     );
        _baseImgList = (LinearLayout)findViewById(R.id.baseImgList);
        _baseStarRoomBody = (LinearLayout)findViewById(R.id.baseStarRoomBody);
        _txtMore     = (TextView)findViewById(R.id.txtMore    );

        // 아이템 바인딩
        _item_rank_01 = (ItemStarRoomTop)findViewById(R.id.item_rank_01);
        _item_rank_02 = (ItemStarRoomTop)findViewById(R.id.item_rank_02);
        _item_rank_03 = (ItemStarRoomTop)findViewById(R.id.item_rank_03);
        _item_rank_04 = (ItemStarRoomTop)findViewById(R.id.item_rank_04);
        _item_rank_05 = (ItemStarRoomTop)findViewById(R.id.item_rank_05);
        _item_rank_06 = (ItemStarRoomTop)findViewById(R.id.item_rank_06);
        _btn01   = (ItemStarroomSummary)findViewById(R.id.btn01);
        _btn01_2 = (ItemStarroomSummary)findViewById(R.id.btn01_2);
        _btn02   = (ItemStarroomSummary)findViewById(R.id.btn02);
        _btn03   = (ItemStarroomSummary)findViewById(R.id.btn03);
        _btn04   = (ItemStarroomSummary)findViewById(R.id.btn04);
        _btn05   = (ItemStarroomSummary)findViewById(R.id.btn05);
        _btn06   = (ItemStarroomSummary)findViewById(R.id.btn06);
    }

    @Override
    public void init() {
        // Relies on _artist_name having been filled by getBundle. String concatenation turns a
        // null name into the word null.
        _txtTopTitle.setText(_artist_name+" 별방");
        _btnTopBack.setVisibility(View.VISIBLE);
        _btnTopRight.setVisibility(View.GONE);
        _baseTopBottom.setVisibility(View.GONE);

        // The titles are set in code rather than in the layout: monthly Top3 for cheer posts,
        // gallery, star room, video plays, votes and donations.
        _item_rank_05.setTitle("이번달 응원글 Top3");
        _item_rank_06.setTitle("이번달 갤러리 Top3");
        _item_rank_01.setTitle("이번달 별방 Top3");
        _item_rank_02.setTitle("이번달 영상재생 Top3");
        _item_rank_03.setTitle("이번달 투표 Top3");
        _item_rank_04.setTitle("이번달 기부 Top3");

        _btn01.setTitle("월별 투표 순위");
        _btn01_2.setTitle("주별 투표 순위");
        _btn02.setTitle("누적 기부 포인트");
        _btn03.setTitle("응원글");
        _btn04.setTitle("갤러리");
        _btn05.setTitle("별방");
        _btn06.setTitle("영상");

        // The nickname is read once here and then reused for the Top3 panels on every reply.
        JSONObject jsonUser = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
        _myNick = JsonUtil.getString(jsonUser, "nick");
    }

    @Override
    public boolean getBundle() {
        // A missing int extra yields -1, which the check below treats as absent.
        _artist_no = getIntent().getIntExtra("EXTRAS_ARTIST_NO", -1);
        _artist_name = getIntent().getStringExtra("EXTRAS_ARTIST_NAME");
        _artist_board_id = getIntent().getStringExtra("EXTRAS_ARTIST_BOARD_ID");

        // If any of the three extras is missing or invalid, each field is overwritten on its own
        // by the saved user info wherever that saved value is valid. Example: the extras give
        // number 7 and a name but no board id, and the saved info has artist_no 3 and board id b.
        // The result is number 3, the extra's name unless a saved name exists, and board id b. A
        // valid extra number is still replaced by a positive saved one.
        if(_artist_no < 1 || FormatUtil.isNullorEmpty(_artist_name) || FormatUtil.isNullorEmpty(_artist_board_id)) {
            SPUtilBase spu = SPUtil.getInstance();
            JSONObject jsonUserInfo = spu.readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
            int artist_no = JsonUtil.getInteger(jsonUserInfo, "artist_no");
            String artist_name = JsonUtil.getString(jsonUserInfo, "artist_name");
            String artist_board_id = JsonUtil.getString(jsonUserInfo, "artist_board_id");
            if(artist_no > 0) { _artist_no = artist_no; }
            if(!FormatUtil.isNullorEmpty(artist_name)) { _artist_name = artist_name; }
            if(!FormatUtil.isNullorEmpty(artist_board_id)) { _artist_board_id = artist_board_id; }
        }

        // Only the artist number decides success; an empty name or board id still returns true.
        if(_artist_no <= 0) { return false; }
        return true;
    }

    @Override
    public void configureListener() {
        _txtTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alert text explains the main-photo rules. Photos that reach _like_cnt likes
                // and _comment_cnt comments become candidates, and each user may like once. Every
                // hour one photo is picked at random from the Top10, and on the first of each
                // month all candidates outside the Top10 are removed.
                Alert alert = new Alert();
                alert.showAlert(AtvStarRoomMain.this, "1. 갤러리와 별방에 이미지를 등록해주세요. \n좋아요 "+ _like_cnt + "개, 댓글 "+_comment_cnt+"개가 등록되면 메인 사진 후보에 등록됩니다.\n추후에 별방 이야기의 이미지도 추가될 예정입니다.\n\n2. 후보 사진 중에 맘에 드는 사진을 좋아요 눌러주세요. 1인 1회만 좋아요 가능합니다.\n\n3. 매시각마다 좋아요를 가장 많이 받은 Top10 중에 한장이 랜덤으로 메인 사진으로 등록됩니다.\n\n4. 후보 사진은 무제한으로 등록 가능하지만, 중복사진이나 양호하지 않은 사진은 관리자가 삭제할 수 있습니다.\n\n5. 매달 1일에는 후보 사진 Top10 를 제외한 나머지 후보 사진은 자동으로 삭제 됩니다. ");
            }
        });

        _txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the candidate photo screen with the list as a JSON string, or with an
                // empty string before any reply has arrived.
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NAME", _artist_name);
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                i.putExtra("EXTRAS_ARTIST_NAME", _artist_name);
                i.putExtra("EXTRAS_JSON_STRING", (_artist_pic_list == null)
                                                                ? "" : _artist_pic_list.toString());
                i.setClass(AtvStarRoomMain.this, AtvStarRoomPic.class);
                startActivity(i);
            }
        });

        // Opens the public star room. EXTRAS_TYPE 1 is the only extra that differs from the secret
        // entry below, which sends 99.
        findViewById(R.id.baseStarRoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                i.putExtra("EXTRAS_ARTIST_NAME", _artist_name);
                i.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                i.putExtra("EXTRAS_TYPE", 1);
                i.setClass(AtvStarRoomMain.this, AtvStarRoom.class);
                startActivity(i);
            }
        });

        findViewById(R.id.baseStarRoomSecret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 권한체크 (레벨, 별방 가입 경과 시간)

                SPUtilBase spu = SPUtil.getInstance();
                // The gate uses the saved user info as it stands at click time.
                JSONObject jsonUser = spu.readJSONObject(AtvStarRoomMain.this, "spu.pn.user", "SPU_K_USER_INFO");

                // Entry needs level 2 or higher and at least 48 hours since joining the star room;
                // missing keys count as 0. Example: level 2 with 47 hours is refused, and the
                // alert reports Lv.2 and 47 hours.
                int lv = JsonUtil.getInteger(jsonUser, "lv", 0);
                int hours = JsonUtil.getInteger(jsonUser, "artist_reg_hours", 0);

                boolean granted = false;
                if(lv >= 2 && hours >= 48) {
                    granted = true;
                }

                if(granted) {
                    Intent i = new Intent();
                    i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                    i.putExtra("EXTRAS_ARTIST_NAME", _artist_name);
                    i.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                    i.putExtra("EXTRAS_TYPE", 99);
                    i.setClass(AtvStarRoomMain.this, AtvStarRoom.class);
                    startActivity(i);
                } else {
                    String msg = "별방 비밀 이야기는\n레벨2, 별방 가입 2일(48시간) 경과 후 부터 입장이 가능합니다.\n\n현재 레벨 : Lv."+lv;
                    msg += "\n별방 가입 : "+hours+"시간 경과";
                    Alert alert = new Alert();
                    alert.showAlert(AtvStarRoomMain.this, msg);
                }
            }
        });

        // Each Top3 panel opens AtvStarRoomRank with its own TYPE_ constant plus the artist number
        // and board id.
        _item_rank_05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                i.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                i.putExtra("EXTRAS_TYPE", AtvStarRoomRank.TYPE_CHEERUP);
                i.setClass(AtvStarRoomMain.this, AtvStarRoomRank.class);
                startActivity(i);
            }
        });

        _item_rank_06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                i.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                i.putExtra("EXTRAS_TYPE", AtvStarRoomRank.TYPE_GALLERY);
                i.setClass(AtvStarRoomMain.this, AtvStarRoomRank.class);
                startActivity(i);
            }
        });

        _item_rank_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                i.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                i.putExtra("EXTRAS_TYPE", AtvStarRoomRank.TYPE_STARROOM);
                i.setClass(AtvStarRoomMain.this, AtvStarRoomRank.class);
                startActivity(i);
            }
        });

        _item_rank_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                i.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                i.putExtra("EXTRAS_TYPE", AtvStarRoomRank.TYPE_VOD);
                i.setClass(AtvStarRoomMain.this, AtvStarRoomRank.class);
                startActivity(i);
            }
        });

        _item_rank_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                i.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                i.putExtra("EXTRAS_TYPE", AtvStarRoomRank.TYPE_VOTE);
                i.setClass(AtvStarRoomMain.this, AtvStarRoomRank.class);
                startActivity(i);
            }
        });

        _item_rank_04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                i.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                i.putExtra("EXTRAS_TYPE", AtvStarRoomRank.TYPE_DONATE);
                i.setClass(AtvStarRoomMain.this, AtvStarRoomRank.class);
                startActivity(i);
            }
        });

        // The monthly and weekly vote ranks share AtvStarRoomVoteMonthRank; only the EXTRAS_TYPE
        // string, month or week, differs.
        _btn01.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);

                i.putExtra("EXTRAS_TYPE", "month");
                i.setClass(AtvStarRoomMain.this, AtvStarRoomVoteMonthRank.class);
                startActivity(i);
            }
        });

        _btn01_2.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);

                i.putExtra("EXTRAS_TYPE", "week");
                i.setClass(AtvStarRoomMain.this, AtvStarRoomVoteMonthRank.class);
                startActivity(i);
            }
        });

        // Opens AtvVote on tab index 1. finishAffinity then closes this activity and those below
        // it in the same task, so pressing back does not return here.
        _btn02.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent();
                i.setClass(AtvStarRoomMain.this, AtvVote.class);
                i.putExtra("EXTRAS_FRG_INDEX", 1);
                startActivity(i);
                finishAffinity();
            }
        });

        // Same as the donation tile but opens tab index 2.
        _btn03.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent();
                i.setClass(AtvStarRoomMain.this, AtvVote.class);
                i.putExtra("EXTRAS_FRG_INDEX", 2);
                startActivity(i);
                finishAffinity();
            }
        });

        // Opens AtvStar for this artist and clears the task stack, like the AtvVote tiles.
        _btn04.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                i.putExtra("EXTRAS_ARTIST_NAME", _artist_name);
                i.setClass(AtvStarRoomMain.this, AtvStar.class);
                startActivity(i);
                finishAffinity();
            }
        });

        // Same destination and extras as tapping the star room area.
        _btn05.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent();
                i.putExtra("EXTRAS_ARTIST_NO", _artist_no);
                i.putExtra("EXTRAS_ARTIST_NAME", _artist_name);
                i.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
                i.putExtra("EXTRAS_TYPE", 1);
                i.setClass(AtvStarRoomMain.this, AtvStarRoom.class);
                startActivity(i);
            }
        });

        // Opens AtvArtist with no extras and clears the task stack.
        _btn06.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent();
                i.setClass(AtvStarRoomMain.this, AtvArtist.class);
                startActivity(i);
                finishAffinity();
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, not only the first, so the data is fetched and drawn
        // again each time.
        super.onResume();
        SPUtilBase spu = SPUtil.getInstance();

        APIInterface service = APIClient.getClient().create(APIInterface.class);

        Call<JsonObject> call = service.boardStar_get_starroom_main_data(
                spu.getUserNoEnc(this)
                , _artist_no
        );
        // The dialog is handed to the handler, which dismisses it on both success and failure.
        Dialog dialog = ProgressDialog.show(this, null);
        // The activity is passed twice: once typed, for field access, and once as the Context.
        // call.toString() is passed as the call info.
        call.enqueue(new AtvStarRoomMainResponseHandler(this, AtvStarRoomMain.this, call.toString(), dialog));
    }
}
