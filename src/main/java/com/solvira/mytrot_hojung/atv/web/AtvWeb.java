/*
 * Shows a web page inside the app, chosen by the EXTRAS_TYPE extra: a terms page, a blog, a
 * slide-puzzle game, a humor article, or one of four news-article types that earn the reader a
 * reward. getBundle stores the extras, and init then configures the WebView and loads the page for
 * that type; the C and D news types first ask the server for the article number and URL. For the
 * news types, the scroll listener sends one ad-point request once three flags agree: the page has
 * finished loading, 2.4 s have passed since init, and no request has gone out yet. The puzzle page
 * calls finish_puzzle through the "mytrot" JavaScript bridge to save its record, and closing the
 * result alert opens the rank screen.
 */
package com.solvira.mytrot_hojung.atv.web;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.etc.AtvPuzzleRank;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.CommonUtil;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.widget.ItemNativeAd;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

public class AtvWeb extends AtvBase {
    public WebView _webView = null;
    public String _type = "";
    public String _url = "";
    public ItemNativeAd _itemNativeAd = null;
    /**
     * Set only by onPageFinished and never reset, so it stays true while later pages in the
     * history load.
     */
    public boolean _isPageFinish = false;
    /**
     * Latches to true when the scroll threshold is crossed, so each activity instance tries the
     * reward at most once.
     */
    public boolean _isPageScroll = false;
    /**
     * Becomes true 2400 ms after init (3*800) and is never cleared.
     */
    public boolean _isAfterSeconds = false;
    /**
     * Article number sent with the reward request. getBundle overwrites it, and for types C and D
     * the server response overwrites it again.
     */
    public int _newspic_no = -1;
    /**
     * Static, so it is shared by every instance in the process. It holds article numbers whose
     * reward request was sent, so reopening the same article sends nothing. Entries are removed
     * only in the request's onFailure.
     */
    public static List<Integer> _newspic_no_list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean getBundle() {
        Intent i = getIntent();
        _type = i.getStringExtra("EXTRAS_TYPE");
        _url = i.getStringExtra("EXTRAS_URL");
        // When EXTRAS_NO is absent this stores 0, replacing the initial -1.
        _newspic_no = getIntent().getIntExtra("EXTRAS_NO", 0);
        return true;
    }

    @Override
    public void setView() {
        setView(R.layout.atv_web);
    }

    @Override
    public void findView() {
        _webView = findViewById(R.id.webView);
        _itemNativeAd = findViewById(R.id.itemNativeAd);
    }

