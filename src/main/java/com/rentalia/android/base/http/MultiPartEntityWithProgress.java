package com.rentalia.android.base.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带上传进度的 MultipartEntity
 */
public class MultiPartEntityWithProgress extends MultipartEntity {

	private final ProgressListener listener;

	public MultiPartEntityWithProgress(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener, getContentLength()));
	}

	public interface ProgressListener {
		void transferred(long progress, long total);
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private final long total;
		private long transferred = 0;

		public CountingOutputStream(OutputStream out, ProgressListener listener, long total) {
			super(out);
			this.listener = listener;
			this.total = total;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			this.listener.transferred(this.transferred, this.total);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred, this.total);
		}
	}
}
