/*
 * Runs a background thread that repeatedly calls OFTPPadClient.run with the config file and
 * interval given on the command line. Meanwhile the main thread hands a fixed argument list to
 * OPortalXP.main. The thread's first run comes after 5 seconds, and each later run starts 60
 * seconds after the previous one returns.
 */
package com.ixlalix.test;

import com.ixlalix.client.OFTPPadClient;
import com.welrovex.portalxp.OPortalXP;

public class OFTPUploadTask extends Thread
{
    String m_ConfigFile;
    int m_RunInterval;
    
    public static void main(String[] args)
    {
        try
        {
            // Both arguments are required. A non-numeric interval throws NumberFormatException,
            // which is printed before the thread starts.
            if (args.length < 2)
            {
                System.out.println("Usage: OFTPUploadTask <config_file> <run_interval>");
                System.exit(1);    
            }
            
            OFTPUploadTask uploadtask = new OFTPUploadTask();
            uploadtask.m_ConfigFile = args[0];
            uploadtask.m_RunInterval = Integer.parseInt(args[1]);
            
            uploadtask.start();
            
            String[] portalargs = new String[10];

            portalargs[0] ="-welrovex";
            portalargs[1] ="c:/numsci";
            portalargs[2] ="-lanvitec";
            portalargs[3] ="c:/numsci/config/com/syrarel/sdk/webdefault/lanvitec/";
            portalargs[4] ="-mode";
            portalargs[5] ="spot";
            portalargs[6] ="-spotid";
            portalargs[7] ="localhost";
            portalargs[8] ="-domain";
            portalargs[9] ="192.168.0.52";
            
            OPortalXP.main(portalargs);    
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void run()
    {
        try
        {
            sleep(5000);
            
            // Any exception from a run, or an interrupt, ends this loop for good. For example,
            // runs that each take 10 seconds start at about 5, 75 and 145 seconds.
            while(true)
            {
                execute();
                
                sleep(60000);                
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();    
        }
    }
    
    public void execute() throws Exception
    {
        String config_file = "C:\\deployspot\\config\\ftppad.xml";
        int run_interval = 30 * 1000;
        
        OFTPPadClient ftpclient = new OFTPPadClient();
        ftpclient.run(m_ConfigFile, m_RunInterval);
    }
}
