package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer (the player host is not available
 * here). Only the members the app calls; YouTubePlayerView hands out an implementation that keeps
 * the cued video and its play/pause state but plays nothing.
 */
public interface YouTubePlayer {

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	enum ErrorReason {
		UNKNOWN
	}

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	/**
	 * Loads the video without starting it: reports onLoading, then onLoaded(videoId).
	 */
	void cueVideo(String videoId);

	/**
	 * Starts the cued video (reports onVideoStarted); does nothing when no video is cued.
	 */
	void play();

	void pause();

	boolean isPlaying();
}
