/*
 * Calls the task's fragment's animatePlaybackStep with the task's step rows, on the UI thread.
 */
package com.dalvanix.gps.fragments;

class PlaybackStep implements Runnable {

	final PlaybackTask task;

	PlaybackStep(PlaybackTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.fragment.animatePlaybackStep(task.steps);
	}
}
