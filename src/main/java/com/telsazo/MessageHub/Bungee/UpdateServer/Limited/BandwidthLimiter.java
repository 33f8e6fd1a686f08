package com.telsazo.MessageHub.Bungee.UpdateServer.Limited;

/**
 * Holds a stream to kilobytesPerSecond: each write waits until the bytes sent so far fit in the
 * time passed since the first.
 */
public class BandwidthLimiter {
	private final long bytesPerSecond;
	private long start = -1;
	private long sent;

	public BandwidthLimiter(int kilobytesPerSecond) {
		this.bytesPerSecond = kilobytesPerSecond * 1024L;
	}

	public synchronized void limitNextBytes(int length) {
		if (start < 0) {
			start = System.currentTimeMillis();
		}
		sent += length;
		long due = start + sent * 1000L / bytesPerSecond;
		long wait = due - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
