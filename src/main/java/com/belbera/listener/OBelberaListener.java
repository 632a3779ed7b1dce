package com.belbera.listener;

import com.welrovex.client.OTypeCoder;
import com.welrovex.xml.XMLCursor;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * OBelberaListener is an example class that shows how to read the tick data one message at a time
 * sent by BelberaServer.
 */
public class OBelberaListener implements Runnable{
	MulticastSocket m_BelberaSocket;
	InetAddress m_BelberaGroup;
	public static final int BELBERA_PORT=23465;
	public static final String BELBERA_GROUPIP="225.15.15.15";
	public static final int MESSAGE_SIZE=20;
	public static final int MAX_MESSAGECOUNT_PER_DATAGRAM=20;
	/**
	 * Room for 20 messages of 20 bytes (400 bytes), the most the server puts in one datagram.
	 */
	byte[] m_DatagramBuffer = new byte[MAX_MESSAGECOUNT_PER_DATAGRAM*MESSAGE_SIZE];
	DatagramPacket m_DatagramPacket;
	
	ITickerListener[] m_TickerListeners ;

	public OBelberaListener(){
		try {
			m_DatagramPacket = new DatagramPacket(m_DatagramBuffer,m_DatagramBuffer.length);
			m_BelberaGroup = InetAddress.getByName(BELBERA_GROUPIP);
			m_BelberaSocket=new MulticastSocket(BELBERA_PORT);
			m_BelberaSocket.joinGroup(m_BelberaGroup);
			// Only three listener slots exist, so at most three listeners are ever called.
			m_TickerListeners =new ITickerListener[3];
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	public void configure(XMLCursor configroot) throws Exception{
		
	}
	
	/**
	 * Takes the first empty slot. When all three are used the listener is dropped without notice,
	 * and registering the same listener twice makes it receive each tick twice.
	 */
	public void registerTickerListener(ITickerListener l){
		for (int i=0;i<m_TickerListeners.length;i++){
			if(m_TickerListeners[i]==null){
				m_TickerListeners[i]=l;
				break;
			}
		}
	}

	public synchronized boolean isLive() {
		return m_Live;
	}

	public void shutDown() {
		m_Live = false;
	}
	boolean m_Live=true;
	public void run() {
		while(isLive()){
			readPacket();
		}
	}

	/**
	 * BelberaServer sends ticks in the multicast message in the form
	 * 0-3 < 4 bytes>	epochtime
	 * 4-7 < 4 bytes>	tickerid
	 * 8-11 < 4 bytes>	ticktype
	 * 12-19 < 8 bytes>	value
	 * 
	 * if the number of ticks collected is larger than 20 ticks, an UDP packet will
	 * include up to 20 ticks. Each tick is 20 bytes. 
	 *
	 */
	private void readPacket(){
		try {
			m_BelberaSocket.receive(m_DatagramPacket);
			// getLength is the byte count actually received, so only the messages in this datagram
			// are decoded.
			int len=m_DatagramPacket.getLength();
			int offset=m_DatagramPacket.getOffset();
			byte[] data= m_DatagramPacket.getData();
			readMessages(data,offset,len);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void readMessages(byte[] buf, int offset, int len){
		// Each pass consumes 20 bytes (4+4+4+8), so a 400-byte datagram gives each listener 20
		// onTick calls.
		int pos = offset;
		while(pos<offset+len){
			int epochtime=OTypeCoder.toInt(buf, pos);
			pos+=4;
			int tickerid= OTypeCoder.toInt(buf, pos);
			pos+=4;
			int ticktype = OTypeCoder.toInt(buf, pos);
			pos+=4;
			double value = OTypeCoder.toDouble(buf, pos);
			pos+=8;
			for (int i=0;i<m_TickerListeners.length;i++){
				if (m_TickerListeners[i]!=null){
					m_TickerListeners[i].onTick(epochtime, tickerid, ticktype, value);
				}
			}
		}
		
	}

}
