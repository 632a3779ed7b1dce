/*
 * Stand-in for the desktop host program: the native agent on the user's Windows machine that a
 * desktop portal drives through com.welrovex.client.ORemoteORB (COM automation, scripts, files,
 * registry, browser). That program is not part of this project and does not run here. This plain
 * program connects to the portal's desktop ORB port (-desktop_orb, 8082) and answers requests in
 * ORemoteORB's framing (request: byte 1, int host id, int opcode, int length, bytes; reply: byte 2,
 * int length, bytes; error: byte 3, int status; little-endian), for the hosts the jobs use:
 *  - 6, registry manager: detectJavaHome answers this program's own java.home;
 *  - 7, file manager: the drives are the one-letter folders of its root folder ("C:\a" is <root>/C/a);
 *  - 2, scripting: JavaScript run by Rhino; an object the portal adds calls back to scripting
 *    client 0 for each method the script calls.
 * Other hosts and opcodes get the error reply.
 *
 *   java -cp "target/classes:target/lib/*" desktophost.ODesktopHost [host [port [root]]]
 */
package desktophost;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welrovex.client.OFileManager;
import com.welrovex.client.OProperty;
import com.welrovex.client.ORegistryManager;
import com.welrovex.client.ORequestBroker;
import com.welrovex.client.OScriptingClient;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class ODesktopHost
{
	static final int E_NOTIMPL = 0x80004001;
	static final int E_FAIL = 0x80004005;
	static final int REGDB_E_CLASSNOTREG = 0x80040154;
	static final int DISP_E_EXCEPTION = 0x80020009;
	static final int ERROR_FILE_NOT_FOUND = 0x80070002;

	DataInputStream m_In;
	OutputStream m_Out;
	File m_Root;
	Context m_Context;
	Scriptable m_Scope;
	Map<Integer, String[][]> m_Types = new HashMap<>();  // type id -> per method: name, parameter types

	public static void main(String[] args) throws Exception
	{
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8082;
		File root = new File(args.length > 2 ? args[2] : ".");
		try (Socket socket = new Socket(host, port))
		{
			System.out.println("Desktop host connected to " + host + ":" + port + ", drives in " + root.getAbsolutePath());
			new ODesktopHost(socket, root).serve();
		}
	}

	public ODesktopHost(Socket socket, File root) throws IOException
	{
		m_In = new DataInputStream(socket.getInputStream());
		m_Out = socket.getOutputStream();
		m_Root = root.getAbsoluteFile();
	}

	/** Answers requests until the portal closes the connection. */
	public void serve() throws IOException
	{
		m_Context = Context.enter();
		try
		{
			resetScript();
			int msg;
			while ((msg = m_In.read()) == ORequestBroker.MSG_REQUEST)
			{
				int hostid = readInt(), opcode = readInt();
				Reader req = new Reader(readFully(readInt()));
				Writer reply = new Writer();
				try
				{
					handle(hostid, opcode, req, reply);
				}
				catch (HostError e)
				{
					sendError(e.m_Status);
					continue;
				}
				catch (RuntimeException e)
				{
					System.out.println("Request failed: " + e);
					sendError(E_FAIL);
					continue;
				}
				m_Out.write(ORequestBroker.MSG_REPLY);
				reply.send(m_Out);
			}
		}
		finally
		{
			Context.exit();
		}
	}

	void handle(int hostid, int opcode, Reader req, Writer reply) throws IOException
	{
		switch (hostid)
		{
			case ORequestBroker.HOSTID_SCRIPTING: script(opcode, req, reply); break;
			case ORequestBroker.HOSTID_REGISTRYMANAGER:
				if (opcode != ORegistryManager.OP_DETECT_JAVA_HOME)
					throw new HostError(E_NOTIMPL);
				reply.string(System.getProperty("java.home"));
				break;
			case ORequestBroker.HOSTID_FILEMANAGER: file(opcode, req, reply); break;
			default: throw new HostError(REGDB_E_CLASSNOTREG);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// File manager
	// ---------------------------------------------------------------------------------------------
	File toFile(String path)
	{
		String p = path.replace('\\', '/');
		if (p.length() >= 2 && p.charAt(1) == ':')
			p = Character.toUpperCase(p.charAt(0)) + p.substring(2);
		return new File(m_Root, p);
	}

	void file(int opcode, Reader req, Writer reply) throws IOException
	{
		try
		{
			switch (opcode)
			{
				case OFileManager.OP_LIST_DRIVES:
					for (String name : sorted(m_Root.list()))
						if (name.length() == 1 && Character.isLetter(name.charAt(0)) && new File(m_Root, name).isDirectory())
							reply.string(name + ":\\");
					reply.string("");
					break;
				case OFileManager.OP_LIST_FOLDERS: case OFileManager.OP_LIST_FILES: case OFileManager.OP_LIST_FOLDERS_AND_FILES:  // folders, files, both, of a search path such as C:\data\*.*
				{
					String search = req.string();
					File folder = toFile(search.substring(0, Math.max(search.lastIndexOf('\\'), 0)));
					String pattern = search.substring(search.lastIndexOf('\\') + 1);
					String regex = pattern.equals("*.*") ? ".*" : pattern.replace(".", "\\.").replace("*", ".*").replace("?", ".");
					if (!folder.isDirectory())
						throw new FileNotFoundException(search);
					List<String> names = new ArrayList<>();
					if (opcode != OFileManager.OP_LIST_FILES && folder.toPath().getNameCount() > m_Root.toPath().getNameCount() + 1)
						names.addAll(Arrays.asList(".", ".."));
					for (String name : sorted(folder.list()))
						if (name.matches(regex) && (new File(folder, name).isDirectory() ? opcode != OFileManager.OP_LIST_FILES : opcode != OFileManager.OP_LIST_FOLDERS))
							names.add(name);
					for (String name : names)
						reply.string(name);
					reply.string("");
					break;
				}
				case OFileManager.OP_LOAD_FILE:  // load file: size, bytes
				{
					byte[] data = Files.readAllBytes(toFile(req.string()).toPath());
					reply.putInt(data.length);
					reply.bytes(data);
					break;
				}
				case OFileManager.OP_GET_TEMP_FILENAME:  // temporary file name, without extension; the file is created
				{
					File temp = toFile("C:\\Temp");
					temp.mkdirs();
					reply.string("C:\\Temp\\" + File.createTempFile("wvx", "", temp).getName());
					break;
				}
				case OFileManager.OP_CAN_WRITE_FILE:
				{
					File f = toFile(req.string());
					reply.putInt((f.exists() ? f.canWrite() : f.getParentFile().canWrite()) ? 1 : 0);
					break;
				}
				case OFileManager.OP_DELETE_FILE: toFile(req.string()).delete(); break;
				case OFileManager.OP_COPY_FILE:
				{
					File src = toFile(req.string());
					Files.copy(src.toPath(), toFile(req.string()).toPath(), StandardCopyOption.REPLACE_EXISTING);
					break;
				}
				default: throw new HostError(E_NOTIMPL);
			}
		}
		catch (FileNotFoundException | NoSuchFileException e)
		{
			throw new HostError(ERROR_FILE_NOT_FOUND);
		}
		catch (HostError e)
		{
			throw e;
		}
		catch (IOException e)
		{
			throw new HostError(E_FAIL);
		}
	}

	static String[] sorted(String[] names)
	{
		if (names == null)
			return new String[0];
		Arrays.sort(names);
		return names;
	}

	// ---------------------------------------------------------------------------------------------
	// Scripting
	// ---------------------------------------------------------------------------------------------
	void resetScript()
	{
		m_Scope = m_Context.initStandardObjects();
		m_Types.clear();
	}

	void script(int opcode, Reader req, Writer reply) throws IOException
	{
		try
		{
			switch (opcode)
			{
				case OScriptingClient.OP_ADD_CODE: case OScriptingClient.OP_EXEC_STATEMENT: eval(req.string()); break;
				case OScriptingClient.OP_ADD_OBJECT:
				{
					String name = req.string();
					ScriptableObject.putProperty(m_Scope, name, req.value(this));
					break;
				}
				case OScriptingClient.OP_EVAL: reply.value(eval(req.string())); break;
				case OScriptingClient.OP_RESET: case OScriptingClient.OP_BEGIN_SESSION: case OScriptingClient.OP_END_SESSION: resetScript(); break;
				default: throw new HostError(E_NOTIMPL);
			}
		}
		catch (RhinoException e)
		{
			System.out.println("Script error: " + e.getMessage());
			throw new HostError(DISP_E_EXCEPTION);
		}
	}

	Object eval(String code)
	{
		return m_Context.evaluateString(m_Scope, code, "script", 1, null);
	}

	/** A script object standing for an object of the portal: its methods call scripting client 0. */
	class ODispatchProxy extends NativeObject
	{
		int m_ObjID;

		ODispatchProxy(int objid, int typeid)
		{
			m_ObjID = objid;
			setPrototype(ScriptableObject.getObjectPrototype(m_Scope));
			setParentScope(m_Scope);
			String[][] methods = m_Types.get(typeid);
			for (int i = methods.length - 1; i >= 0; i--)
			{
				final int methodid = i;
				final String[] method = methods[i];
				// Of methods with one name, the first taking as many parameters as given is called.
				BaseFunction f = (BaseFunction)(has(method[0], this) ? get(method[0], this) : null);
				final BaseFunction next = f;
				put(method[0], this, new BaseFunction()
				{
					public Object call(Context cx, Scriptable scope, Scriptable thisobj, Object[] args)
					{
						if (next != null && args.length != method.length - 1)
							return next.call(cx, scope, thisobj, args);
						return invoke(m_ObjID, methodid, method, args);
					}
				});
			}
		}
	}

	Object invoke(int objid, int methodid, String[] method, Object[] args)
	{
		try
		{
			Writer req = new Writer();
			req.putInt(objid);
			req.putInt(methodid);
			req.putShort(args.length);
			for (int i = 0; i < args.length; i++)
			{
				req.putInt(i);
				req.argument(i + 1 < method.length ? Integer.parseInt(method[i + 1]) : 14, args[i]);
			}
			m_Out.write(ORequestBroker.MSG_REQUEST);
			req.putIntAt(0);  // client id
			req.putIntAt(OScriptingClient.REQUEST_INVOKE_METHOD);
			req.send(m_Out);
			if (m_In.read() != ORequestBroker.MSG_REPLY)
				throw new IOException("No reply to the callback");
			return new Reader(readFully(readInt())).value(this);
		}
		catch (IOException e)
		{
			throw Context.reportRuntimeError("Callback failed: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Coding
	// ---------------------------------------------------------------------------------------------
	int readInt() throws IOException
	{
		return ByteBuffer.wrap(readFully(4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	byte[] readFully(int len) throws IOException
	{
		byte[] buf = new byte[len];
		m_In.readFully(buf);
		return buf;
	}

	void sendError(int status) throws IOException
	{
		Writer w = new Writer();
		w.putInt(status);
		m_Out.write(ORequestBroker.MSG_REPLY_ERROR);
		m_Out.write(w.m_Bytes.toByteArray());
		m_Out.flush();
	}

	static class HostError extends IOException
	{
		int m_Status;

		HostError(int status)
		{
			super(Integer.toHexString(status));
			m_Status = status;
		}
	}

	static class Reader
	{
		ByteBuffer m_Buf;

		Reader(byte[] content)
		{
			m_Buf = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
		}

		String string()
		{
			byte[] b = new byte[m_Buf.getInt()];
			m_Buf.get(b);
			return new String(b, StandardCharsets.UTF_8);
		}

		/** A typed value as the portal writes it: short type, then the value. */
		Object value(ODesktopHost host)
		{
			short type = m_Buf.getShort();
			switch (type)
			{
				case OProperty.TYPE_BOOL: return m_Buf.get() != 0;
				case OProperty.TYPE_UBYTE: return (int)m_Buf.get();
				case OProperty.TYPE_SHORT: return (int)m_Buf.getShort();
				case OProperty.TYPE_INT: case OProperty.TYPE_UNKNOWN: return m_Buf.getInt();
				case OProperty.TYPE_FLOAT: return (double)m_Buf.getFloat();
				case OProperty.TYPE_DOUBLE: return m_Buf.getDouble();
				case OProperty.TYPE_DATE:
				{
					String date = m_Buf.getShort() + "-" + m_Buf.get() + "-" + m_Buf.get() + "-" + m_Buf.get() + ":" + m_Buf.get() + ":" + m_Buf.get();
					m_Buf.get();  // time zone
					return date;
				}
				case OProperty.TYPE_CURRENCY: return (double)m_Buf.getLong();
				case OProperty.TYPE_STRING: return string();
				case OProperty.TYPE_DISPATCH: case OProperty.TYPE_DISPATCH_WITH_TYPEINFO:
				{
					int objid = m_Buf.getInt(), typeid = m_Buf.getInt();
					if (type == OProperty.TYPE_DISPATCH_WITH_TYPEINFO)
					{
						String[][] methods = new String[m_Buf.getShort()][];
						for (int i = 0; i < methods.length; i++)
						{
							String name = string();
							String[] m = new String[m_Buf.getShort() + 1];
							m[0] = name;
							for (int j = 1; j < m.length; j++)
								m[j] = Short.toString(m_Buf.getShort());
							m_Buf.getShort();  // return type
							methods[i] = m;
						}
						host.m_Types.put(typeid, methods);
					}
					return host.new ODispatchProxy(objid, typeid);
				}
				default: return null;  // empty, null
			}
		}
	}

	static class Writer
	{
		ByteArrayOutputStream m_Bytes = new ByteArrayOutputStream();
		ByteBuffer m_Buf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		byte[] m_Head = new byte[0];

		void put(int len)
		{
			m_Bytes.write(m_Buf.array(), 0, len);
			m_Buf.clear();
		}

		void putShort(int v) { m_Buf.putShort((short)v); put(2); }
		void putInt(int v) { m_Buf.putInt(v); put(4); }
		void putDouble(double v) { m_Buf.putDouble(v); put(8); }
		void bytes(byte[] b) { m_Bytes.write(b, 0, b.length); }

		void string(String s)
		{
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			putInt(b.length);
			bytes(b);
		}

		/** Puts an int in the head, which goes out before the length. */
		void putIntAt(int v)
		{
			byte[] head = Arrays.copyOf(m_Head, m_Head.length + 4);
			ByteBuffer.wrap(head, m_Head.length, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(v);
			m_Head = head;
		}

		/** A script value with its type: bool, int, double, string, a portal object, or null. */
		void value(Object v)
		{
			if (v instanceof Boolean)
			{
				putShort(OProperty.TYPE_BOOL);
				m_Bytes.write((Boolean)v ? 1 : 0);
			}
			else if (v instanceof Number && ((Number)v).doubleValue() == ((Number)v).intValue())
			{
				putShort(OProperty.TYPE_INT);
				putInt(((Number)v).intValue());
			}
			else if (v instanceof Number)
			{
				putShort(OProperty.TYPE_DOUBLE);
				putDouble(((Number)v).doubleValue());
			}
			else if (v instanceof ODispatchProxy)
			{
				putShort(OProperty.TYPE_DISPATCH);
				putInt(((ODispatchProxy)v).m_ObjID);
			}
			else if (v == null || v instanceof Undefined)
				putShort(v == null ? OProperty.TYPE_NULL : OProperty.TYPE_EMPTY);
			else
			{
				putShort(OProperty.TYPE_STRING);
				string(Context.toString(v));
			}
		}

		/** An argument converted to the parameter type the portal named for it. */
		void argument(int type, Object v)
		{
			switch (type)
			{
				case OProperty.TYPE_BOOL: value(Context.toBoolean(v)); break;
				case OProperty.TYPE_UBYTE: case OProperty.TYPE_SHORT: case OProperty.TYPE_INT: putShort(type); putNumber(type, Context.toNumber(v)); break;
				case OProperty.TYPE_FLOAT: putShort(OProperty.TYPE_FLOAT); m_Buf.putFloat((float)Context.toNumber(v)); put(4); break;
				case OProperty.TYPE_DOUBLE: putShort(OProperty.TYPE_DOUBLE); putDouble(Context.toNumber(v)); break;
				default: value(v);
			}
		}

		void putNumber(int type, double d)
		{
			if (type == OProperty.TYPE_UBYTE)
				m_Bytes.write((int)d);
			else if (type == OProperty.TYPE_SHORT)
				putShort((int)d);
			else
				putInt((int)d);
		}

		void send(OutputStream out) throws IOException
		{
			out.write(m_Head);
			ByteBuffer len = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(m_Bytes.size());
			out.write(len.array());
			m_Bytes.writeTo(out);
			out.flush();
		}
	}
}
