package com.pelmevik.server;

import com.welrovex.server.OServer;
import com.welrovex.server.OServerEvent;
import com.welrovex.server.OServerSession;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;
import com.pelmevik.common.OPelmeVikException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
*	Server-side Socket Session for a TraderService. Does not do anything of its own except create the TraderServiceListener and forward client activity to the listener. Sessions are created for each new connection, and are kept live while the socket connection is live.
*

* 
*/

public class OPelmeVikServiceSession extends OServerSession
{
	public static final int BASETYPE_LOGIN=0x10;
	public static final int BASETYPE_BINARY=0x20;
	public static final int BASETYPE_TEXT=0x30;
	public static final int BASETYPE_XML=0x40;
	public static final int BASETYPE_FILE=0x50;
	public static final int BASETYPE_STATUS=0x60;
	public static final int BASETYPE_CUSTOM=0x70;


	public static final int TYPE_LOGIN=0x10;
	public static final int TYPE_BINARY=0x20;
	public static final int TYPE_TEXT=0x30;
	public static final int TYPE_XML=0x40;
	public static final int TYPE_FILE=0x50;
	public static final int TYPE_ERROR=0x61;
	public static final int TYPE_LOGIN_OK=0x62;
	public static final int TYPE_LOGIN_FAILED=0x63;
	public static final int TYPE_DISCONNECT=0x64;	
	OPelmeVikService m_PelmeVikService;
	DataInputStream m_DataIn;
	DataOutputStream m_DataOut;
	boolean m_Live;	
	IPelmeVikServiceListener m_PelmeVikServiceListener;
	byte[] m_Buffer;
	
	public OPelmeVikServiceSession(OServer server, OPelmeVikService tmsvc) throws Exception
	{
		super(server);
		m_PelmeVikService=tmsvc;
	}
	
	/**
	 * Runs from main(), once bind() has set the streams. The session lasts as long as the
	 * connection, so the idle read timeout that bind() sets is lifted, or until the portal stops.
	 */
	public void init() throws Exception
	{
		if(m_Socket!=null) m_Socket.setSoTimeout(0);
		setInterestedServerEvents(new int[]{OServerEvent.ON_SERVER_SHUTDOWN_SIGNAL});
		m_DataIn=new DataInputStream(m_In);
		m_DataOut=new DataOutputStream(m_Out);
		m_Live=true;
	}
			
	public void main() throws Exception
	{
		// The streams exist once the session is bound to its socket.
		init();
		while(m_Live)
 		{
 			try
 			{
 				int type=m_DataIn.readByte();
 				int basetype=getBaseType(type);
 				switch(basetype)
 				{
 					case BASETYPE_LOGIN:
 					{
 						String serviceid=m_DataIn.readUTF();
 						String client_credential=m_DataIn.readUTF();
 						try
						{
							createServiceListener(serviceid,client_credential);
						}
						catch(OPelmeVikException e)
						{
							sendStatus(TYPE_LOGIN_FAILED,e.getMessage());
						}
 					}
 					break;
    				case BASETYPE_BINARY:
    				{
    					int size=m_DataIn.readInt();
    					if(size<0) throw new java.io.IOException("Invalid message size.");
    					if(m_Buffer==null) m_Buffer=new byte[0];
    					int filled=0;
    					while(filled<size)
    					{
    						if(m_Buffer.length<=filled)
    						{
    							byte[] grown=new byte[(int)Math.min(size,Math.max(4096L,2L*filled))];
    							System.arraycopy(m_Buffer,0,grown,0,filled);
    							m_Buffer=grown;
    						}
    						int n=m_DataIn.read(m_Buffer,filled,Math.min(m_Buffer.length,size)-filled);
    						if(n<0) throw new java.io.EOFException();
    						filled+=n;
    					}
    					m_PelmeVikServiceListener.onBinaryMessage(type,m_Buffer,0,size);
    				}
    				break;
    				case BASETYPE_TEXT:
    				{    				
    					String text=m_DataIn.readUTF();
    					m_PelmeVikServiceListener.onTextMessage(type,text);
    				}
    				break;
    				case BASETYPE_XML:
    				{
    					String xmltext=m_DataIn.readUTF();
    					ODOM dom=new ODOM();
						dom.createFromFragment(xmltext);
						XMLCursor root=dom.newCursor();
    					m_PelmeVikServiceListener.onXMLMessage(type,root);
    				}
    				break;
    				case BASETYPE_FILE:
   					{
   						String filepath=m_DataIn.readUTF();
   						long len=m_DataIn.readLong();
   						// the sender's path is kept inside this machine's working folder
   						if(!new File(filepath).getCanonicalPath().startsWith(new File("").getCanonicalPath()+File.separator))
   							throw new java.io.IOException("File outside the working folder: "+filepath);
   						FileOutputStream fos=new FileOutputStream(filepath);
   						
   						byte[] buf=new byte[4096];
						int chunkread;						
						long written=0;
   						while(written<len)
   						{
   							long chunksize=len-written;   							
   							if(chunksize>buf.length)
   								chunksize=buf.length;
							
   							chunkread=m_DataIn.read(buf,0,(int)chunksize);
   							if(chunkread<0) throw new java.io.EOFException();
							written+=chunkread;
   							
   							if(chunkread>0)
   							{
   								fos.write(buf,0,chunkread);
   							}   							
   						}
   						fos.close();
   						m_PelmeVikServiceListener.onFile(type,filepath);
   					}
   					break;
   					case BASETYPE_STATUS:
   					{
   						String text=m_DataIn.readUTF();
   						m_PelmeVikServiceListener.onStatus(type,text);
   						if(type==TYPE_DISCONNECT)
  						{
   							m_PelmeVikServiceListener.onDisconnect();
   							//
   							// Shutdown the client session.
							//   							
							m_Live=false;
							m_Socket.close();
   						}
   					}
   					break;
   					case BASETYPE_CUSTOM:
   					{   					
   						m_PelmeVikServiceListener.onCustomMessage(type,m_DataIn); 
   					}
   					break;
				}
			}
			catch(Exception e)
			{   	    		
   	    		m_Live=false;
   	    		if(m_PelmeVikServiceListener!=null) m_PelmeVikServiceListener.onDisconnect();
   	    		try
				{
				m_Socket.close();
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
				}
   	    	}
   	    }
   	    // ends here after the session has been shut down.
	}
	
