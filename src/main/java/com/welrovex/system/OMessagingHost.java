/*
 * Serves one incoming request: it reads the request code and typed fields from the received bytes
 * and builds a reply in a byte stream that the messenger singleton sends back. The stream starts
 * with a 4-byte status of 200. sendReply therefore returns 200 followed by whatever the write
 * methods appended. sendStatus throws that away and sends only a status and a length-prefixed
 * text. readRequest must come first, since the read cursor starts at 0 and every other reader
 * moves it forward by the size it consumed.
 */
package com.welrovex.system;

import com.welrovex.client.OTypeCoder;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class OMessagingHost {
    // Connect Request/Reply base class ... for server side ...
    protected OMessageAddress m_ToAddress;
    protected OMessageAddress m_FromAddress;
    byte[] m_RequestMessage;		//+ the incoming message ...
    byte[] m_ReplyMessage;		//+ the outgoing message ...
    int m_RequestReadPos;		//+ the read byte position for request message ...
    ByteArrayOutputStream m_OutputStream;//+ for building replies ...
    int m_Status;

    public OMessagingHost(OMessageAddress to_address, OMessageAddress from_address, byte[] msg) throws Exception {
	this.m_ToAddress = to_address;
	this.m_FromAddress = from_address;
	this.m_RequestMessage = msg;

	//+ creates ByteArrayOutputStream ...
	this.m_OutputStream = new ByteArrayOutputStream();

	// Pre-writing 200 gives a normal reply the success status the client checks for before reading
	// fields.
	byte[] ok_status = new byte[4];
	OTypeCoder.toBytes(200, ok_status, 0);
	this.m_OutputStream.write(ok_status);
    }

    protected int readRequest() throws Exception {
	// The code byte is sign-extended, so a byte holding 200 comes back as -56.
	int code = this.m_RequestMessage[0];
	// Moves the cursor from 0 to 1 so the typed readers start after the code byte.
	this.m_RequestReadPos++;

	return code;
    }

    protected ByteArrayOutputStream getOutputStream() {
	return this.m_OutputStream;
    }

    protected boolean isHome(int portalid, String userid) {
	return false;
    }

    protected void sendStatus(int status, String reply_msg) throws Exception {
	//+ reset output stream ...
	this.m_OutputStream.reset();

	// write status and message ...
	byte[] error_status = new byte[4];
	// This status word replaces everything built so far.
	OTypeCoder.toBytes(status, error_status, 0);
	this.m_OutputStream.write(error_status);

	// The text follows as a 4-byte length and its bytes, the layout the client parses for a
	// non-200 status.
	byte[] error_msg = OTypeCoder.toBytes(reply_msg);
	byte[] error_msg_len = new byte[4];
	OTypeCoder.toBytes(error_msg.length, error_msg_len, 0);
	this.m_OutputStream.write(error_msg_len);
	this.m_OutputStream.write(error_msg);

	this.m_ReplyMessage = this.m_OutputStream.toByteArray();
	WelroVexMessenger.getInstance().reply(this, m_ReplyMessage, true);
	this.m_OutputStream.reset();
    }

    protected void sendReply() throws Exception {
	//+ send back the reply we build ...
	this.m_ReplyMessage = this.m_OutputStream.toByteArray();
	WelroVexMessenger.getInstance().reply(this, m_ReplyMessage, true);
	this.m_OutputStream.reset();
    }

    private static void checkLength(byte[] buf, int pos, int len) {
	// Throws unless len is non-negative and fits in the bytes after pos. For a 12-byte request
	// with pos 10, any len above 2 fails.
	if (len < 0 || pos < 0 || pos > buf.length || len > buf.length - pos) {
	    throw new IllegalArgumentException("Invalid length " + len);
	}
    }

    protected String readString() throws Exception {
	int szlen = OTypeCoder.toInt(this.m_RequestMessage, this.m_RequestReadPos);
	this.m_RequestReadPos += 4;

	checkLength(this.m_RequestMessage, this.m_RequestReadPos, szlen);
	byte[] buf = new byte[szlen];
	System.arraycopy(this.m_RequestMessage, this.m_RequestReadPos, buf, 0, szlen);
	this.m_RequestReadPos += szlen;

	return OTypeCoder.toString(buf);
    }

    protected byte[] readBinary() throws Exception {
	int szlen = OTypeCoder.toInt(this.m_RequestMessage, this.m_RequestReadPos);
	this.m_RequestReadPos += 4;

	checkLength(this.m_RequestMessage, this.m_RequestReadPos, szlen);
	byte[] buf = new byte[szlen];
	System.arraycopy(this.m_RequestMessage, this.m_RequestReadPos, buf, 0, szlen);
	this.m_RequestReadPos += szlen;

	return buf;
    }

    protected int readInt() throws Exception {
	int i = OTypeCoder.toInt(this.m_RequestMessage, this.m_RequestReadPos);
	this.m_RequestReadPos += 4;
	return i;
    }

    protected DateTime readDateTime() throws Exception {
	// Dates are read as 8 bytes of milliseconds, matching writeDateTime.
	long ldate = OTypeCoder.toLong(this.m_RequestMessage, this.m_RequestReadPos);
	this.m_RequestReadPos += 8;

	Date date = new Date(ldate);
	DateTime datetime = new DateTime(date);
	return datetime;
    }

    protected void writeBoolean(boolean flag) throws Exception {
	// Booleans are a single byte, 1 for true and 0 for false.
	if (flag) {
	    this.m_OutputStream.write(1);
	} else {
	    this.m_OutputStream.write(0);
	}
    }

    protected void writeBinary(byte[] bin) throws Exception {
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
	byte[] blong = new byte[8]; OTypeCoder.toBytes(ldate, blong, 0);
	this.m_OutputStream.write(blong);
    }
}
