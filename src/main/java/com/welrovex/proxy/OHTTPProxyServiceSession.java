/*
 * Serves one client connection as an HTTP proxy. main loops through reading the request line,
 * headers and optional body, then hands the rebuilt request to the shared OHTTPRequestBroker and
 * writes the reply back. The loop goes on while keep-alive holds and the last request did not
 * fail. Server events 203 or 204, checked before each request, clear keep-alive. The parsing
 * methods share the per-request fields and must run in order: command, headers, content.
 */
package com.welrovex.proxy;

import com.welrovex.server.OServer;
import com.welrovex.server.OServerEvent;
import com.welrovex.server.OServerSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.ArrayList;

public class OHTTPProxyServiceSession extends OServerSession {

	OHTTPProxyService m_HTTPProxyService;
	boolean m_KeepAlive = true;

	// HTTP Request
	String m_RequestOp;
	String m_RequestObj;
	String m_RequestHTTPVer;
	int m_RequestContentLength;
	boolean m_ChunkedTransferEncoding;
	ArrayList m_RequestHeaders;
	byte[] m_RequestContent;

	public OHTTPProxyServiceSession(OServer portal,
			OHTTPProxyService http_server) throws Exception {
		super(portal);
		m_HTTPProxyService = http_server;
		m_RequestHeaders = new ArrayList();
		// server events that end the keep-alive loop
		setInterestedServerEvents(new int[] { 204, 203 });
	}

	public void main() throws Exception {
		boolean request_success;
		do {
			processServerEvents();
			// Reset per-request state so a body length or chunked flag from the previous request
			// on this connection cannot carry over.
			m_RequestHeaders.clear();
			m_RequestContentLength = 0;
			m_ChunkedTransferEncoding = false;
			m_RequestContent = null;
			request_success = doRequest();
		} while (m_KeepAlive && request_success);

	}

	protected void processServerEvents() throws Exception {
		OServerEvent event = getNextServerEvent();
		while (event != null) {
			switch (event.m_Type) {
			case 203:
			case 204:
				m_KeepAlive = false;
				break;
			}
			event = getNextServerEvent();
		}
	}

	private boolean doRequest() {
		try {
			if (!readRequestCommand())
				return false;
			while (readRequestHeader())
				;

			// The body is read only when a positive length or chunked encoding was announced;
			// otherwise m_RequestContent stays null.
			if (m_RequestContentLength > 0 || m_ChunkedTransferEncoding)
				if (!readRequestContent())
					return false;

			String[] headers = new String[m_RequestHeaders.size()];
			for (int i = 0; i < headers.length; i++) {
				headers[i] = (String) m_RequestHeaders.get(i);
				// Headers are stored as trimmed name:value, so a chunked header matches this exact
				// string. It is replaced by a Content-Length for the decoded body because the
				// forwarded request carries the whole body at once.
				if (headers[i].equalsIgnoreCase("Transfer-Encoding:Chunked"))
					headers[i] = "Content-Length:" + m_RequestContent.length;
			}

			OHTTPRequest request = new OHTTPRequest(
					m_HTTPProxyService.getTargetAddress(), m_RequestOp,
					m_RequestObj, m_RequestHTTPVer, headers, m_RequestContent);

			// Blocks until a reply is set on the request or the broker stops being live.
			OHTTPReply reply = OHTTPRequestBroker.getInstance().doRequest(
					request);
			writeReply(reply);
			return true;
		}

		// Send errors to console
		catch (SocketException sockete) {
			if (m_RequestObj != null)
				System.out.println("Socket exception at: " + m_RequestObj);
			sockete.printStackTrace(System.out);
			return false;
		} catch (InterruptedIOException ie) {
			if (m_RequestObj != null)
				System.out.println("Disconnected with: " + m_RequestObj);
			return false;
		} catch (Exception e) {
			if (m_RequestObj != null)
				System.out.println("Exception while loading: " + m_RequestObj);
			e.printStackTrace(System.out);
			return true;
		}
	}

