/*
 * Base for tab fragments: onCreateView always runs setView, inflation, findView, init and
 * configureListener in that order, so subclasses only fill those hooks.
 */
package com.solvira.mytrot_hojung.frg;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solvira.mytrot_hojung.util.AdFullManager;
import com.solvira.mytrot_hojung.util.AdFullOrgManager;

/**
 * @brief 탭 화면의 기본 클래스: setView → 레이아웃 생성 → findView → init → configureListener
 */
public abstract class FrgBase extends Fragment {
	public AdFullManager _adFullManager = null;
	public AdFullOrgManager _adFullOrgManager = null;
	public boolean _isFirstInit = true;

	private int _layoutRes = 0;
	private View _root = null;

	public abstract void setView();
	public abstract void findView();
	public abstract void init();
	public abstract void configureListener();

	/**
	 * Does nothing by default; tabs override it to reload their data.
	 */
	public void refresh() {
	}

	public void setView(int layoutRes) {
		_layoutRes = layoutRes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView();
		// setView must already have stored a layout id here, and passing false lets the fragment
		// manager attach the root itself.
		_root = inflater.inflate(_layoutRes, container, false);
		findView();
		init();
		configureListener();
		return _root;
	}

	public <T extends View> T findViewById(int id) {
		// Returns null before onCreateView has inflated the root, which is why findView runs only
		// after inflation.
		return _root == null ? null : (T) _root.findViewById(id);
	}

	public Activity getMyActivity() {
		return getActivity();
	}
}
