/*
 * Process-wide queue that starts each Runnable on its own new thread. execute queues a task and
 * starts the oldest queued one while fewer than ten are running. onFinished removes a finished
 * task and starts the next, so queued tasks wait until callers report finished ones.
 */
package com.calrefen.android.player;

import java.util.ArrayList;

final class TaskQueue {
	private ArrayList<Runnable> running = new ArrayList<Runnable>();
	private ArrayList<Runnable> queued = new ArrayList<Runnable>();
	private static TaskQueue instance;

	public static TaskQueue getInstance() {
		if (null == instance) {
			instance = new TaskQueue();
		}
		return instance;
	}

	private void runNext() {
		try {
			// running is taken before queued, in the same order as execute, so the two never
			// wait on each other.
			synchronized (running) {
				synchronized (queued) {
					if (queued.isEmpty()) {
						return;
					}

					// Tasks start in the order execute queued them.
					Runnable r = queued.get(0);
					queued.remove(0);
					running.add(r);
					new Thread(r).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void execute(Runnable r) {
		try {
			synchronized (queued) {
				queued.add(r);
			}
			synchronized (running) {
				if (running.size() < 10) {
					runNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onFinished(Runnable r) {
		try {
			synchronized (running) {
				running.remove(r);
			}
			runNext();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
