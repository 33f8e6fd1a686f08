/*
 * Wraps an output stream so each write first waits on a caller-supplied BandwidthLimiter, which
 * may sleep the writing thread; flush and close pass straight through.
 */
package com.telsazo.MessageHub.Bungee.UpdateServer.Limited;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes through its limiter's pace.
 */
public class UploadLimiter extends OutputStream {
	private final OutputStream out;
	private final BandwidthLimiter limiter;

	public UploadLimiter(OutputStream out, BandwidthLimiter limiter) {
		this.out = out;
		this.limiter = limiter;
	}

	@Override
	public void write(int b) throws IOException {
		limiter.limitNextBytes(1);
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Charges the whole run of len bytes at once, so one large write sleeps once for its full
		// share.
		limiter.limitNextBytes(len);
		out.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
