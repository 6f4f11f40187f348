/*
 * Each timer tick posts a PlaybackStep onto the container's UI thread, where the playback marker
 * is moved.
 */
package com.dalvanix.gps.fragments;

import java.util.TimerTask;

class PlaybackTask extends TimerTask {

	final TrackingFragment fragment;
	final Object[][] steps;


	PlaybackTask(TrackingFragment fragment, Object[][] steps) {
		this.fragment = fragment;
		this.steps = steps;
	}

	@Override
	public void run() {
		fragment.getContainer().runOnUiThread(new PlaybackStep(this));
	}
}
