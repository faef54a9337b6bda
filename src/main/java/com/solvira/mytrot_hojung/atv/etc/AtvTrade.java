/*
 * Lets the user trade their point balance for vote tickets (2 per point) or hearts (1 per 10
 * points), using two matching panels, each with a seek bar, a text field and a trade button. init
 * reads the balance from the user info cached in preferences and sets each seek bar's maximum; the
 * heart maximum is rounded down to a multiple of ten. In each panel the seek bar and the text
 * field update each other, so either one can be used to choose the amount. A trade button checks
 * for at least 10 points and asks for confirmation. Only close result 1 sends the request, and
 * AtvTradeVoteResponse or AtvTradeHeartResponse then handles the reply together with the progress
 * dialog shown here.
 */
package com.solvira.mytrot_hojung.atv.etc;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 투표권 거래하기
 * 1. 포인트를 투표권으로 거래 가능 함 ( 포인트 1당 투표권 2장 )
 * a. 포인트
 * b. 투표권
 * c. 구매할 포인트
 * d. 최대구매 포인트
 * i. Seekbar
 * e. 최대구매 표 장수 : 포인트당 2장
 * f. 확인
 * 2. 포인트를 하트로 거래 가능 함 ( 포인트 1당 하트 0.1개 )
 * a. 포인트
 * b. 하트
 * c. 구매할 포인트
 * d. 최대구매 포인트
 * i. Seekbar
 * e. 최대구매 하트 수
 * f. 확인
 */

public class AtvTrade extends AtvBase {
    /**
     * Its progress is the point amount the vote trade button sends, and its maximum is the whole
     * balance.
     */
    public SeekBar _seekBar                                         = null;                 // 시크바 (포인트로 투표권)
    public TextView _txtMyPoint                                     = null;                 // 내 포인트
    public TextView _txtTrade_P                                     = null;                 // 거래하려는 포인트
    public TextView _txtTrade_V                                     = null;                 // 거래하려는 투표권 장수
    /**
     * Shows the seek bar's progress as text; typed values above the seek bar maximum are reset to
     * that maximum.
     */
    public EditText _edtPoint                                       = null;                 // 교환할 포인트
    public Button _btnTrade                                         = null;                 // 교환 버튼

    /**
     * The heart panel's fields work like the vote fields above, but with a maximum in whole tens.
     */
    public TextView _txtTrade_P_Heart                               = null;                 // 거래하려는 포인트
    public TextView _txtTrade_V_Heart                               = null;                 // 거래하려는 하트 수
    /**
     * Its progress may stop on a value that is not a multiple of ten; the trade button rounds it
     * down before sending.
     */
    public SeekBar _seekBar_Heart                                   = null;                 // 시크바 (포인트로 하트)
    public TextView _txtMyPoint_Heart                               = null;                 // 내 포인트
    public EditText _edtPoint_Heart                                 = null;                 // 교환할 포인트
    public Button _btnTrade_Heart                                   = null;                 // 교환 버튼

    /**
     * 기본 뷰 설정
     */
    @Override
    public void setView() {
        // The layout must provide every id looked up in findView, because init and the listeners
        // dereference those fields without null checks.
        setView(R.layout.atv_trade);
    }

    /**
     * 전달 받은 데이터 사용
     * @return 전달 받은 데이터 사용 여부
     */
    @Override
    public boolean getBundle() {
        // Always reports true; no extras are read on this screen.
        return true;
    }

    /**
     * xml에서 사용하는 View 연결
     */
    @Override
    public void findView() {
        _seekBar = findViewById(R.id.seekBar);
        _txtMyPoint = findViewById(R.id.txtMyPoint);
        _txtTrade_P = findViewById(R.id.txtTrade_P);
        _txtTrade_V = findViewById(R.id.txtTrade_V);
        _btnTrade = findViewById(R.id.btnTrade);
        _edtPoint = findViewById(R.id.edtPoint);

        _txtTrade_P_Heart = findViewById(R.id.txtTrade_P_Heart);
        _txtTrade_V_Heart = findViewById(R.id.txtTrade_V_Heart);
        _seekBar_Heart = findViewById(R.id.seekBar_Heart);
        _txtMyPoint_Heart = findViewById(R.id.txtMyPoint_Heart);
        _edtPoint_Heart = findViewById(R.id.edtPoint_Heart);
        _btnTrade_Heart = findViewById(R.id.btnTrade_Heart);
    }

