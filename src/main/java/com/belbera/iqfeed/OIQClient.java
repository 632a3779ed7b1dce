package com.belbera.iqfeed;

import com.welrovex.portalxp.OLogger;
import com.welrovex.system.OException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * IQClient connects to a localhost IQFeed L1 server port. It reads the messages and passes them to the data source.
 */
public class OIQClient extends Thread {
	// - Private Data -----------------------------------------
	// - - Socket Connection ----------------------------------
	OIQFeedDataSource m_DataSource;
	
	static final int ADMIN = 1;
	static final int LEVEL1 = 2;
	static final int LEVEL2 = 3;
	static final int LOOKUP = 4;
	/**
	 * Only LEVEL1 passes the constructor; every other type throws.
	 */
	int m_Type; // 1, 2, 3 or 4 for Admin,Level 1, Level 2 or lookups
	int m_Port;
	Socket m_SockLevel1;
	BufferedReader m_BufReader;
	BufferedWriter m_BufWriter;

	// - - State Variables ------------------------------------
	boolean m_Live = true;

	public OIQClient(OIQFeedDataSource ds, int type, int portToUse)
			throws Exception {
		String method_name = "OIQClient";
		m_DataSource = ds;
		m_Type = type;
		m_Port = portToUse;

		if (m_Type == LEVEL1) {
			OLogger.log(method_name, "opening LEVEL1 connection on port "
					+ portToUse);
			// The socket is kept in m_SockLevel1 so close() can shut it down along with
			// the reader and writer.
			Socket sockLevel1 = new Socket(
					InetAddress.getByName("localhost"), portToUse);
			m_SockLevel1 = sockLevel1;
			m_BufReader = new BufferedReader(new InputStreamReader(sockLevel1
					.getInputStream()));
			m_BufWriter = new BufferedWriter(new OutputStreamWriter(sockLevel1
					.getOutputStream()));
			// Sends a first keep-alive as soon as the streams exist; a write failure escapes the
			// constructor.
			requestTimeStamp();
		} else if (m_Type == LEVEL2) {
			throw new OException(-1, "LEVEL2 not implemented yet");
		} else if (m_Type == ADMIN) {
			throw new OException(-1, "ADMIN not implemented yet");
		} else {
			throw new OException(-1, "Unkown type " + m_Type);
		}

	}

	/**
	 * Synchronized with isLive() so the reading thread sees the cleared flag.
	 */
	public synchronized void shutDown() {
		m_Live = false;
	}

	synchronized boolean isLive() {
		return m_Live;
	}

	// - - Threading ------------------------------------------

	/**
	 * monitor the IQFeed output, read incoming messages and dispatch them
	 * to the data source
	 */
	public void run() {
		String dataLine = "";
		int ioerr_cnt = 0;
		int testerr_cnt = 0;
		while (isLive()) {
			try {
				dataLine = m_BufReader.readLine();
			} catch (Exception ioe) {
				OLogger
						.logError("OIQClient IO error trying to read your input!");

				ioerr_cnt++;
				// The sixth consecutive read failure ends the thread; the count resets after any
				// pass that is handled without an exception.
				if (ioerr_cnt > 5) {
					OLogger.logError("Exiting OIQClient.");
					m_Live = false;
					return;
				}
				// idle() takes milliseconds despite its parameter name, so this waits one second.
				this.idle(1000);
				continue;
			}

			// readLine() returns null at end of stream; after 50 ms a keep-alive is sent, and the
			// sixth consecutive send failure shuts the client down.
			if (dataLine == null) {
				idle(50);
				try {
					// keep the connection to IQFeed alive by sending it a test
					// request
					requestTimeStamp();
					testerr_cnt = 0;
				} catch (Exception e) {
					testerr_cnt++;
					OLogger
							.logError("IQconnect process not responding with err: "
									+ e.getMessage());
					if (testerr_cnt > 5) {
						OLogger.logError("Exiting OIQClient.");
						shutDown();
						return;
					}
				}
				continue;

			}

			try {
				if (dataLine.length() > 0) {
					if (m_Type == LEVEL1) {
						processL1Output(dataLine);
					} else if (m_Type == LEVEL2) {
						processL2Output(dataLine);
					}
				}
				ioerr_cnt = 0;	// reset error counter
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// - - IO routines ----------------------------------------
	public void requestTimeStamp() throws Exception {
		// "keep alive" message
		m_BufWriter.write("T\r\n");
		m_BufWriter.flush();
	}

	/**
	 * For example, watchSymbol("MSFT") sends "wMSFT\r\n".
	 */
	public void watchSymbol(String symbol) throws Exception {
		m_BufWriter.write("w" + symbol + "\r\n");
		m_BufWriter.flush();
	}

	public void termianteSymbol(String symbol) throws Exception {
		m_BufWriter.write("r" + symbol + "\r\n");
		m_BufWriter.flush();
	}

	// - Private Implementation -------------------------------
	/**
	 * parse and process level 1 messages
	 * 
	 * @param line
	 */
	private void processL1Output(String line) throws Exception {
		// The first character selects the handler. run() never passes an empty line, and an
		// unknown header throws, which run() prints before reading on.
		char msgHeader = line.charAt(0);
		switch (msgHeader) {
		case 'F':
			// fundamental data
			m_DataSource.onFundamentalMsg(line);
			break;
		case 'N':
			// news
			m_DataSource.onNews(line);
			break;
		case 'P':
			// quote summary
			m_DataSource.onQuoteSummary(line);
			break;
		case 'Q':
			// quote update
			m_DataSource.onQuote(line);
			break;
		case 'R':
			// regional quote update
			m_DataSource.onRegionalQuote(line);
			break;
		case 'S':
			// system message
			m_DataSource.onSystemMsg(line);
			break;
		case 'T':
			// time
			m_DataSource.onTime(line);
			break;
		default:
			throw new OException(1,"unrecognized message =" + line);
		}

	} // END processL1Output

	/**
	 * level 2 messages are not processed
	 * 
	 * @param line
	 */

	private void processL2Output(String line) {

	}

	// - - Threading Helpers ----------------------------------
	private void idle(int sec) {
		try {
			sleep(sec);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Clears m_Live first so run() leaves its loop once the streams close.
	 */
	public void close() throws Exception {
		m_Live = false;
		if (m_SockLevel1 != null && !m_SockLevel1.isClosed()) {
			m_SockLevel1.shutdownOutput();
			m_SockLevel1.shutdownInput();
			m_SockLevel1.close();
		}

		if (m_BufReader != null) {
			m_BufReader.close();
		}

		if (m_BufWriter != null) {
			m_BufWriter.close();
		}

	}

}