	/**
	 * The portal's stop signal closes the socket, so the read waiting for the client ends.
	 */
	public void onServerEvent(OServerEvent event) throws Exception
	{
		if(event.m_Type==OServerEvent.ON_SERVER_SHUTDOWN_SIGNAL) m_Socket.close();
	}
	
	public static int getBaseType(int type)
	{
		// The upper nibble of the type byte selects the base type.
		return type&0xF0;
	}
	
	public void createServiceListener(String serviceid,String client_credential) throws Exception
	{
    	String classname=m_PelmeVikService.lookupServiceListener(serviceid);
    	if(classname==null)
    	{
    		throw new OPelmeVikException(OPelmeVikException.SERVICE_UNKNOWN,"Service unknown.");			
		}		
		Class listenerClass=Class.forName(classname);
		try
		{
			m_PelmeVikServiceListener=(IPelmeVikServiceListener)listenerClass.newInstance();
		}
		catch(Exception e)
		{
			throw new OPelmeVikException(OPelmeVikException.SERVICE_UNKNOWN,"Service unknown.");		
		}
		// The listener has its session, and the client its login status, before onLogin sends
		// the first request.
		m_PelmeVikServiceListener.onConnect(this);
		sendStatus(TYPE_LOGIN_OK,serviceid);
		m_PelmeVikServiceListener.onLogin(client_credential);		
	}
	
	public void flush() throws Exception
	{
		m_DataOut.flush();
	}
	
	public void sendBinaryMessage(int type,byte[] binmsg) throws Exception
	{
		m_DataOut.writeByte(type);
		m_DataOut.writeInt(binmsg.length);
		m_DataOut.write(binmsg);
		flush();
	}
	
	public void sendTextMessage(int type,String msg) throws Exception
	{
		m_DataOut.writeByte(type);
		m_DataOut.writeUTF(msg);
		flush();		
	}
	
	public void sendXMLMessage(int type,String xml) throws Exception
	{
		m_DataOut.writeByte(type);
		m_DataOut.writeUTF(xml);
		flush();		
	}
	
	public void sendFile(int type,String filepath) throws Exception
	{
		//		
		// This method supports LARGE files by streaming them in chunks.
		//		
		m_DataOut.writeByte(type);
		m_DataOut.writeUTF(filepath);
		File file=new File(filepath);
		long len=file.length();
		m_DataOut.writeLong(len);
		byte[] buf=new byte[4096];
		FileInputStream fis=new FileInputStream(filepath);
		int chunkread;
		long written=0;
		while(written<len)
		{
			long chunksize=len-written;   							
   			if(chunksize>buf.length)
   			{
   				chunksize=buf.length;
   			}   			
   			chunkread=fis.read(buf,0,(int)chunksize);   			
   			written+=chunkread;
   			if(chunkread>0)
   			{
   				m_DataOut.write(buf,0,chunkread);
   			}
   		}
   		fis.close();
   		flush();
	}
	
	public DataOutputStream sendCustomMessage(int type) throws Exception
	{
		m_DataOut.write(type);
		return m_DataOut;
	}
	
	public void sendStatus(int type,String text) throws Exception
	{
		m_DataOut.writeByte(type);
		m_DataOut.writeUTF(text);
		flush();
	}
}
