/*
 * Requests go out as custom messages: a type code, then the tradable id as an int and any
 * expression or path as UTF strings. Replies come back through onCustomMessage for load and save
 * completions, and through onBinaryMessage for the packed exchange list. onConnect must come
 * before any request, since it supplies the session that every send uses.
 */
package com.pelmevik.solleren;

import com.welrovex.client.OTypeCoder;
import com.pelmevik.server.IPelmeVikServiceListener;
import com.pelmevik.server.OPelmeVikServiceSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;

     /**
      * Sends tape requests over a service session and passes the replies to the OSolleRenService
      * singleton. It registers on login and unregisters on disconnect.
      */
     public class 
     ORemoteSolleRenServiceProvider 
     extends OSolleRenServiceProvider 
     implements IPelmeVikServiceListener
    {
	/**
	 * Request codes, the file tag and reply codes; the peer must use the same values, since
	 * replies are dispatched on these codes alone.
	 */
	public static final int
		TYPE_LIST_EXCHANGES=	0x71,
		TYPE_LOAD_SOLLEREN=	0x72,
		TYPE_LOAD_COMPUTEDTAPE=	0x73,
		TYPE_SAVE_COMPUTEDTAPE=	0x74,

		
		TYPE_TAPE_FILE=			0x51,
		
		TYPE_ON_LIST_EXCHANGES=		0x21,	

		TYPE_ON_LOADED_SOLLEREN=				0x75,
		TYPE_ON_LOADED_COMPUTEDTAPE=			0x76,
		TYPE_ON_SAVED_COMPUTEDTAPE=				0x77;
	
		/**
		 * Null until onConnect, so a request sent before connecting throws NullPointerException.
		 */
		OPelmeVikServiceSession
			m_PelmeVikServiceSession;
		String
			m_ClientCredential;
		
	@Override public void 	listExchanges() throws Exception
	{
		m_PelmeVikServiceSession.sendCustomMessage(TYPE_LIST_EXCHANGES).flush();
	}
	@Override public void 	loadSolleRen(int exchange_tradableid) throws Exception
	{
		DataOutputStream os=m_PelmeVikServiceSession.sendCustomMessage(TYPE_LOAD_SOLLEREN);
		os.writeInt(exchange_tradableid);
		os.flush();
	}
	@Override public void 	loadComputedTape(int exchange_tradableid, String calculation) throws Exception
	{
		DataOutputStream os=m_PelmeVikServiceSession.sendCustomMessage(TYPE_LOAD_COMPUTEDTAPE);
		os.writeInt(exchange_tradableid);
		os.writeUTF(calculation);
		os.flush();
	}
	@Override public void	saveComputedTape(int exchange_tradableid, String calculation,String computedtape_path) throws Exception
	{
		// The tape file goes out first, followed by the save request that names the same path.
		m_PelmeVikServiceSession.sendFile(TYPE_TAPE_FILE,computedtape_path);
		
		DataOutputStream os=m_PelmeVikServiceSession.sendCustomMessage(TYPE_SAVE_COMPUTEDTAPE);
		os.writeInt(exchange_tradableid);
		os.writeUTF(calculation);
		os.writeUTF(computedtape_path);
		os.flush();
	}
		
	    @Override public void onConnect(OPelmeVikServiceSession provider_session){m_PelmeVikServiceSession=provider_session;}
	    /**
	     * Registering alone routes no requests here; findServiceProvider returns this provider
	     * only after the exchange list reply arrives. A failure to send the list request is
	     * printed, and login carries on.
	     */
	    @Override public void onLogin(String client_credentials)
	    {
	    		m_ClientCredential=client_credentials;
	    		OSolleRenService.getInstance().registerServiceProvider(this);
	    		// The exchanges listed in reply route the tape requests to this provider.
	    		try{listExchanges();}catch(Exception e){e.printStackTrace();}
	    }

	    @Override public void onTextMessage(int msgtype, String msg) {}
	    @Override public void onStatus(int msgtype, String msg) {}
	    @Override public void onXMLMessage(int msgtype, com.welrovex.xml.XMLCursor profile) {}
	    @Override public void onFile(int filetype, String path) {}
	    @Override public void onCustomMessage(int msgtype, DataInputStream is)
	    {
	    		try
	    		{
		    		// Fields are read in the order the peer wrote them. Unknown types are ignored,
		    		// and read or callback errors are printed and swallowed.
		    		if(msgtype==TYPE_ON_LOADED_SOLLEREN)
		    		{
		    			int tradable=is.readInt();
		    			String path=is.readUTF();
		    			OSolleRenService.getInstance().onLoadedSolleRen(tradable, path);
		    		}
		    		else if(msgtype==TYPE_ON_LOADED_COMPUTEDTAPE)
		    		{
		    			int tradable=is.readInt();
		    			String expression=is.readUTF();
		    			String path=is.readUTF();
		    			OSolleRenService.getInstance().onLoadedComputedTape(tradable, expression,path);
		    		}
		    		else if(msgtype==TYPE_ON_SAVED_COMPUTEDTAPE)
		    		{
		    			int tradable=is.readInt();
		    			String expression=is.readUTF();
		    			OSolleRenService.getInstance().onSavedComputedTape(tradable, expression);
		    		}
	    		}
	    		catch(Exception e){e.printStackTrace();}
	    }
	    @Override public void onBinaryMessage(int msgcode, byte[] msg, int begin, int len)
	    {
	    		if(msgcode==TYPE_ON_LIST_EXCHANGES)
	    		{
	    			// The payload is packed 4-byte ints. For example, len 12 gives three ids read
	    			// at begin, begin+4 and begin+8, and any leftover bytes fewer than 4 are
	    			// skipped.
	    			int n=len/4;
	    			int[] exchangeids=new int[n];
	    			int p=begin;
	    			for(int i=0;i<n;i++)
	    			{
	    				exchangeids[i]=OTypeCoder.toInt(msg,p);p+=4;
	    			}
	    			OSolleRenService.getInstance().onListExchanges(this,exchangeids);
	    		}
	    }
	    
	    /**
	     * Drops this provider from the list and from every exchange route it still owns.
	     */
	    @Override public void onDisconnect(){		OSolleRenService.getInstance().unregisterServiceProvider(this);	    }
    }
