package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerView (the player host is not
 * available here). A plain view; initialize hands the listener a player that keeps the cued video
 * id and its play/pause state and reports the state callbacks, but plays nothing.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context) {
		super(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, new Player(), false);
	}

	/**
	 * State callbacks are posted to the main thread, as a real player reports them later, so a
	 * listener set right after cueVideo still hears them.
	 */
	static class Player implements YouTubePlayer {
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private PlayerStateChangeListener mListener = null;
		private String mVideoId = null;
		private boolean mIsPlaying = false;

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			mListener = listener;
		}

		@Override
		public void cueVideo(final String videoId) {
			mVideoId = videoId;
			mIsPlaying = false;

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onLoading();
						mListener.onLoaded(videoId);
					}
				}
			});
		}

		@Override
		public void play() {
			if (mVideoId == null)
				return;

			mIsPlaying = true;

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null)
						mListener.onVideoStarted();
				}
			});
		}

		@Override
		public void pause() {
			mIsPlaying = false;
		}

		@Override
		public boolean isPlaying() {
			return mIsPlaying;
		}
	}
}
