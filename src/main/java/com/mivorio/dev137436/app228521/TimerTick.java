/*
 * The self-reposting step of RepeatingTimer. It runs the task, then posts itself again with the
 * current intervalMs, so the next delay counts from the end of the task and interval changes apply
 * from the next tick.
 */
package com.mivorio.dev137436.app228521;

final class TimerTick implements Runnable {
	final RepeatingTimer timer;

	TimerTick(RepeatingTimer timer) {
		this.timer = timer;
	}

	public final void run() {
		if (timer.task != null) {
			timer.task.run();
			timer.handler.postDelayed(timer.tick, timer.intervalMs);
		}
	}
}
