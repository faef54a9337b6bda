package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity (the player host is not
 * available here). Written from the app's callers: the activity that holds a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
