/*
 * Base activity that runs a fixed startup sequence and wires the shared top bar and bottom menu
 * for every screen. onCreate first points the process-wide full-screen ad manager at this activity
 * and creates a per-screen AdFullOrgManager. It then lets a subclass reject its intent extras
 * through getBundle() and inflates the layout with setView(). After looking up the shared top-bar
 * views, it calls the subclass hooks findView(), init() and configureListener() in that order. The
 * bottom menu is wired last, so a _menuIndex set in init() decides which button is shown selected.
 */
package com.solvira.mytrot_hojung.atv;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.artist.AtvArtist;
import com.solvira.mytrot_hojung.atv.more.AtvMore;
import com.solvira.mytrot_hojung.atv.star.AtvStar;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.util.AdFullManager;
import com.solvira.mytrot_hojung.util.AdFullOrgManager;
import com.google.android.gms.ads.AdSize;

/**
 * @brief 모든 화면의 기본 클래스: getBundle → setView → 상단/하단 바 → findView → init → configureListener
 */
public abstract class AtvBase extends FragmentActivity {
	/**
	 * Top-bar views are looked up by id after setView(). Each stays null when the layout lacks
	 * that id, so a subclass that uses one needs a layout that has it.
	 */
	public TextView		_txtTopTitle		= null;
	public ImageButton	_btnTopBack			= null;
	public ImageButton	_btnTopRight		= null;
	public TextView		_txtTopRight		= null;
	public View			_txtAlrimNew		= null;
	public ImageView	_imgTopTitle		= null;
	public View			_baseTopTitle		= null;
	public View			_baseReportRight	= null;
	public View			_baseTopBottom		= null;

	/** 하단 메뉴 번호: 1 영상, 2 마이트롯, 3 갤러리, 4 더보기 (-1 = 하위 화면) */
	public int			_menuIndex			= -1;
	/**
	 * When true, back closes every activity below this one with the same affinity instead of
	 * returning to the previous screen; menu screens set it in init().
	 */
	public boolean		_canFinish			= false;
	public boolean		_isFirstInit		= true;

	/**
	 * Static, so one instance is shared by all screens; onCreate and onResume point its _activity
	 * and _context at the screen now in front.
	 */
	public static AdFullManager _adFullManager = null;
	public AdFullOrgManager _adFullOrgManager = null;
	public AdSize		_adSize				= null;

	/**
	 * Parallel arrays indexed by _menuIndex. Slot 0 is a placeholder so that menu numbers 1 to 4
	 * index directly, and setBottomMenu's loop starts at 1.
	 */
	private static final Class<?>[] MENU_SCREENS = { null, AtvArtist.class, AtvVote.class, AtvStar.class, AtvMore.class };
	private static final int[] MENU_IDS = { 0, R.id.btnMenu1, R.id.btnMenu2, R.id.btnMenu3, R.id.btnMenu4 };

	public abstract void setView();
	public abstract void findView();
	public abstract void init();
	public abstract void configureListener();

	/**
	 * Hook for reading intent extras before the layout exists; returning false makes onCreate
	 * finish the screen without inflating or initialising anything.
	 */
	public boolean getBundle() {
		return true;
	}

	public void setView(int layoutRes) {
		setContentView(layoutRes);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created only by the first screen; later screens reuse the static instance and just
		// retarget it.
		if(_adFullManager == null) _adFullManager = new AdFullManager(this);
		_adFullManager._activity = this;
		_adFullManager._context = this;
		_adFullOrgManager = new AdFullOrgManager(this);

		if(getBundle() == false) {
			finish();
			return;
		}

		setView();

		// These lookups need setView() to have run first, since findViewById searches the content
		// view just set.
		_baseTopTitle		= findViewById(R.id.baseTopTitle);
		_txtTopTitle		= findViewById(R.id.txtTopTitle);
		_btnTopBack			= findViewById(R.id.btnTopBack);
		_btnTopRight		= findViewById(R.id.btnTopRight);
		_txtTopRight		= findViewById(R.id.txtTopRight);
		_txtAlrimNew		= findViewById(R.id.txtAlrimNew);
		_imgTopTitle		= findViewById(R.id.imgTopTitle);
		_baseReportRight	= findViewById(R.id.baseReportRight);
		_baseTopBottom		= findViewById(R.id.baseTopBottom);

		// Skipped for layouts without a back button.
		if(_btnTopBack != null) {
			_btnTopBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// The subclass hooks run after the top bar is found, so init() can set _txtTopTitle or
		// hide _btnTopBack.
		findView();
		init();
		configureListener();

		// Runs after init(), so a _menuIndex set there is already known when the buttons are
		// marked selected.
		setBottomMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen may have taken over the shared ad manager while this one was in the
		// background, so resuming takes it back.
		_adFullManager._activity = this;
		_adFullManager._context = this;
	}

	/** 하단 메뉴: 현재 화면의 메뉴를 선택 상태로 표시하고, 다른 메뉴를 누르면 그 화면으로 바꾼다. */
	private void setBottomMenu() {
		// Only a layout without baseTopBottom skips the wiring; a screen that merely hides the bar
		// with GONE still gets it.
		if(_baseTopBottom == null) return;
		for(int i = 1; i < MENU_IDS.length; i++) {
			View btn = findViewById(MENU_IDS[i]);
			final Class<?> screen = MENU_SCREENS[i];
			// Only the button whose number equals _menuIndex is selected; with -1, none is.
			btn.setSelected(i == _menuIndex);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the current screen's own menu does nothing. Otherwise the target is
					// started first and then finishAffinity() removes the screens below it, so
					// back from the new screen leaves the app.
					if(screen.isInstance(AtvBase.this)) return;
					startActivity(new Intent(AtvBase.this, screen));
					finishAffinity();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// 하단 메뉴 화면에서는 뒤로 가기로 앱을 닫는다.
		if(_canFinish) {
			finishAffinity();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Builds the store link from the running package name.
	 */
	public void gotoStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		startActivity(intent);
	}

	/**
	 * isReview is ignored, so both cases open the same store page.
	 */
	public void openReviewStoreOrApi(boolean isReview) {
		gotoStore();
	}

	/** 검색 팝업: 입력한 검색어로 웹 검색을 연다. */
	public void showPopSearch() {
		// The text is read only when the positive button is pressed, so the query is whatever is
		// typed at that moment.
		final EditText edt = new EditText(this);
		new android.app.AlertDialog.Builder(this)
				.setTitle("검색")
				.setView(edt)
				.setPositiveButton("검색", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
						intent.putExtra(android.app.SearchManager.QUERY, edt.getText().toString());
						startActivity(intent);
					}
				})
				.setNegativeButton("취소", null)
				.show();
	}

	/**
	 * The standard banner size for every screen unless a subclass overrides this.
	 */
	public AdSize getAdSize() {
		return AdSize.BANNER;
	}
}
