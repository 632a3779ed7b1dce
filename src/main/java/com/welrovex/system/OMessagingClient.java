/*
 * Builds binary requests, sends them through the messenger singleton and parses the reply in
 * place. Write methods append to one byte stream whose first byte is a placeholder. sendRequest
 * snapshots that stream, stores the request code in the placeholder byte, resets the stream for
 * the next request and sends. The reply starts with a 4-byte status. A status of 200 leaves the
 * read position at 4 for the typed read methods. Any other status makes it read a length-prefixed
 * error text and pass both to StatusManager. All reads share one cursor, so callers must read
 * fields in the exact order the reply lays them out.
 */
package com.welrovex.system;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class OMessagingClient {
    String m_ToURI;
    String m_FromURI;
    byte[] m_ReplyMessage;
    int m_ReplyReadPos;
    byte[] m_RequestMessage;
    ByteArrayOutputStream m_OutputStream; //+ for building requests ...

    public OMessagingClient(String to_uri, String from_uri) {
	this.m_ToURI = to_uri;
	this.m_FromURI = from_uri;
	this.m_OutputStream = new ByteArrayOutputStream();
	// Reserves byte 0 for the request code, which sendRequest writes over it.
	this.m_OutputStream.write(0);
    }

    protected ByteArrayOutputStream getOutputStream() {
	return this.m_OutputStream;
    }

    protected void writeBoolean(boolean flag) throws Exception {
	if (flag) {
	    this.m_OutputStream.write(1);
	} else {
	    this.m_OutputStream.write(0);
	}
    }

    protected void writeBinary(byte[] bin) throws Exception {
	// Binary values go out as a 4-byte length followed by the raw bytes, the same layout
	// readBinary expects.
	byte[] bsize = new byte[4]; OTypeCoder.toBytes(bin.length, bsize, 0);
	this.m_OutputStream.write(bsize);
	this.m_OutputStream.write(bin);
    }

    protected void writeInt(int i) throws Exception {
	byte[] bint = new byte[4]; OTypeCoder.toBytes(i, bint, 0);
	this.m_OutputStream.write(bint);
    }

    protected void writeString(String str) throws Exception {
	byte[] bstr = OTypeCoder.toBytes(str);
	byte[] bsize = new byte[4]; OTypeCoder.toBytes(bstr.length, bsize, 0);
	this.m_OutputStream.write(bsize);
	this.m_OutputStream.write(bstr);
    }

    protected void writeDateTime(DateTime dt) throws Exception {
	Date date = dt.getDate();
	long ldate = date.getTime();
	// Dates travel as 8 bytes holding the millisecond value from Date.getTime.
	byte[] blong = new byte[8]; OTypeCoder.toBytes(ldate, blong, 0);
	this.m_OutputStream.write(blong);
    }

    protected void sendRequest(int request) throws Exception {
	//+ copy and reset the output stream for accepting requests ...
	this.m_RequestMessage = this.m_OutputStream.toByteArray();
	this.m_OutputStream.reset();
	// The placeholder must be written again after reset; otherwise the next request's code would
	// overwrite its first field.
	this.m_OutputStream.write(0);

	// Only the low 8 bits survive the cast, so a code of 300 is sent as 44.
	this.m_RequestMessage[0] = (byte)request;
	this.m_ReplyMessage = WelroVexMessenger.getInstance().request(this.m_ToURI,
								this.m_FromURI,
								this.m_RequestMessage,
								false);
	//+ handle status and throws exception if needed ...
	int status = OTypeCoder.toInt(this.m_ReplyMessage, 0);
	this.m_ReplyReadPos = 4;
	if (status == 200) { return; }

	int error_len = OTypeCoder.toInt(this.m_ReplyMessage, this.m_ReplyReadPos); this.m_ReplyReadPos += 4;
	// Rejects a negative or overrunning length before allocating. With a 12-byte reply, position 8
	// and length 5, only 4 bytes remain, so it throws.
	checkLength(this.m_ReplyMessage, this.m_ReplyReadPos, error_len);
	byte[] sz_error_msg = new byte[error_len];
	System.arraycopy(this.m_ReplyMessage, this.m_ReplyReadPos, sz_error_msg, 0, error_len);
	String error_msg = OTypeCoder.toString(sz_error_msg);

	StatusManager.throwException(status, error_msg);
    }

    private static void checkLength(byte[] buf, int pos, int len) {
	if (len < 0 || pos < 0 || pos > buf.length || len > buf.length - pos) {
	    throw new IllegalArgumentException("Invalid length " + len);
	}
    }

    protected String readString() throws Exception {
	int szlen = OTypeCoder.toInt(this.m_ReplyMessage, this.m_ReplyReadPos); this.m_ReplyReadPos += 4;
	checkLength(this.m_ReplyMessage, this.m_ReplyReadPos, szlen);
	byte[] buf = new byte[szlen];
	System.arraycopy(this.m_ReplyMessage, this.m_ReplyReadPos, buf, 0, szlen); this.m_ReplyReadPos += szlen;

	return OTypeCoder.toString(buf);
    }

    protected byte[] readBinary() throws Exception {
	int szlen = OTypeCoder.toInt(this.m_ReplyMessage, this.m_ReplyReadPos); this.m_ReplyReadPos += 4;
	checkLength(this.m_ReplyMessage, this.m_ReplyReadPos, szlen);
	byte[] buf = new byte[szlen];
	System.arraycopy(this.m_ReplyMessage, this.m_ReplyReadPos, buf, 0, szlen); this.m_ReplyReadPos += szlen;

	return buf;
    }

    protected boolean readBoolean() throws Exception {
	// Any byte other than 1 reads as false.
	boolean flag = this.m_ReplyMessage[this.m_ReplyReadPos] == 1;
	this.m_ReplyReadPos++;
	return flag;
    }

    protected int readInt() throws Exception {
	int i = OTypeCoder.toInt(this.m_ReplyMessage, this.m_ReplyReadPos);
	this.m_ReplyReadPos += 4;
	return i;
    }

    protected DateTime readDateTime() throws Exception {
	long ldate = OTypeCoder.toLong(this.m_ReplyMessage, this.m_ReplyReadPos);
	this.m_ReplyReadPos += 8;

	Date date = new Date(ldate);
	DateTime datetime = new DateTime(date);
	return datetime;
    }
}
