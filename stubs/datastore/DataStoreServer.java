/*
 * Stand-in for the outside key/value store script (datastore.php on the store host), which is not
 * part of this project. It keeps values in memory by key:
 *   POST /datastore.php   form body key=..&value=..  stores the value, answers "OK"
 *   GET  /datastore/<key>                            answers the stored value, 404 if none
 * Start: java -cp ... datastore.DataStoreServer [port]   (default port 80)
 */
package datastore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataStoreServer
{
	final Map<String, String> m_Values = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = new DataStoreServer().start(port);
		System.out.println("Data store listening at " + server.getAddress().getPort());
	}

	public HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/datastore.php", this::put);
		server.createContext("/datastore/", this::get);
		server.start();
		return server;
	}

	void put(HttpExchange ex) throws IOException
	{
		String key = null, value = null;
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String name = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
			String val = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (name.equals("key")) key = val;
			else if (name.equals("value")) value = val;
		}
		if (key == null || value == null)
		{
			reply(ex, 400, "key and value required");
			return;
		}
		m_Values.put(key, value);
		reply(ex, 200, "OK");
	}

	void get(HttpExchange ex) throws IOException
	{
		String key = ex.getRequestURI().getPath().substring("/datastore/".length());
		String value = m_Values.get(key);
		if (value == null) reply(ex, 404, "not found");
		else reply(ex, 200, value);
	}

	static void reply(HttpExchange ex, int status, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
	}
}