    /**
     * xml에서 사용하는 View 초기화
     */
    @Override
    public void init() {

        // Also hides the base screen's bottom area, which this screen does not use.
        _txtTopTitle.setText("포인트 → 투표권 or 하트 교환");
        _baseTopBottom.setVisibility(View.GONE);

        // The balance comes from the cached user info under this preference file and key; nothing
        // is fetched from the server here.
        JSONObject _jInfo = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
        int _point = JsonUtil.getInteger(_jInfo, "point");

        // 하트 교환은 10P 단위
        int _pointHeart = _point / 10;
        // Integer division followed by multiplication rounds down to whole tens, for example 1234
        // → 123 → 1230.
        _pointHeart = _pointHeart * 10;

        // The vote bar can use the full balance, so 1234 points allows up to 2468 tickets.
        _seekBar.setMax(_point);
        _txtMyPoint.setText(_point + " P");

        // The heart bar's maximum and label use the rounded value, so a balance of 1234 shows
        // "1230 P" here.
        _seekBar_Heart.setMax(_pointHeart);
        _txtMyPoint_Heart.setText(_pointHeart + " P");
    }

    /**
     * 각 View 연결
     */
    @Override
    public void configureListener() {
        // 포인트로 투표권 구매
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change rewrites both labels and the text field; setting the field
                // fires the TextWatcher below, which passes the same value back to the seek bar.
                _txtTrade_P.setText(progress + "P");
                // 2 tickets per point, so 150P shows "300장".
                _txtTrade_V.setText((progress * 2) + "장");
                _edtPoint.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // EditText 실시간 변경 되는 값을 감지
        _edtPoint.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field text instead of the changed range.
                String temp = _edtPoint.getText().toString();
                // An empty field, for example after the user clears it, leaves the seek bar where
                // it is.
                if (!FormatUtil.isNullorEmpty(temp)) {
                    final int value = Integer.parseInt(_edtPoint.getText().toString());
                    int _maxPoint = _seekBar.getMax();
                    // Over-limit input is clamped: with a maximum of 1234, typing 2000 shows a
                    // toast and sets both views to 1234, and that setText runs this watcher again
                    // with a value that is in range.
                    if (_maxPoint < value) {
                        Alert.toast(AtvTrade.this, _maxPoint + "P 까지만 입력할 수 있습니다.", 2);
                        _seekBar.setProgress(_maxPoint);
                        _edtPoint.setText(_maxPoint + "");
                    } else {
                        // Inside the limit, the value is applied to the seek bar, and the seek
                        // bar's listener writes it back to the field.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (_seekBar.getMax() >= value) {
                                    _seekBar.setProgress(value);
                                    // The seek bar's listener rewrites the field with setText,
                                    // which moves the cursor, so it is put back at the end to
                                    // allow continued typing.
                                    _edtPoint.setSelection(_edtPoint.getText().length());
                                }
                            }
                        });
                    }
                }
            }
        });

        _btnTrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is taken from the seek bar, not from the field; it is final so the
                // close listener can use it later.
                final int point = _seekBar.getProgress();
                final int votes = point * 2;
                // At least 10 points: 9P is rejected, and 10P buys 20 tickets.
                if (point < 10) {
                    new Alert().showAlert(AtvTrade.this, "10P 이상 부터 교환할 수 있습니다.");
                    return;
                }

                /* Alert Listener */
                Alert alert = new Alert();
                alert._closeListener = new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int result) {
                        // Only result 1 sends the request; any other close result does nothing.
                        if (result == 1) {
                            // The encoded user number identifies the account to the server.
                            String hashStr = SPUtil.getInstance().getUserNoEnc(AtvTrade.this);

                            Call<JsonObject> resultData = APIClient.getClient().create(APIInterface.class).point_buy_vote_ticket(hashStr, point);
                            // The dialog goes to the response handler, which dismisses it on both
                            // success and failure.
                            final Dialog _dialog = ProgressDialog.show(AtvTrade.this, null, false);

                            //수행
                            resultData.enqueue(new AtvTradeVoteResponse(AtvTrade.this, AtvTrade.this, resultData.toString(), _dialog));
                        }
                    }
                };
                /* Alert Listener */

                StringBuffer txt = new StringBuffer();
                // Builds the confirmation text with price-formatted numbers, for example "포인트
                // 1,000P를 투표권 2,000장으로 교환하시겠습니까?".
                txt.append("포인트 ").append(FormatUtil.toPriceFormat(point)).append("P를 투표권 ").append(FormatUtil.toPriceFormat(votes)).append("장으로 교환하시겠습니까?");
                alert.showAlert(AtvTrade.this, txt.toString(), false, new String[]{"확인", "취소"});
            }
        });

        // 포인트로 하트 구매
        _seekBar_Heart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 10 points per heart with integer division, so 155 points shows 15 hearts.
                int _heart = progress / 10;

                _txtTrade_P_Heart.setText(progress + "P");
                _txtTrade_V_Heart.setText(_heart + "개");
                // The same field round trip as the vote seek bar.
                _edtPoint_Heart.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        _edtPoint_Heart.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same clamping and syncing as the vote field, against the heart bar's rounded
            // maximum.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = _edtPoint_Heart.getText().toString();
                if (!FormatUtil.isNullorEmpty(temp)) {
                    final int value = Integer.parseInt(_edtPoint_Heart.getText().toString());
                    int _maxPoint = _seekBar_Heart.getMax();
                    if (_maxPoint < value) {
                        Alert.toast(AtvTrade.this, _maxPoint + "P 까지만 입력할 수 있습니다.", 2);
                        _seekBar_Heart.setProgress(_maxPoint);
                        _edtPoint_Heart.setText(_maxPoint + "");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (_seekBar_Heart.getMax() >= value) {
                                    _seekBar_Heart.setProgress(value);
                                    _edtPoint_Heart.setSelection(_edtPoint_Heart.getText().length());
                                }
                            }
                        });
                    }
                }
            }
        });

        _btnTrade_Heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw progress can be any value, for example 155.
                int point = _seekBar_Heart.getProgress();
                final int heart = point / 10;
                // The minimum is checked before rounding, so 10 to 19 points all become exactly 1
                // heart.
                if (point < 10) {
                    new Alert().showAlert(AtvTrade.this, "10P 이상 부터 교환할 수 있습니다.");
                    return;
                }

                // Rounds down to whole hearts: 155 → 15 hearts → 150 points.
                final int point_final = heart * 10;

                // Both views are set to the rounded amount before the dialog opens, so the user
                // sees the exact points that will be charged.
                _seekBar_Heart.setProgress(point_final);
                _edtPoint_Heart.setText(point_final + "");

                /* Alert Listener */
                Alert alert = new Alert();
                alert._closeListener = new InterfaceSet.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int result) {
                        if (result == 1) {
                            String hashStr = SPUtil.getInstance().getUserNoEnc(AtvTrade.this);

                            // Sends the rounded point_final, not the raw seek bar progress.
                            Call<JsonObject> resultData = APIClient.getClient().create(APIInterface.class).point_buy_heart(hashStr, point_final);
                            final Dialog _dialog = ProgressDialog.show(AtvTrade.this, null, false);

                            //수행
                            resultData.enqueue(new AtvTradeHeartResponse(AtvTrade.this, AtvTrade.this, resultData.toString(), _dialog));
                        }
                    }
                };
                /* Alert Listener */

                StringBuffer txt = new StringBuffer();
                // The confirmation text also uses the rounded amount, for example 150P for 15
                // hearts.
                txt.append("포인트 ").append(FormatUtil.toPriceFormat(point_final)).append("P를 하트 ").append(FormatUtil.toPriceFormat(heart)).append("개로 교환하시겠습니까?");
                alert.showAlert(AtvTrade.this, txt.toString(), false, new String[]{"확인", "취소"});
            }
        });
    }

    /**
     * 뷰 종료 시
     */
    @Override
    public void onDestroy() {
        // Adds nothing beyond the base class teardown.
        super.onDestroy();
    }
}
