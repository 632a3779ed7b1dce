// Stand-in for IQConnect, the local client of the IQFeed market-data service (commercial, not to
// be had here). It serves the three line protocols that com.belbera.iqfeed uses on loopback:
// admin (a status line every half second, "Not Connected" until "S,CONNECT" arrives), lookup
// ("SLM" lists its markets, ending in "!ENDMSG!") and level 1 ("T" asks the time; "w<SYM>" and
// "r<SYM>" watch and unwatch; a "T," time line each second and a 45-field "Q," quote line per
// watched symbol every 200 ms, alternately a trade ('t') and a bid/ask update ('b')). Prices come
// from the symbol and the time; a symbol with lower-case letters is unknown ("Not Found").
// Ports: IQCONNECT_ADMIN_PORT, IQCONNECT_LEVEL1_PORT, IQCONNECT_LOOKUP_PORT (9300, 5009, 9100).
// A second start while one runs returns at once, as iqconnect.exe does.
package iqfeed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IQConnect
{
	static final ZoneId MARKET = ZoneId.of("America/New_York");
	static final String[] MARKETS = { "1,NYSE,New York Stock Exchange", "2,NASDAQ,Nasdaq Stock Market", "3,GLOBEX,CME Globex" };
	static volatile boolean g_Connected;

	interface Handler { void serve(Socket socket, BufferedReader in, PrintWriter out) throws Exception; }

	public static void main(String[] args) throws Exception
	{
		ServerSocket admin, level1, lookup;
		try
		{
			InetAddress loopback = InetAddress.getLoopbackAddress();
			admin = new ServerSocket(port("IQCONNECT_ADMIN_PORT", 9300), 50, loopback);
			level1 = new ServerSocket(port("IQCONNECT_LEVEL1_PORT", 5009), 50, loopback);
			lookup = new ServerSocket(port("IQCONNECT_LOOKUP_PORT", 9100), 50, loopback);
		}
		catch (BindException e)
		{
			return;
		}
		accept(admin, IQConnect::admin);
		accept(level1, IQConnect::level1);
		accept(lookup, IQConnect::lookup);
	}

	static int port(String name, int port)
	{
		String value = System.getenv(name);
		return value == null ? port : Integer.parseInt(value);
	}

	static void accept(final ServerSocket server, final Handler handler)
	{
		new Thread(() -> {
			while (true)
			{
				try
				{
					final Socket socket = server.accept();
					new Thread(() -> {
						try (Socket s = socket)
						{
							handler.serve(s, new BufferedReader(new InputStreamReader(s.getInputStream())), new PrintWriter(s.getOutputStream(), true));
						}
						catch (Exception e) { }
					}).start();
				}
				catch (Exception e) { return; }
			}
		}).start();
	}

	static void admin(Socket socket, BufferedReader in, PrintWriter out) throws Exception
	{
		while (!out.checkError())
		{
			while (in.ready())
				if ("S,CONNECT".equals(in.readLine())) g_Connected = true;
			out.print("S,STATS,127.0.0.1,0," + (g_Connected ? "Connected" : "Not Connected") + ",\r\n");
			out.flush();
			Thread.sleep(500);
		}
	}

	static void lookup(Socket socket, BufferedReader in, PrintWriter out) throws Exception
	{
		for (String line; (line = in.readLine()) != null; )
		{
			if (!line.equals("SLM")) continue;
			for (String market : MARKETS) out.print(market + "\r\n");
			out.print("!ENDMSG!,\r\n");
			out.flush();
		}
	}

	static void level1(Socket socket, final BufferedReader in, final PrintWriter out) throws Exception
	{
		final Set<String> watched = ConcurrentHashMap.newKeySet();
		Thread commands = new Thread(() -> {
			try
			{
				for (String line; (line = in.readLine()) != null; )
				{
					if (line.equals("T")) send(out, time());
					else if (line.startsWith("w") && !line.substring(1).equals(line.substring(1).toUpperCase())) send(out, "Q," + line.substring(1) + ",,Not Found");
					else if (line.startsWith("w")) watched.add(line.substring(1));
					else if (line.startsWith("r")) watched.remove(line.substring(1));
				}
			}
			catch (Exception e) { }
		});
		commands.setDaemon(true);
		commands.start();
		for (long n = 0; commands.isAlive() && !out.checkError(); n++)
		{
			if (n % 5 == 0) send(out, time());
			for (String symbol : watched) send(out, quote(symbol, System.currentTimeMillis(), n % 2 == 0 ? 't' : 'b'));
			Thread.sleep(200);
		}
	}

	static void send(PrintWriter out, String line)
	{
		synchronized (out)
		{
			out.print(line + "\r\n");
			out.flush();
		}
	}

	static String time()
	{
		return "T," + ZonedDateTime.now(MARKET).format(DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss"));
	}

	static double price(String symbol, long millis)
	{
		double base = 20 + Math.floorMod(symbol.hashCode(), 18000) / 100.0;
		return base * (1 + 0.01 * Math.sin(millis / 60000.0));
	}

	/** fields: 1 symbol, 2 market, 3 last, 7 size, 10/11 bid/ask, 12/13 sizes, 17 time and type, 24 delay, 30 date, 32 extended last */
	static String quote(String symbol, long millis, char type)
	{
		String[] f = new String[45];
		Arrays.fill(f, "");
		ZonedDateTime now = ZonedDateTime.now(MARKET);
		String last = String.format(Locale.ROOT, "%.2f", price(symbol, millis));
		f[0] = "Q";
		f[1] = symbol;
		f[2] = symbol.startsWith("@") ? "3" : "2";
		f[3] = last;
		f[7] = String.valueOf(100 * (1 + Math.floorMod(millis / 1000, 9)));
		f[10] = String.format(Locale.ROOT, "%.2f", price(symbol, millis) - 0.01);
		f[11] = String.format(Locale.ROOT, "%.2f", price(symbol, millis) + 0.01);
		f[12] = String.valueOf(100 * (1 + Math.floorMod(millis / 1000 + 3, 9)));
		f[13] = String.valueOf(100 * (1 + Math.floorMod(millis / 1000 + 6, 9)));
		f[17] = now.format(DateTimeFormatter.ofPattern("HH:mm:ss")) + type;
		f[24] = "0";
		f[30] = now.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		f[32] = last;
		return String.join(",", f);
	}
}
