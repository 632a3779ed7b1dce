/*
 * Answers quote-tape queries. query hands out a claim number, queues a request and starts a
 * thread. That thread's run takes the oldest queued request, fetches any missing .qot tick files
 * and .qdx index files from the distributor into the local root, and copies the requested byte
 * range into a system resource. After run ends, checkClaim maps the claim to that resource's name
 * and returns null until then. Each .qdx file is a list of int pairs (second, byte offset into the
 * .qot file), and the range cutting is based on it.
 */
package com.alvodor.solleren;

import com.alvodor.common.OTradable;
import com.welrovex.client.OTypeCoder;
import com.welrovex.system.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;

public class OSolleRenServer implements Runnable
{
	static OSolleRenServer g_Instance;

	public static OSolleRenServer getInstance()
	{
		if( g_Instance == null ) {
			g_Instance = new OSolleRenServer();
		}

		return g_Instance;
	}

	/**
	 * Maps an Integer claim to its resource name. Only run fills it, and it does so after output
	 * is closed.
	 */
	Hashtable m_Claims;
	/**
	 * Seeded with the construction time in seconds, and each query takes the next value.
	 */
	int m_NextClaim;
	/**
	 * Each query adds one request and starts one thread that removes one. So a thread may serve a
	 * request other than the one its own query added.
	 */
	LinkedList<OSolleRenRequest> m_Requests;
	String m_SolleRenRoot;
	String m_DistributorURL;

	public OSolleRenServer()
	{
		m_Claims = new Hashtable();
		m_Requests = new LinkedList();

		m_SolleRenRoot = "c:/alvodor/solleren/";
		m_DistributorURL = "http://www.distributor.example/rsrc/";

		m_NextClaim = (int)(System.currentTimeMillis() / 1000L);
	}
	
	public String checkClaim( int claim )
	{
		return (String)m_Claims.get( new Integer(claim) );
	}

	public OSolleRenOutputStream getStockOrFutureOutputStream( int tradable_type, String exchange, String symbol, int year, char level )
	throws Exception
	{
		// For a stock with exchange E, symbol S, level 1 and year Y, the path is root +
		// "STOCK/E/S/L1_Y.qot". Any type that is not a stock goes under FUTURE.
		String path = m_SolleRenRoot + ((tradable_type==OTradable.TYPE_STOCK) ? "STOCK" : "FUTURE") + "/" + exchange + "/" + symbol + "/L" + level + "_" + year + ".qot";
		return new OSolleRenOutputStream( insideRoot( path ) );
	}

	public OSolleRenOutputStream getOptionOutputStream( int tradable_type, String exchange, String symbol, int year, int expiry_month, char level )
	throws Exception
	{
		String mm = "" + expiry_month;
		// Month 3 becomes "03", giving "L1_Y03.qot", which is the name onOptionRequest builds from
		// m_Expiry.
		if ( mm.length() == 1 ) mm = "0" + mm;

		String path = m_SolleRenRoot + ((tradable_type==OTradable.TYPE_STOCK) ? "STOCK" : "FUTURE") + "/" + exchange + "/" + symbol + "/L" + level + "_" + year + mm + ".qot";
		return new OSolleRenOutputStream( insideRoot( path ) );
	}

	/**
	 * Exchange and symbol come from requests, so ".." in them could point outside the root. Both
	 * paths are made canonical first. The trailing separator keeps a sibling folder such as
	 * "solleren2" from passing the prefix test. The path is returned as given, because
	 * downloadDataFile cuts the root text off its front.
	 */
	private String insideRoot( String path )
	throws IOException
	{
		String root = new File( m_SolleRenRoot ).getCanonicalPath();
		if ( root.endsWith( File.separator ) == false ) root = root + File.separator;
		String target = new File( path ).getCanonicalPath();
		if ( target.startsWith( root ) == false ) {
			throw new IOException( "Path outside quote tape root: " + path );
		}
		return path;
	}

	public int query( String type, String exchange, String symbol, String expiry, String strikeprice, String begin, String end, String level )
	{
		int claim = m_NextClaim++;
		OSolleRenRequest req = new OSolleRenRequest( claim, type, exchange, symbol, expiry, strikeprice, begin, end, level );

		synchronized( m_Requests ) {
			m_Requests.add( req );
		}

		Thread t = new Thread( this );
		t.start();

		return claim;
	}

	@Override
	public void run()
	{
		OSolleRenRequest req;
		synchronized( m_Requests ) {
			req = m_Requests.removeFirst();
		}
		String claimrsrc = newClaimRsrc( req.m_Claim );

		try {
			OutputStream output = ResourceManager.getSystemInstance().getOutputStream( ResourceManager.SYSTEM_CONTEXT, claimrsrc );
			// Stock and future requests are cut across yearly files; every other type is read from
			// one option file. A type that does not parse ends in the catch below.
			int type = Integer.parseInt( req.m_Type );
			if ( type == OTradable.TYPE_STOCK || type == OTradable.TYPE_FUTURE )
				this.onStockOrFutureRequest( req, type, output );
			else
				this.onOptionRequest( req, type, output );

			output.flush();
			output.close();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}

		// This runs after the catch, so the claim is recorded even when the output failed part
		// way.
		m_Claims.put( new Integer(req.m_Claim), claimrsrc );
	}

