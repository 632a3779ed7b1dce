package com.welrovex.system;

import java.io.IOException;
import java.io.InputStream;

/** Input stream wrapper whose read method keeps reading until the
	specified number of bytes was read or the end of stream was reached.
 */
public class OBufferedInputStream extends InputStream
{
	InputStream m_InputStream;

	public OBufferedInputStream(InputStream is)
	{
		m_InputStream = is;
	}

	@Override
	public int read()
		throws IOException
	{
		return m_InputStream.read();
	}

	@Override
	public int read(byte[] b, int offset, int len)
		throws IOException
	{
		// When available() covers len, a single read is made. Otherwise the loop reads into a
		// temporary buffer until len bytes arrive or the stream ends.
		if (m_InputStream.available() >= len)
		{
			return m_InputStream.read(b, offset, len);
		}

		byte[] body = new byte[len]; //because len may > available
		int read = 0;

		for (; read < len; )
		{
			int max = len-read;

			int chunk = m_InputStream.read(body, read, max);

			if (chunk < 0) { if (read == 0) { return -1; } break; } //done

			read += chunk;
		}

		System.arraycopy(body, 0, b, offset, read);

		return read;
	}

	@Override
	public int available()
		throws IOException
	{
		return m_InputStream.available();
	}
}
