/*
 * Runs a task repeatedly on a Handler. start() posts a TimerTick after intervalMs, and each tick
 * runs the task and posts itself again. The scheduled flag keeps repeated start() calls from
 * posting duplicate ticks, and stop() removes the pending tick.
 */
package com.mivorio.dev137436.app228521;

import android.os.Handler;

public final class RepeatingTimer {
	Runnable task, tick;
	Handler handler;
	int		intervalMs = 500;
	private boolean scheduled;

	public RepeatingTimer(Runnable runnable) {
		if (runnable != null) {
			task = runnable;
			tick = new TimerTick(this);
		}
		// The Handler binds to the Looper of the constructing thread, so the timer must be created
		// on a thread with a Looper, and the task runs there.
		handler = new Handler();
	}

	public final void start() {
		if (!scheduled) {
			handler.postDelayed(tick, intervalMs);
			scheduled = true;
		}
	}

	public final void stop() {
		handler.removeCallbacks(tick);
		scheduled = false;
	}
}
