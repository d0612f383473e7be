/*
 * Checks TaskQueue's limit of ten running tasks. Twelve tasks each block on one latch, so after
 * the pause only ten may have started. Opening the latch lets each finish and report back through
 * onFinished, which must start the two that were waiting, bringing the count to twelve.
 */
package com.calrefen.android.player;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskQueueTest {

	@Test
	public void runsAtMostTenAtOnceAndStartsTheNextWhenOneFinishes() throws Exception {
		final TaskQueue queue = TaskQueue.getInstance();
		final AtomicInteger started = new AtomicInteger();
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch all = new CountDownLatch(12);
		for (int i = 0; i < 12; i++) {
			queue.execute(new Runnable() {
				public void run() {
					started.incrementAndGet();
					try {
						release.await();
					} catch (InterruptedException e) {
					}
					all.countDown();
					// Passes the same Runnable that execute received, so the queue can free that
					// task's slot and start the next one.
					queue.onFinished(this);
				}
			});
		}
		// Gives the queue time to start everything it is allowed to start before the count is
		// checked.
		Thread.sleep(300);
		assertEquals(10, started.get());
		release.countDown();
		assertTrue(all.await(5, TimeUnit.SECONDS));
		assertEquals(12, started.get());
	}
}
