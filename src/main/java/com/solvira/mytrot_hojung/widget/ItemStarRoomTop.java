/*
 * Shows a ranking card with a title, three rank rows and the time of the latest update. setTitle
 * sets the title and resets all three rows to a placeholder. setData then overwrites the rows in
 * order from a JSON array and highlights the row whose nick matches the current user's.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemStarRoomTop extends LinearLayout {

    public TextView _txtTitle;
    public TextView _txtRank01, _txtRank02, _txtRank03;
    public TextView _txtDate;

    public ItemStarRoomTop(Context context) {
        super(context);
        init();
    }

    public ItemStarRoomTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemStarRoomTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater.from (getContext ()).inflate(R.layout.item_starroom_top, this);
        _txtTitle = (TextView)findViewById(R.id.txtTitle);
        _txtRank01 = (TextView)findViewById(R.id.txtRank01);
        _txtRank02 = (TextView)findViewById(R.id.txtRank02);
        _txtRank03 = (TextView)findViewById(R.id.txtRank03);

        _txtDate = (TextView)findViewById(R.id.txtDate);

    }

    public void setOnClickViewListener(InterfaceSet.OnClickViewListener clickViewListener) {
    }

    /**
     * Call this before setData: rows that the array does not reach keep this placeholder.
     */
    public void setTitle(String title) {
        _txtTitle.setText(title);
        _txtRank01.setText ("1. 없음");
        _txtRank02.setText ("2. 없음");
        _txtRank03.setText ("3. 없음");
    }

    /**
     * Entry i goes to rank row i+1, so the array is read as ranks 1 to 3 in order.
     */
    public void setData(JSONArray contentsList, String myNick) {
        List<TextView> list = new ArrayList<>();
        list.add(_txtRank01);
        list.add(_txtRank02);
        list.add(_txtRank03);

        int loop = 0;

        // Keeps the reg_dttm of the last entry read; it stays empty when the array is empty.
        String reg_dttm = "";
        while (loop < contentsList.length()) {
            JSONObject jsonObject =  JsonUtil.getJSONObject(contentsList, loop);

            String nick = JsonUtil.getString (jsonObject, "nick");
            String lv = JsonUtil.getString (jsonObject, "lv");
            reg_dttm = JsonUtil.getString (jsonObject, "reg_dttm");
            // For example, index 0 with nick "star" and lv "3" gives "1. star Lv.3".
            String text = String.format ("%d. %s Lv.%s", loop+1, nick, lv);

            // The user's own row is wrapped in bold orange font markup, which Html.fromHtml turns
            // into styled text.
            if (myNick.equals (nick))
                text = "<font color='#ff9900'><b>" + text + "</b></font>";

            list.get (loop).setText (Html.fromHtml (text));
            loop++;
        }
        // Only a date of at least 16 characters is shown, cut to its first 16
        if (!FormatUtil.isNullorEmpty(reg_dttm) && reg_dttm.length() >= 16)
            reg_dttm = reg_dttm.substring (0,16);

        else
            reg_dttm = "-";

        // An empty or too-short value ends up as "-" here; the label puts the value on a second
        // line under the heading.
        _txtDate.setText ("최근 업데이트\n" + reg_dttm);

    }
}
