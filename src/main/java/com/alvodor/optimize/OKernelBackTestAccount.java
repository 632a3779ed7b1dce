package com.alvodor.optimize;

import com.alvodor.backtest.OBackTestAccount;
import com.alvodor.common.OAlvoDorRuntime;
import com.alvodor.common.OTradingAccount;
import com.alvodor.tradercl.OTraderCLWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;

/**
 * Back-test account that writes all trading accounts to one kernel file. It then drives an
 * external TraderHost through a request file and a reply file, and reads back the optimized
 * parameters.
 */
public class OKernelBackTestAccount extends OBackTestAccount
{
	String m_TraderHostRequestPath;
	String m_TraderHostReplyPath;
	String m_KernelPath;

	/**
	 * Holds the int parameter count and the real parameter count, zeros until doSubscribeQuotes
	 * replaces them.
	 */
	int m_ParameterCounts[] = new int[2];

	int[] m_OptimizedIntParameters;
	double[] m_OptimizedRealParameters;

	/**
	 * Implementation abstract method OBrokerAccount.doSubscribeQuotes
	 * @param tradables
	 */
	@Override
	protected void doSubscribeQuotes(int[] tradables) throws Exception
	{
		// pass subscription request to quote tape
		m_SolleRen = OAlvoDorRuntime.getInstance().newSolleRen(m_Tape);
		// The subscription must come first, because deliverTicks reads the tape's cache path.
		m_SolleRen.subscribeQuotes(tradables, m_Query, m_BrokerConfig);

		// load configuration settings from broker config
		m_TraderHostRequestPath = m_BrokerConfig.getAttributeStringValue(
			"TraderHostRequestPath"
		);
		m_TraderHostReplyPath = m_BrokerConfig.getAttributeStringValue(
			"TraderHostReplyPath"
		);
		m_KernelPath = m_BrokerConfig.getAttributeStringValue(
			"KernelPath"
		);

		// write the kernel of all trading accounts
		FileWriter writer = new FileWriter(m_KernelPath);
		OTraderCLWriter clwriter = new OTraderCLWriter(writer);
		int n = m_TradingAccounts.size();
		for (int i=0; i<n; i++)
		{
			OTradingAccount account = m_TradingAccounts.get(i);
			account.writeTraderCL(clwriter);
		}
		clwriter.flush();
		// Read only after every account is written and flushed, so the counts cover all kernels.
		m_ParameterCounts = clwriter.getParameterCounts();
		m_OptimizedIntParameters = new int[m_ParameterCounts[0]];
		m_OptimizedRealParameters = new double[m_ParameterCounts[1]];
		writer.close();
	}

	/**
	 * Implementation abstract method OBrokerAccount.deliverTicks
	 */
	@Override
	public boolean deliverTicks()
	{
		//	try to open tick feed stream
		String cachepath = m_SolleRen.getCachePath();
		try {

			// delete old reply
			File f = new File(m_TraderHostReplyPath);
			// The old reply is deleted so that the reply file appearing again signals this run's
			// reply.
			f.delete();

			// set up protocol stream
			FileOutputStream out = new FileOutputStream(
					m_TraderHostRequestPath,
					true
			);

			// The request file was opened in append mode, so each call adds one command block
			// after earlier ones.
			PrintStream printout = new PrintStream(out);
			printout.println("kernel " + m_KernelPath);
			printout.println("solleren " + cachepath);
			printout.println("intparams " + m_ParameterCounts[0]);
			printout.println("realparams " + m_ParameterCounts[1]);
			printout.println("optimize");
			printout.flush();
			out.close();

			// wait for reply
			int sec_expires = 0;
			// Polls once a second. About 10 seconds without a reply throws, is caught below, and
			// the method returns false.
			while (!f.exists()) {

				idle();

				// if the TraderHost application has not connected
				// in 10 seconds abort
				if (++sec_expires == 10) {
					throw new IOException("Failed to connect to TraderHost");
				}
			}

			LineNumberReader reader = new LineNumberReader(
				new FileReader(m_TraderHostReplyPath)
			);

			sec_expires = 0;
			while (true)
			{
				String line = reader.readLine();
				if (line == null) {
					// reply not complete yet, wait for more lines
					idle();
					if (++sec_expires == 10) {
						reader.close();
						throw new IOException("Incomplete reply from TraderHost");
					}
					continue;
				}
				sec_expires = 0;
				// Lines before "Final " are echoed to stdout. The Final line lists the ints, then
				// the reals. Example: with counts 2 and 1, "Final 3 7 0.5" gives ints 3 and 7 and
				// real 0.5.
				if (line.startsWith("Final ")) {
					String[] values = line.split(" ");
					for (int i=0; i<m_ParameterCounts[0]; i++) {
						m_OptimizedIntParameters[i] = Integer.parseInt(values[i + 1]);
					}
					for (int i=0; i<m_ParameterCounts[1]; i++) {
						m_OptimizedRealParameters[i] = Double.parseDouble(values[i + 1 + m_ParameterCounts[0]]);
					}
					reader.close();
					printout.close();
					System.gc();
					return true;
				} else {
					System.out.println(line);
				}
			}
		}

		// catch abort
		catch (Exception e) {
			e.printStackTrace();
		}

		// no optimized parameters
		return false;
	}

	private void idle()
	{
		try
		{
			synchronized (this)
			{
				// A one-second pause. An interrupt only ends it early.
				wait(1000);
			}
		}
		catch (InterruptedException e)
		{
		}
	}
}
