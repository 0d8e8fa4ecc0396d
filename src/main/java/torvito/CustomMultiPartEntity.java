/*
 * Counts the bytes of the multipart body as they go out. writeTo wraps the caller's stream in a
 * counting filter, and the listener hears the running total after every write, on the thread doing
 * the writing.
 */
package torvito;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A MultipartEntity that reports to its listener how many bytes of the body have been written so
 * far while writeTo sends it.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener)
	{
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException
	{
		// A new counter is made on each call, so the totals start again from zero if the entity is
		// written a second time.
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long nTransferred = 0;

		CountingOutputStream(OutputStream out, ProgressListener listener)
		{
			super(out);
			this.listener = listener;
		}

		/**
		 * Sending the whole array straight on keeps each byte counted once and gives one callback
		 * per block, rather than the per-byte writes FilterOutputStream would make by default.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
			nTransferred += len;
			// The value is cumulative. For example, writes of 4096 and then 1000 bytes report 4096
			// and then 5096. A null listener throws here on the first write.
			listener.transferred(nTransferred);
		}

		@Override
		public void write(int b) throws IOException
		{
			out.write(b);
			nTransferred++;
			listener.transferred(nTransferred);
		}
	}
}