	private String newClaimRsrc( int claim )
	{
		String dirpath = ResourceManager.getSystemInstance().getResourcePath( ResourceManager.SYSTEM_CONTEXT, "/com/alvodor/solleren/" );
		File f = new File( dirpath );
		if ( f.exists() == false ) f.mkdirs();

		// A resource name: the page hands it to the web host, which reads it as one.
		return "/com/alvodor/solleren/c" + claim + ".qot";
	}

	private void onStockOrFutureRequest( OSolleRenRequest request, int type, OutputStream output )
	throws Exception
	{
		int begin = 0;
		int end = (int)(System.currentTimeMillis()/1000L);
		// An empty begin means second 0, and an empty end means the current time.
		if ( request.m_Begin.equals("") == false ) begin = Integer.parseInt( request.m_Begin );
		if ( request.m_End.equals("") == false ) end = Integer.parseInt( request.m_End );

		// Years are taken in the default time zone, so the year boundaries follow that zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( (long)begin * 1000L );
		int beginyear = cal.get( Calendar.YEAR );

		cal.setTimeInMillis( (long)end * 1000L );
		int endyear = cal.get( Calendar.YEAR );

		//	DOWNLOAD ALL DATA FILES WHICH WILL CONTAIN REQUESTED RANGE
		ArrayList<String> datafiles = new ArrayList();
		// Every year's .qot and .qdx are fetched before any output is written.
		for( int year=beginyear; year<=endyear; year++ ) {
			String prefix = insideRoot( m_SolleRenRoot + ((type==OTradable.TYPE_STOCK) ? "STOCK" : "FUTURE") + "/" + request.m_Exchange + "/" + request.m_Symbol + "/" + "L" + request.m_Level + "_" + year );
			datafiles.add( prefix + ".qot" );
			datafiles.add( prefix + ".qdx" );
		}
		downloadDataFiles( datafiles );

		//	WRITE EACH OF THESE REQUESTED YEARLY FILES TO OUTPUT STREAM IN SEQUENTIAL ORDER
		for( int year=beginyear; year<=endyear; year++ ) {
			String prefix = insideRoot( m_SolleRenRoot + ((type==OTradable.TYPE_STOCK) ? "STOCK" : "FUTURE") + "/" + request.m_Exchange + "/" + request.m_Symbol + "/" + "L" + request.m_Level + "_" + year );

			// A single year is cut at both ends. Across several years, the first is cut at begin,
			// the last at end, and the years between are copied whole (-1 means to the end of the
			// file).
			if ( beginyear == endyear ) {
				writeDataBetween( output, prefix, begin, end );
			}
			else if ( year == beginyear ) {
				writeDataAfter( output, prefix, begin );
			}
			else if ( year == endyear ) {
				writeDataBefore( output, prefix, end );
			}
			else {
				writeDataRange( output, prefix, 0, -1 );
			}
		}
	}

	private void onOptionRequest( OSolleRenRequest request, int type, OutputStream output )
	throws Exception
	{
		int begin = 0;
		int end = (int)(System.currentTimeMillis()/1000L);
		if ( request.m_Begin.equals("") == false ) begin = Integer.parseInt( request.m_Begin );
		if ( request.m_End.equals("") == false ) end = Integer.parseInt( request.m_End );

		// No download happens here, so only option files already in the root are read.
		String prefix = insideRoot( m_SolleRenRoot + ((type==OTradable.TYPE_STOCK) ? "STOCK" : "FUTURE") + "/" + request.m_Exchange + "/" + request.m_Symbol + "/" + "L" + request.m_Level + "_" + request.m_Expiry );
		writeDataBetween( output, prefix, begin, end );
	}

	private void writeDataBetween( OutputStream output, String prefix, int begin, int end )
	throws Exception
	{
		//	GET SECONDS INDEX
		int[] index = loadIndex( prefix );
		// Without an index, nothing is written for this file.
		if ( index == null ) return;

		//	GET BEGIN AND END OFFSETS
		int afterBegin=0;
		int beginpos=0;
		int endpos=-1;
		// beginpos becomes the offset of the last entry before begin. The end search then starts
		// after the first entry at or past begin. Example: index [100,0, 200,800, 300,1600] with
		// begin 150 and end 250 gives beginpos 0 and afterBegin 4. The value 300 is greater than
		// 250, so endpos is 1600.
		for( int i=0; i<index.length; i+=2 ) {
			if ( index[i] >= begin ) {
				afterBegin = i + 2;
				break;
			}

			beginpos = index[i+1];
		}
		while( afterBegin < index.length ) {
			if ( index[afterBegin] > end ) {
				endpos = index[afterBegin+1];
				break;
			}
			afterBegin += 2;
		}

		//	WRITE RANGE
		writeDataRange( output, prefix, beginpos, endpos );
	}
	
