package com.welrovex.client;

import java.io.File;
import java.io.FileWriter;

/////////////////////////////////////////////////////////////////////////
// Simple way to run a shell command on the client.
// ///////////////////////////////////////////////////////////////////////

public class OShellClient
{
    public OShellClient()
    {
    }

    public static void doCommand(String command) throws Exception
    {
        FileWriter writer = new FileWriter("c:\\temp\\lock");
        writer.write("junk");
        writer.close();

        String cmd2 = "del c:\\temp\\lock\n";

        writer = new FileWriter("c:\\temp\\tempscript.cmd");
        writer.write(command);
        writer.write("\n");
        writer.write(cmd2);
        writer.close();

        Runtime.getRuntime().exec("cmd.exe /K c:\\temp\\tempscript.cmd");

        // Wait until the script has deleted the lock file
        for (;;)
        {
            File f = new File("c:\\temp\\lock");
            if (!f.exists())
                return;
            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {
                ;
            }
        }
    }
}
