/*
 * Paid store screen that lists at most one product, the ad-removal item cached under
 * SPU_K_AD_REMOVE_INFO. Without a sku, only the no-data view is shown. Otherwise one ItemPayment
 * row is built from the cached object, and tapping it only shows an alert.
 */
package com.solvira.mytrot_hojung.atv.etc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.widget.ItemPayment;

import org.json.JSONObject;

/**
 * @brief 유료 충전소: 앱이 아는 판매 상품(SPU_K_AD_REMOVE_INFO)을 보여준다. 결제 기능은 없다.
 */
public class AtvPayment extends AtvBase {
	public LinearLayout _basePayList	= null;
	public View _baseNoData				= null;
	public TextView _txtNoData			= null;

	@Override
	public void setView() {
		setView(R.layout.atv_payment);
	}

	@Override
	public void findView() {
		_basePayList = findViewById(R.id.basePayList);
		_baseNoData = findViewById(R.id.baseNoData);
		_txtNoData = findViewById(R.id.txtNoData);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("유료 충전소");
		_baseTopBottom.setVisibility(View.GONE);
		_txtNoData.setText("판매 중인 상품이 없습니다.");

		// 광고 제거 상품 {sku, price}
		JSONObject obj_ad_remove = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_AD_REMOVE_INFO");
		// An absent or empty sku means nothing is on sale, and the screen stops there with the
		// empty message.
		String sku = JsonUtil.getString(obj_ad_remove, "sku");

		if(FormatUtil.isNullorEmpty(sku)) {
			_baseNoData.setVisibility(View.VISIBLE);
			return;
		}
		_baseNoData.setVisibility(View.GONE);

		// Fills a missing display name in the in-memory object only; this code writes nothing back
		// to preferences.
		if(FormatUtil.isNullorEmpty(JsonUtil.getString(obj_ad_remove, "name"))) {
			JsonUtil.puts(obj_ad_remove, "name", "광고 제거");
		}

		ItemPayment item = new ItemPayment(this);
		item.setData(obj_ad_remove);
		item.setOnClickViewListener(new InterfaceSet.OnClickJsonListener() {
			@Override
			public void onClick(View v, int index, JSONObject json) {
				new Alert().showAlert(AtvPayment.this, "결제 기능을 사용할 수 없습니다.");
			}
		});
		// The item is added to basePayList in code.
		_basePayList.addView(item);
	}

	@Override
	public void configureListener() {
	}
}