	private void writeDataAfter( OutputStream output, String prefix, int begin )
	throws Exception
	{
		//	GET SECONDS INDEX
		int[] index = loadIndex( prefix );
		if ( index == null ) return;

		//	GET BEGIN OFFSET
		int beginpos=0;
		// Same start rule as writeDataBetween: copying starts at the offset of the last entry
		// before begin, or at 0.
		for( int i=0; i<index.length; i+=2 ) {
			if ( index[i] >= begin ) {
				break;
			}
			beginpos = index[i+1];
		}

		//	WRITE RANGE
		writeDataRange( output, prefix, beginpos, -1 );
	}

	private void writeDataBefore( OutputStream output, String prefix, int end )
	throws Exception
	{
		//	GET SECONDS INDEX
		int[] index = loadIndex( prefix );
		if ( index == null ) return;

		//	GET END OFFSET
		int endpos = -1;
		// Copying stops at the offset of the first entry later than end. If there is none, it runs
		// to the end of the file.
		for( int i=0; i<index.length; i+=2 ) {
			if ( index[i] > end ) {
				endpos = index[i+1];
				break;
			}
		}

		//	WRITE RANGE
		writeDataRange( output, prefix, 0, endpos );
	}

	private void downloadDataFiles( ArrayList datafiles )
	throws Exception
	{
		int n = datafiles.size();
		for( int i=0; i<n; i++ ) {
			String path = (String)datafiles.get( i );
			File f = new File( path );

			// A file already present locally is never fetched again. A year the distributor
			// lacks is left out of the output.
			synchronized( this ) {
				if ( f.exists() == false ) {
					try {
						downloadDataFile( path );
					}
					catch( Exception e ) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void downloadDataFile( String path )
	throws Exception
	{
		byte buf[] = new byte[4096];

		//	ESTABLISH CONNECTION
		String szurl = m_DistributorURL + path.substring( m_SolleRenRoot.length() );
		URL replyurl = new URL( szurl );
		URLConnection urlconnection = replyurl.openConnection();
		urlconnection.connect();
		
		//	OPEN STREAM AND READ DATA
		long len = (long)urlconnection.getContentLength();
		InputStream istream = urlconnection.getInputStream();
		// Data goes to a .part file first. Because of that, a broken download never exists under
		// the final name, and the existence check in downloadDataFiles retries it.
		File part = new File( path + ".part" );
		part.getParentFile().mkdirs();
		FileOutputStream ostream = new FileOutputStream( part );
		long writepos = 0;
		while( len < 0 || writepos < len ) {
			long readsize = (long)buf.length;
			if ( len >= 0 && len - writepos < readsize ) readsize = len - writepos;

			int read = istream.read( buf, 0, (int)readsize );
			if ( read < 0 ) {
				if ( len < 0 ) break;
				ostream.close();
				istream.close();
				throw new IOException( "Connection closed before all data was received: " + szurl );
			}
			if ( read > 0 ) {
				ostream.write( buf, 0, read );
				writepos += read;
			}
		}
		
		//	DONE
		ostream.close();
		istream.close();
		if ( part.renameTo( new File( path ) ) == false ) {
			throw new IOException( "Could not store " + path );
		}
	}

	private int[] loadIndex( String prefix )
	throws Exception
	{
		//	DID WE DOWNLOAD THE INDEX WE NEED?
		File fqdx = new File( prefix + ".qdx" );
		if ( fqdx.exists() == false ) return null;

		//	LOAD FROM FILE
		int len = (int)fqdx.length();
		// Each int takes 4 bytes, and any trailing bytes beyond a multiple of 4 are ignored.
		int[] qdx = new int[len/4];
		byte[] buf = new byte[len];

		FileInputStream fis = new FileInputStream( fqdx );
		int readpos = 0;
		while( readpos < len ) {
			int chunk = fis.read( buf, readpos, len-readpos );
			if ( chunk > 0 ) readpos += chunk;
		}
		fis.close();

		//	DE-SERIALIZE
		for( int i=0; i<qdx.length; i++ ) qdx[i] = OTypeCoder.toInt( buf, i*4 );
		
		return qdx;
	}

	private void writeDataRange( OutputStream output, String prefix, int beginpos, int endpos )
	throws Exception
	{
		byte[] buf = new byte[4096];
		File fqot = new File( prefix + ".qot" );
		int len = (int)fqot.length();
		// endpos is an exclusive byte offset, and -1 stands for the whole file length.
		if ( endpos != -1 ) len = endpos;

		FileInputStream fis = new FileInputStream( fqot );
		// readpos starts at beginpos so that it counts absolute file offsets, which lets it be
		// compared with len.
		fis.skip( beginpos );

		int readpos = beginpos;
		while( readpos < len ) {
			int chunk = fis.read( buf, 0, Math.min( buf.length, len-readpos ) );
			if ( chunk > 0 ) {
				output.write( buf, 0, chunk );
				readpos += chunk;
			}
			else if ( chunk < 0 ) break;
		}
		fis.close();
	}
}
