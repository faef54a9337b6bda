/*
 * Opens AtvStarRoomInfo for one recent star room post, passing the activity's board id and that
 * row's JSON, which was captured when the row was built.
 */
package com.solvira.mytrot_hojung.atv.star_room;

import android.content.Intent;
import android.view.View;

import com.solvira.mytrot_hojung.common.InterfaceSet;

import org.json.JSONObject;

public class StarRoomItemClickListener implements InterfaceSet.OnClickViewListener {

    private final JSONObject json;
    private final AtvStarRoomMain activity;

    public StarRoomItemClickListener(AtvStarRoomMain activity, JSONObject json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void onClick(View v, int position) {
        Intent i = new Intent();
        i.setClass(activity, AtvStarRoomInfo.class);
        // Read at click time, so it reflects the activity's board id as it is then.
        i.putExtra("EXTRAS_ARTIST_BOARD_ID", activity._artist_board_id);
        i.putExtra("EXTRAS_JSON_STRING", json.toString());
        activity.startActivity(i);
    }
}
