package com.solvira.mytrot_hojung.atv.push;

import android.content.Intent;
import android.os.Bundle;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.AtvIntro;

public class AtvPush extends AtvBase {

    @Override
    public void configureListener() {

    }

    @Override
    public void findView() {

    }

    @Override
    public void init() {
        // The push payload travels under the "push" key and is passed on to AtvIntro unchanged,
        // tagged with the "start_from_push" action.
        // With no extras at all, this is treated as a normal launch and the intro starts without
        // push data.
        if(getIntent().getExtras() == null){
            startActivity(new Intent(this, AtvIntro.class));

        } else {
            Bundle b = getIntent().getExtras().getBundle("push");
            Intent intent = new Intent(this, AtvIntro.class);
            intent.putExtra("push", b);
            intent.setAction("start_from_push");
            startActivity(intent);
        }
    }

    @Override
    public void setView() {
        setView(R.layout.atv_intro);
    }
}