    @Override
    public void init() {
        _btnTopBack.setVisibility(View.VISIBLE);
        _baseTopBottom.setVisibility(View.GONE);

        _webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                _isPageFinish = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Defers to the default WebViewClient handling, which cancels the load on an SSL
                // error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Failures of mailto: links are ignored. For the custom app scheme, an ACTION_VIEW
                // intent is built from _url, the page given to this activity, and the system picks
                // the app.
                if (failingUrl .startsWith("mailto:")) {

                } else if (failingUrl.startsWith("coupang://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                    startActivity(intent);
                }
            }
        });

        WebSettings set = _webView.getSettings();

        set.setUseWideViewPort(true);
        set.setSupportZoom( false ); //화면 줌 막기
        set.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        set.setLoadWithOverviewMode(true);
        set.setDomStorageEnabled(true); //localStorage Enable
        set.setBuiltInZoomControls(true);
        set.setRenderPriority(WebSettings.RenderPriority.HIGH);


        final WebSettings webSettings = _webView.getSettings();


        _webView.setMotionEventSplittingEnabled(true);
        // File URLs may load, but pages loaded from them cannot read other files or reach other
        // origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        _webView.setScrollbarFadingEnabled(true);
        _webView.setHorizontalScrollBarEnabled(false);
        _webView.setVerticalScrollBarEnabled(true);
        // Fixing text zoom at 100 keeps page text independent of the system font-size setting.
        _webView.getSettings().setTextZoom(100); // default is 100
        // Lets http resources load inside https pages.
        _webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        _webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Read on every scroll event, so the threshold follows content that grows as the
                // page loads.
                int _webView_height = _webView.getContentHeight();
                String.format("onScrollChange i : %d, i : %d, i : %d, i : %d, _webView.getContentHeight() : %d", scrollX, scrollY, oldScrollX, oldScrollY, _webView_height);

                // Only the four news types take part in the reward. Every other type ignores
                // scrolling.
                if(_isPageFinish && ("READ_NEWSPIC_A".equals(_type) || "READ_NEWSPIC_B".equals(_type) || "READ_NEWSPIC_C".equals(_type) || "READ_NEWSPIC_D".equals(_type)))
                {
                    if(_isPageFinish && _isAfterSeconds)
                    {
                        if(_isPageScroll == false)
                        {
                            // rewarded once the reader scrolls past the content height
                            if(_webView_height < scrollY)
                            {
                                _isPageScroll = true;

                                // Reward description defaults to newspic_a; for example,
                                // READ_NEWSPIC_C replaces it with newspic_c's name.
                                String descrp = Constants.enum_ad.newspic_a.name();
                                if("READ_NEWSPIC_B".equals(_type)) descrp = Constants.enum_ad.newspic_b.name();
                                if("READ_NEWSPIC_C".equals(_type)) descrp = Constants.enum_ad.newspic_c.name();
                                if("READ_NEWSPIC_D".equals(_type)) descrp = Constants.enum_ad.newspic_d.name();

                                // Local copy captured by the callback, so onFailure removes
                                // exactly the number that was sent.
                                int newspic_no = _newspic_no;
                                final AtvBase atv = AtvWeb.this;

                                // When checkDoubleTab returns true nothing is sent. Because
                                // _isPageScroll is already true, this instance never retries.
                                if(!CommonUtil.checkDoubleTab())
                                {
                                    if(_newspic_no_list == null) _newspic_no_list = new ArrayList<Integer>();

                                    if(_newspic_no_list.contains(newspic_no))
                                    {
                                        //중복이면 재시도 하지 않음.
                                    }
                                    else
                                    {
                                        // Added before the request is sent, so scrolling in
                                        // another instance while the call is still running finds
                                        // the number and sends nothing.
                                        _newspic_no_list.add(newspic_no);

                                        int short_free = 0;
                                        Call<JsonObject> c;
                                        // Sends the encrypted user number, the description, "Y" or
                                        // "N" for the booster item, the device ID, short_free (0),
                                        // and the article number.
                                        c = APIClient.getClient().create(APIInterface.class).vote_put_ticket_ad_point(SPUtil.getInstance().getUserNoEnc(atv)
                                                , descrp, (SPUtil.getInstance().getIsHaveBoosterItem(atv) ? "Y" : "N")
                                                , SPUtil.getInstance().getAndroidID(atv)
                                                , short_free
                                                , newspic_no
                                        );

                                        CustomJsonHttpResponseHandler customJsonHttpResponseHandler = new CustomJsonHttpResponseHandler(atv, c.toString())
                                        {
                                            @Override
                                            public void onResponse(int error_code, String error_text, JSONObject data) {
                                                try {
                                                    // A nonzero code with text shows an alert, and a
                                                    // nonzero code with empty text does nothing. In both
                                                    // cases the number stays in the list, so the reward
                                                    // is not retried.
                                                    if (error_code != 0 && !FormatUtil.isNullorEmpty(error_text)) {
                                                        new Alert().showAlert(atv, error_text);
                                                    } else if (error_code == 0) {
                                                        JSONObject jData = JsonUtil.getJSONObject( data, "data");

                                                        JSONObject member = JsonUtil.getJSONObject( jData, "member");
                                                        // Replaces the stored user info with the member
                                                        // object from the response, then toasts the server's
                                                        // message.
                                                        SPUtil.getInstance().setUserInfo(atv, member);

                                                        int amount_ticket_ad = JsonUtil.getInteger( jData, "amount_ticket_ad", -1);
                                                        double point_amount = JsonUtil.getDouble( jData, "point_amount", -1.0);

                                                        Alert.toast(atv, error_text, 2);
                                                    }
                                                } catch (Exception e) {
                                                    // Parse errors are only printed, and the user sees
                                                    // nothing.
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                                // Not rewarded: the article may be read for it again.
                                                _newspic_no_list.remove(Integer.valueOf(newspic_no));
                                            }
                                        };
                                        // Asynchronous. One of the two callbacks above runs when
                                        // the call completes.
                                        c.enqueue(customJsonHttpResponseHandler);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // An unrecognized type sets no title and loads nothing, though the 2.4 s timer below still
        // starts.
        if("agree".equals(_type)) {
            _txtTopTitle.setText("이용 약관");
            _webView.loadUrl("http://www.app-site.example/agree/agree_use.html");
        } else if("blog".equals(_type)) {
            _txtTopTitle.setText("마이트롯 블로그");
            if(!FormatUtil.isNullorEmpty(_url)) {
                _webView.loadUrl(_url);
            } else {
                // With no URL extra, the blog address comes from stored preferences, falling back
                // to a built-in default.
                _url = SPUtil.getInstance().readString(this, "spu.pn.sys", "SPU_K_BLOG_URL", "https://blog.naver.com/example_blog");
                _webView.loadUrl(_url);    
            }            
        } else if ("puzzle".equals(_type)) {
            _txtTopTitle.setText("퍼즐 게임");
            // The native ad is shown only for the puzzle.
            _itemNativeAd.setVisibility(View.VISIBLE);
            _itemNativeAd.initAd();
            // The game URL carries the encrypted user number and a fixed level of 3.
            _url = "https://www.app-site.example/game/slidepuzzle/index.htm?member_no=" + SPUtil.getInstance().getUserNoEnc(AtvWeb.this) + "&level=3";
            _webView.loadUrl(_url);

            _webViewInterface = new WebViewInterface(AtvWeb.this, _webView);
            // The page calls window.mytrot.finish_puzzle(sec, moves) when solved. Only the puzzle
            // type registers this bridge.
            _webView.addJavascriptInterface(_webViewInterface, "mytrot");
        } else if("READ_PODONG".equals(_type)) {
            _txtTopTitle.setText("포동 유머글");
            _webView.loadUrl(_url);
        } else if("READ_NEWSPIC_A".equals(_type) || "READ_NEWSPIC_B".equals(_type)) {
            // The news types hide the title bar and show the page full-height.
            _baseTopTitle.setVisibility(View.GONE);
            _webView.loadUrl(_url);
        } else if("READ_NEWSPIC_C".equals(_type) || "READ_NEWSPIC_D".equals(_type)) {
            _baseTopTitle.setVisibility(View.GONE);
            AtvBase atv = AtvWeb.this;
            Call<JsonObject> c = APIClient.getClient().create(APIInterface.class).newspic_get_newspic_info(SPUtil.getInstance().getUserNoEnc(AtvWeb.this));
            String _uuid = c.toString();
            // The progress dialog is dismissed in both callbacks, so it closes whether the call
            // succeeds or fails.
            final Dialog dialog_progress = ProgressDialog.show(atv, null);
            c.enqueue(new CustomJsonHttpResponseHandler(atv, _uuid) {
                @Override
                public void onResponse(int error_code, String error_text, JSONObject data) {
                    ProgressDialog.dismiss(dialog_progress);
                    try {
                        JSONObject jData = JsonUtil.getJSONObject( data, "data");
                        // From here on, the scroll reward uses the server's article number instead
                        // of the EXTRAS_NO value.
                        _newspic_no = JsonUtil.getInteger( jData, "newspic_no");
                        String newspic_url = JsonUtil.getStringUrl(jData, "newspic_url");

                        if(_newspic_no_list == null) _newspic_no_list = new ArrayList<Integer>();

                        // If parsing throws before this line, nothing loads and the WebView stays
                        // blank.
                        _webView.loadUrl(newspic_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    ProgressDialog.dismiss(dialog_progress);
                }
            });
        }

        // The reward cannot fire in the first 3*800 = 2400 ms even if the page has finished
        // loading. This keeps a fast scroll right after opening from counting.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _isAfterSeconds = true;
            }
        }, 3*800);
    }

    @Override
    public void onBackPressed() {
        // For reading types, Back first steps through the WebView history; for example, after
        // following two links, two Back presses return to the article before the activity closes.
        if("READ_PODONG".equals(_type) || "READ_NEWSPIC_A".equals(_type) || "READ_NEWSPIC_B".equals(_type) || "READ_NEWSPIC_C".equals(_type) || "READ_NEWSPIC_D".equals(_type)) {
            if(_webView.canGoBack()) {
                _webView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void configureListener() {

    }

    /**
     * Stays null unless the type is "puzzle".
     */
    public WebViewInterface _webViewInterface = null;

    public class WebViewInterface {

        public Activity mContext;
        public WebView mWebView;

        public WebViewInterface(Activity c, WebView w) {
            new Handler();
            mContext = c;
            mWebView = w;
        }

        @JavascriptInterface
        public void finish_puzzle(String sec, String moves) {
            // 퍼즐 기록 저장 (순위 화면에 보인다)
            Call<JsonObject> c = APIClient.getClient().create(APIInterface.class).puzzle_put_record(SPUtil.getInstance().getUserNoEnc(AtvWeb.this), sec, moves);
            // Saves the time and move count so they appear on the rank screen. Only server errors
            // with text reach the user.
            c.enqueue(new CustomJsonHttpResponseHandler(AtvWeb.this, c.toString()) {
                @Override
                public void onResponse(int error_code, String error_text, JSONObject data) {
                    if (error_code != 0 && !FormatUtil.isNullorEmpty(error_text)) {
                        new Alert().showAlert(AtvWeb.this, error_text);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                }
            });

            // Arguments go in the order moves, then seconds; for example, moves "42" and sec "30"
            // give "42회 이동하여 30초 만에 성공하였습니다.".
            String format = "%s회 이동하여 %s초 만에 성공하였습니다.";
            String msg = String.format(format, moves, sec);

            Alert alert = new Alert();
            // Closing the alert finishes this screen and opens AtvPuzzleRank. The alert shows
            // right away, without waiting for the save to complete.
            alert._closeListener = new InterfaceSet.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int which) {
                    finish();
                    Intent i = new Intent();
                    i.setClass(AtvWeb.this, AtvPuzzleRank.class);
                    startActivity(i);
                }
            };

            alert.showAlert(AtvWeb.this, msg);
        }
    }
}
