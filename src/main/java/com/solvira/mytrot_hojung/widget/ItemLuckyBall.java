/*
 * Renders one numbered lottery-style ball. setData(int) picks a background drawable from the range
 * of ten the number falls in and prints the number. setData(JSONObject) reads "num" and "count",
 * delegates to setData(int), then shows the count as a multiplier label. Every constructor calls
 * init, so the three view fields are bound before either setData runs.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;

import org.json.JSONObject;

public class ItemLuckyBall extends RelativeLayout{

    public ItemLuckyBall(Context context) {
        super(context);

        init();
    }

    public ItemLuckyBall(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        init();
    }

    public ItemLuckyBall(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void init() {

        inflate(getContext(), R.layout.item_lucky_ball, this);

        _baseBall = (RelativeLayout) findViewById(R.id.baseBall);
        _txtBall = (TextView) findViewById(R.id.txtBall);
        _txtCount = (TextView) findViewById(R.id.txtCount);
    }

    public RelativeLayout _baseBall = null;
    public TextView _txtBall = null;
    public TextView _txtCount = null;

    /**
     * Each branch is an inclusive upper bound: 23 fails <=10 and <=20 and gets bg_ball3. Zero or
     * negative values take bg_ball1, and above 45 no branch matches, so the background keeps its
     * previous drawable while the text still updates.
     */
    public void setData(int num)
    {

        if(num <= 10)
        {
            _baseBall.setBackgroundResource(R.drawable.bg_ball1);
        }

        else if(num <= 20)
        {
            _baseBall.setBackgroundResource(R.drawable.bg_ball2);
        }

        else if(num <= 30)
        {
            _baseBall.setBackgroundResource(R.drawable.bg_ball3);
        }

        else if(num <= 40)
        {
            _baseBall.setBackgroundResource(R.drawable.bg_ball4);
        }

        else if(num <= 45)
        {
            _baseBall.setBackgroundResource(R.drawable.bg_ball5);
        }


        _txtBall.setText(Integer.toString(num));
    }

    public void setData(JSONObject object) {
        int num = JsonUtil.getInteger(object, "num");
        int count = JsonUtil.getInteger(object, "count");
        setData(num);
        // A count of 3 shows as "X3". Only this path makes the label visible, so the int-only
        // setData leaves its visibility untouched.
        _txtCount.setText("X"+count);
        _txtCount.setVisibility(VISIBLE);
    }
}