	private boolean readRequestCommand() throws Exception {
		String command;
		try {
			command = readLine();
		} catch (IOException eIO) {
			command = null;
		}

		if (command == null || command.equalsIgnoreCase(""))
			return false;

		// Splits e.g. "GET /a HTTP/1.1" at its first two spaces into op GET, object /a and version
		// HTTP/1.1.
		int op_len = command.indexOf(' ');
		if (op_len == -1)
			return false;
		int url_len = command.indexOf(' ', op_len + 1);

		String op = command.substring(0, op_len);
		String obj = command.substring(op_len + 1, url_len);
		String http_ver = command.substring(url_len + 1);

		m_RequestOp = op;
		m_RequestObj = obj;
		m_RequestHTTPVer = http_ver;

		return true;
	}

	private boolean readRequestHeader() throws Exception {
		String header = readLine();
		if (header == null)
			return false;

		if (header.equals(""))
			return false;

		int i = header.indexOf(':');
		// A line with no colon, or one starting with a colon, ends header reading just like a
		// blank line.
		if (i <= 0)
			return false;

		String header_name = header.substring(0, i);
		header_name = header_name.trim();

		String header_value = header.substring(i + 1);
		header_value = header_value.trim();

		if (header_name.equalsIgnoreCase("Content-Length")
				|| header_name.equalsIgnoreCase("Length")) {
			// Either Content-Length or Length sets the body size. A non-numeric value throws and
			// lands in doRequest's generic catch.
			m_RequestContentLength = Integer.parseInt(header_value);
		}

		if (header_name.equalsIgnoreCase("Transfer-Encoding")
				&& header_value.equalsIgnoreCase("Chunked")) {
			m_ChunkedTransferEncoding = true;
		}

		m_RequestHeaders.add(header_name + ":" + header_value);
		return true;
	}

	private boolean readRequestContent() throws Exception {
		int m, readsize;

		if (m_ChunkedTransferEncoding) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (;;) {
				String szchunksize = readLine();
				// Chunk sizes are hexadecimal, so "1a" means 26 bytes. A zero size ends the body,
				// and the trailer lines after it are read as headers.
				int chunksize = Integer.parseInt(szchunksize, 16);
				if (chunksize == 0) {
					while (readRequestHeader())
						;
					m_RequestContent = bos.toByteArray();
					m_RequestContentLength = m_RequestContent.length;
					return true;
				}

				// Reads up to 8192 bytes per call and loops until the whole chunk is in, because
				// read may return fewer bytes.
				byte[] buf = new byte[Math.min(chunksize, 8192)];
				int remaining = chunksize;
				while (remaining > 0) {
					int chunkread = m_In.read(buf, 0, Math.min(buf.length,
							remaining));
					if (chunkread < 0)
						throw new IOException("Unexpected end of chunked content");
					bos.write(buf, 0, chunkread);
					remaining -= chunkread;
				}

				readLine();
			}
		}

		readsize = 0;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// For a length of 20000, the buffer is 8192 bytes and the reads take 8192, 8192, then
		// 3616. End of stream stops early and leaves a shorter body.
		byte[] buf = new byte[Math.min(m_RequestContentLength, 8192)];
		while (readsize < m_RequestContentLength) {
			m = m_In.read(buf, 0, Math.min(buf.length, m_RequestContentLength
					- readsize));
			if (m < 0)
				break;
			content.write(buf, 0, m);
			readsize += m;
		}
		m_RequestContent = content.toByteArray();

		return true;
	}

	private boolean writeReply(OHTTPReply reply) throws IOException {
		println(reply.m_ReplyStatus);
		for (int i = 0; i < reply.m_Headers.length; i++)
			println(reply.m_Headers[i]);
		println("");
		m_Out.write(reply.m_Content);
		m_Out.flush();
		return true;
	}

}
