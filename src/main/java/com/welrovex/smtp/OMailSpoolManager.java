/*
 * Stores outgoing mail in three folders under the root user's home and delivers it by SMTP on a
 * background thread. forwardMessage saves the message body and a queue record of sender and
 * recipients, then starts a delivery thread unless one is already running. Each pass splits queue
 * records into one spool record per recipient MX host, replacing the queue record with its host
 * count, and then tries every spool record. A sent record is deleted and the count decremented; at
 * zero the body and queue record are deleted too. Passes repeat ten seconds apart until one moves
 * and sends everything with nothing newly queued.
 */
package com.welrovex.smtp;

import com.welrovex.security.IUser;
import com.welrovex.security.OUserManager;
import com.welrovex.webstore.IFolder;
import com.welrovex.webstore.IItem;
import com.welrovex.webstore.IStorageServer;
import com.welrovex.webstore.OWebStorageServer;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class OMailSpoolManager extends Thread
{     
    /**
     * Set by the first getInstance call and returned by every later one.
     */
    static OMailSpoolManager g_Instance = null;
    public static OMailSpoolManager getInstance()
    {
        if ( g_Instance == null ) 
            g_Instance = new OMailSpoolManager();
        return g_Instance;
    }

    /**
     * Root user whose identity, and whose ID as home, go into every storage call this class makes.
     */
    IUser  m_User;
    String m_Home;
    /**
     * Folders for message bodies, per-message queue records and per-host spool records; each ends
     * in '/', so item names are appended directly.
     */
    String m_MailPath;
    String m_QueuePath;
    String m_SpoolPath;

    /**
     * These two build unique item names: the counter restarts at 0 whenever the millisecond
     * changes, so two messages at time 1000 become m1000_0 and m1000_1, and a third at 1001
     * becomes m1001_0.
     */
    long m_LastCurrentTimeMillis = 0;
    int  m_LastCounter = 0;
    /**
     * True while a delivery thread is running; it is read and written only through synchronized
     * methods of this object.
     */
    boolean m_Processing = false;
    /**
     * Set when a message is forwarded while a delivery thread is running, so that thread makes
     * another pass before it ends.
     */
    boolean m_Pending = false;
    
    public OMailSpoolManager()
    {
        m_User = OUserManager.getInstance().getRootUser();
        m_Home = m_User.getUserID();

        m_MailPath  = "/data/com/welrovex/smtp/OMailSpoolManager/mail/";
        m_QueuePath = "/data/com/welrovex/smtp/OMailSpoolManager/queue/";
        m_SpoolPath = "/data/com/welrovex/smtp/OMailSpoolManager/spool/";
    }   

    /**
     * Synchronized, so naming, saving and the start-or-flag decision happen as one step relative
     * to finishProcessing. The queue record holds one value per line: item name, sender, sender
     * domain, recipient count, then each recipient, so two recipients give six lines.
     */
    public synchronized void forwardMessage( String sender, String sender_domain, ArrayList recipients, String data ) throws Exception
    {   
        IStorageServer storage = OWebStorageServer.getStorageServer( m_Home, m_QueuePath );

        long current_timemillis = System.currentTimeMillis();
        if ( current_timemillis != m_LastCurrentTimeMillis ) 
        {
            m_LastCurrentTimeMillis = current_timemillis;
            m_LastCounter = 0;
        }
        String mail_itemname = "m" + current_timemillis + "_" + m_LastCounter;
        m_LastCounter++;

        // The body is saved before the queue record, so once a queue record exists its mail item
        // has already been written.
        storage.newDocument( m_User, m_Home, m_MailPath + mail_itemname );
        storage.saveDocumentAsBinary( m_User, m_Home, m_MailPath + mail_itemname, data.getBytes() );

        StringBuffer buf = new StringBuffer();
        buf.append( mail_itemname + "\n" );
        buf.append( sender + "\n" );        
        buf.append( sender_domain + "\n" );

        int n_recipients = recipients.size();
        buf.append( Integer.toString( n_recipients ) + "\n" );
        for ( int i=0; i<n_recipients; i++ )
        {
            String recipient = (String)recipients.get( i );
            buf.append( recipient + "\n" );        
        }

        storage.newDocument( m_User, m_Home, m_QueuePath + mail_itemname );
        storage.saveDocumentAsText( m_User, m_Home, m_QueuePath + mail_itemname, buf.toString() );

        // A new Thread wrapping this object executes run(), rather than this Thread instance
        // itself; otherwise the running thread is told to take another pass.
        if ( isProcessing() == false )
        {
            Thread t = new Thread( this ); 
            setProcessing( true );
            t.start();
        }
        else
        {
            m_Pending = true;
        }
    }

    synchronized private boolean isProcessing()
    {
        return m_Processing;
    }

    synchronized private void setProcessing( boolean processing )
    {
        m_Processing = processing;
    }

    /**
     * Each loop is one pass followed by a pause; because || short-circuits, finishProcessing is
     * reached only after a pass that moved and sent everything, and the thread ends only if it
     * then returns true.
     */
    public void run()
    {
        // keep processing until all spool items have been sent
        while( runProcess() || finishProcessing() == false )
        {        
            // wait releases the monitor so forwardMessage can run during the pause, which ends
            // after ten seconds, on notify, or on interrupt; an interrupt only shortens the pause.
            try {
                synchronized ( this ) {
                    wait( 10000 );
                }
            }
            catch( InterruptedException ex ) {
            }
        }
    }

    /**
     * Clears the flag unless a message arrived during the last pass; the check and the clear
     * share this object's monitor with forwardMessage.
     */
    synchronized private boolean finishProcessing()
    {
        // Returning false keeps run looping, so the record queued during the last pass is handled
        // after the next pause.
        if ( m_Pending )
        {
            m_Pending = false;
            return false;
        }
        setProcessing( false );
        return true;
    }

    /**
     * Returns false only when a pass moved every queue item and found the spool empty or sent
     * every item. Any exception means another pass.
     */
    private boolean runProcess()
    {
        // Per-item failures are caught inside the two helpers, so one bad record does not stop the
        // pass; an exception from loading a folder skips the rest of the pass, is printed, and
        // another pass follows the pause.
        try {
            // move queue items into appropriate spool items (1 per host)
            boolean moved_all_queue_items = moveAllQueueItemsToSpool();

            // send out all the spool items, delete item and corresponding mail if successful
            boolean sent_all_spool_items = sendAllSpoolItems();
            if ( moved_all_queue_items && sent_all_spool_items ) return false;
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * A failure on one queue item is printed, and the remaining items are still moved. Returns
     * false if any item failed.
     */
    private boolean moveAllQueueItemsToSpool() throws Exception
    {
        IStorageServer storage = OWebStorageServer.getStorageServer( m_Home, m_QueuePath );
        IFolder queue_folder = storage.loadFolder( m_User, m_Home, m_QueuePath );
        // The listing includes records already reduced to a host count; moveQueueItemToSpool
        // returns early for those, so they count as moved, and an empty queue counts as fully
        // moved.
        IItem[] items = queue_folder.listDocuments( null );
        if ( items.length == 0 ) return true;

        boolean moved_all = true;
        for ( int i=0; i<items.length; i++ )
        {
            try {
                moveQueueItemToSpool( items[i].getName() );
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
                moved_all = false;
            }
        }
        return moved_all;
    }

    /**
     * Turns one queue record into one spool record per MX host, named after the mail item plus a
     * host index. For example, recipients on two hosts turn queue item m1000_0 into spool items
     * m1000_0_0 and m1000_0_1, and the queue record is rewritten as 2. Because this method and
     * sendSpoolItem share the monitor, a host count is never rewritten and decremented at once.
     */
    private synchronized void moveQueueItemToSpool( String queue_itemname ) throws Exception
    {
        IStorageServer storage = OWebStorageServer.getStorageServer( m_Home, m_QueuePath );

        String queue_item = storage.loadDocumentAsText( m_User, m_Home, m_QueuePath + queue_itemname );
        StringReader reader = new StringReader( queue_item );
        LineNumberReader linereader = new LineNumberReader( reader );
        String mailpath = linereader.readLine();
        String sender = linereader.readLine();        
        String sender_domain = linereader.readLine();
        String sz_n_recipients = linereader.readLine();

        // a record already moved holds only its host count
        if ( sz_n_recipients == null ) return;
        // A malformed count throws NumberFormatException, which moveAllQueueItemsToSpool catches
        // for this item only, leaving the record for the next pass.
        int n_recipients = Integer.parseInt( sz_n_recipients );
        ArrayList recipients = new ArrayList();
        for ( int i=0; i<n_recipients; i++ )
        {
            recipients.add( linereader.readLine() );
        }

        // An MX lookup failure throws here, before any spool record is written, so the queue
        // record stays intact and is retried on the next pass.
        HashMap hosts = lookupRecipientHosts( recipients );

        // hostid numbers spool records from 0 and ends equal to the host count; which host gets
        // which index follows HashMap iteration order.
        int hostid = 0;
        Iterator iter = hosts.keySet().iterator();
        while( iter.hasNext() )
        {
            String host = (String)iter.next();
            ArrayList host_recipients = (ArrayList)hosts.get( host );

            StringBuffer buf = new StringBuffer();
            // The spool layout is the queue layout with the host line first and only this host's
            // recipients.
            buf.append( host + "\n" );
            buf.append( mailpath + "\n" );
            buf.append( sender + "\n" );        
            buf.append( sender_domain + "\n" );

            int host_n_recipients = host_recipients.size();
            buf.append( Integer.toString( host_n_recipients ) + "\n" );

            for ( int i=0; i<host_n_recipients; i++ )
            {
                String host_recipient = (String)host_recipients.get( i );
                buf.append( host_recipient + "\n" );
            }

            storage.newDocument( m_User, m_Home, m_SpoolPath + mailpath + "_" + hostid );
            storage.saveDocumentAsText( m_User, m_Home, m_SpoolPath + mailpath + "_" + hostid, buf.toString() );
            hostid++;
        }
        
        // Overwriting the queue record with only the host count marks it as moved and tells
        // sendSpoolItem how many host sends remain before the body can be deleted.
        storage = OWebStorageServer.getStorageServer( m_Home, m_QueuePath );

        StringBuffer buf = new StringBuffer();
        buf.append( hostid );
        storage.saveDocumentAsText( m_User, m_Home, m_QueuePath + queue_itemname, buf.toString() );
    }

    private boolean sendAllSpoolItems() throws Exception
    {
        IStorageServer storage = OWebStorageServer.getStorageServer( m_Home, m_SpoolPath );
        IFolder spool_folder = storage.loadFolder( m_User, m_Home, m_SpoolPath );
        IItem[] items = spool_folder.listDocuments( null );
        // An empty spool counts as all sent; otherwise done stays true only if every item's send
        // returns true without throwing.
        if ( items.length == 0 ) return true;

        boolean done = true;
        for ( int i=0; i<items.length; i++ )
        {
            try {
                if ( sendSpoolItem( items[i].getName() ) == false )
                {
                    done = false;                    
                } 
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
                done = false;
            }
        }
        return done;
    }

    /**
     * Returns false, keeping the spool record for a later pass, when sendMessage returns false or
     * throws IOException; other exceptions reach sendAllSpoolItems.
     */
    private synchronized boolean sendSpoolItem( String spool_itemname ) throws Exception
    {
        IStorageServer storage = OWebStorageServer.getStorageServer( m_Home, m_SpoolPath );

        String spool_item = storage.loadDocumentAsText( m_User, m_Home, m_SpoolPath + spool_itemname );
        StringReader reader = new StringReader( spool_item );
        LineNumberReader linereader = new LineNumberReader( reader );

        String host = linereader.readLine();
        String mail_itemname = linereader.readLine();
        String sender = linereader.readLine();
        String sender_domain = linereader.readLine();     
        String sz_n_recipients = linereader.readLine();

        int n_recipients = Integer.parseInt( sz_n_recipients );
        ArrayList recipients = new ArrayList();
        for ( int i=0; i<n_recipients; i++ )
        {
            recipients.add( linereader.readLine() );
        }

        SMTPClient smtp_client = new SMTPClient();
        byte[] data = storage.loadDocumentAsBinary( m_User, m_Home, m_MailPath + mail_itemname );
        try {
            if ( smtp_client.sendMessage( sender, host, recipients, data ) == false )
            {
                return false; // could be a connection error.. for now lets just retry later 
            }
        }
        catch( IOException ex )
        {
            ex.printStackTrace();
            return false;
        }

        // deleting spool item
        storage = OWebStorageServer.getStorageServer( m_Home, m_SpoolPath );
        // Deleting the spool record right after a successful send keeps later passes from sending
        // to this host again.
        storage.deleteDocument( m_User, m_Home, m_SpoolPath + spool_itemname );
        System.out.println( "deleted spool mail: " + mail_itemname );

        // delete now unused mail item if last queue item to delete
        storage = OWebStorageServer.getStorageServer( m_Home, m_QueuePath );
        String queue_item = storage.loadDocumentAsText( m_User, m_Home, m_QueuePath + mail_itemname );
        linereader = new LineNumberReader( new StringReader( queue_item ) );
        String szhostcount = linereader.readLine();
        int hostcount = Integer.parseInt( szhostcount );

        // With two spool records, the first send stores 1; the second reaches 0 and deletes both
        // the queue record and the mail body.
        if ( --hostcount == 0 )
        {
            storage.deleteDocument( m_User, m_Home, m_QueuePath + mail_itemname );
            storage.deleteDocument( m_User, m_Home, m_MailPath + mail_itemname );
            System.out.println( "deleted queue mail: " + mail_itemname );
        }
        else
        {
            StringBuffer buf = new StringBuffer();
            buf.append( "" + hostcount + "\n" );
            storage.saveDocumentAsText( m_User, m_Home, m_QueuePath + mail_itemname, buf.toString() );
        }

        // indicate that the spool item was successfully sent
        return true;
    }

    /**
     * Groups recipients by MX host, keeping input order within each group; the first recipient for
     * a host creates its list, and any later one resolving to the same host joins it.
     */
    private synchronized HashMap lookupRecipientHosts( ArrayList recipients )
    {
        HashMap map = new HashMap();
        
        int n = recipients.size();
        for ( int i=0; i<n; i++ )
        {
            String recipient = (String)recipients.get( i );
            String host = lookupHost( recipient ); 

            ArrayList host_recipients = (ArrayList)map.get( host );
            if ( host_recipients == null )
            {
                host_recipients = new ArrayList();
                map.put( host, host_recipients );
            }
            
            host_recipients.add( recipient );
        }

        return map;
    }

    private synchronized String lookupHost( String recipient )
    {                
        String host = getMXRecordsForEmailAddress( recipient );
        return host;
    }

    /**
     * Resolves the domain after '@' to its MX records with dnsjava and returns the first record's
     * target. Lookup.run returns null when the lookup fails, which becomes a RuntimeException,
     * while an empty array yields null. Public and static, so SMTPClient reuses it.
     */
    public static String getMXRecordsForEmailAddress( String eMailAddress )
    {
        String returnValue = null;

        try
        {
            String HostName = getHostNameFromEmailAddress( eMailAddress );

            // Type.MX indicates we're looking up Mail eXchanger records
            Record[] records = new Lookup( HostName, Type.MX ).run();

            if ( records == null ) 
            {
                throw new RuntimeException( "No MX records found for domain " + HostName + "." );
            }

            for ( int i = 0; i < records.length; i++ )
            {            
                MXRecord mx = (MXRecord)records[i];
                String targetString = mx.getTarget().toString();
                System.out.println( "MX-Record for '" + HostName + "':" + targetString );
            }

            // always use the first MX entry
            if ( records.length > 0 )
            {
                MXRecord mx = (MXRecord)records[0];
                // Name.toString gives the host name text, ending in a dot when the name is
                // absolute.
                returnValue = mx.getTarget().toString();

            }
        }
        catch ( TextParseException e )
        {
            throw new RuntimeException( e );        
        }          

        System.out.println( "Using: " + returnValue );
        return returnValue;
    }

    private static String getHostNameFromEmailAddress( String mailAddress ) throws TextParseException
    {
        String[] parts = mailAddress.split( "@" );
        if ( parts.length != 2 )
        {
            throw new TextParseException( "Cannot parse E-Mail-Address: '" + mailAddress + "'" );
        }
        return parts[1];
    }
}
