package com.syrarel.sdk;

import com.welrovex.portalxp.OPortalXP;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Lays out a spot directory under the user's local app data, writes its starter files, then starts
 * WelroVex on it.
 */
public class Syrarel {
    /**
     * Becomes true just before WelroVex starts, even if writing the starter files failed.
     */
    public static boolean g_StartedAsSyrarel = false;

    public static void main(String[] args) {
        System.out.println("hello world 222");
        String spotid;
        String mode = "spot";

        // pick the spot id and the mode
        if (args.length > 0) {
            spotid = args[0];
        } else {
            spotid = "default";
        }
        // The mode is read only when exactly three arguments are given, as in "myspot -mode dev".
        if (args.length == 3) {
            if (args[1].equals("-mode")) {
                mode = args[2];
            }
        }

        String userhome = System.getProperty("user.home");

        // what is the APPDATA on Windows 7
        File appdata = new File(userhome);

        // create the spot directory
        String spotdir = userhome + "/AppData/Local/Syrarel/data/" + spotid;
        // mkdirs also creates any missing parent directories.
        File fspotdir = new File(spotdir);
        if (!fspotdir.exists()) {
            fspotdir.mkdirs();
        }
        // setup the lanvitec directory

        String deploydir = spotdir + "/config/com/syrarel/sdk/webdefault/lanvitec/";
        File fdeploydir = new File(deploydir);
        if (!fdeploydir.exists()) {
            fdeploydir.mkdirs();
        }

        // create the initial files needed
        FileWriter writer;
        try {
            // the configuration of the bravevia
            String deployconfigdir = deploydir + "config";
            File fdeployconfigdir = new File(deployconfigdir);
            if (!fdeployconfigdir.exists()) {
                fdeployconfigdir.mkdirs();
            }

            // Overwritten on every start; the BDB path points inside this spot's own directory,
            // e.g. .../data/default/data/com/syrarel/sdk/bravevia/bdb/.
            writer = new FileWriter(deployconfigdir + "/bravevia.xml");
            writer.write("<bravevia>" +
                    "<bdb><environment name=\"OBDBStorageEngine\" " +
                    "path=\"" + spotdir + "/data/com/syrarel/sdk/bravevia/bdb/\"></environment></bdb>" +
                    "</bravevia>");
            writer.close();

            // a test html page for bravevia
            File webfolder = new File(spotdir + "/rsrc/com/syrarel/sdk/web/");
            if (!webfolder.exists()) {
                webfolder.mkdirs();
            }
            writer = new FileWriter(spotdir + "/rsrc/com/syrarel/sdk/web/home.html");
            writer.write("<h1>Syrarel: " + spotid + "</h1>");
            writer.close();

            File mimefolder = new File(spotdir + "/rsrc/com/welrovex/system/");
            if (!mimefolder.exists()) {
                mimefolder.mkdirs();
            }
            //mimetypes.xml
            writer = new FileWriter(spotdir + "/rsrc/com/welrovex/system/mimetypes.xml");
            // Maps file extensions to content types for the resources this spot serves.
            writer.write("<?xml version=\"1.0\" ?> \n" +
                    "<mimetypes>  \n" +
                    "<mimetype ext=\"html\" type=\"text/html\"/>  \n" +
                    "<mimetype ext=\"htm\" type=\"text/html\"/>  \n" +
                    "<mimetype ext=\"gif\" type=\"image/gif\"/>  \n" +
                    "<mimetype ext=\"jpg\" type=\"image/jpeg\"/>  \n" +
                    "<mimetype ext=\"jpeg\" type=\"image/jpeg\"/>  \n" +
                    "<mimetype ext=\"png\" type=\"image/png\"/>  \n" +
                    "<mimetype ext=\"jar\" type=\"application/x-java-jar-file\"/>  \n" +
                    "<mimetype ext=\"jnlp\" type=\"application/x-java-jnlp-file\"/> \n" +
                    "</mimetypes> ");
            writer.close();

        } catch (IOException e) {
            // A failure here is only printed; WelroVex still starts with whatever files were
            // already written.
            e.printStackTrace();
        }

        g_StartedAsSyrarel = true;

        // setup arguments for welrovex
        String[] pargs = new String[10];
        pargs[0] = "-welrovex";
        pargs[1] = spotdir;
        pargs[2] = "-lanvitec";
        pargs[3] = deploydir;
        pargs[4] = "-mode";
        pargs[5] = mode;
        pargs[6] = "-spotid";
        pargs[7] = spotid;
        pargs[8] = "-domain";
        pargs[9] = "local:localhost";

        System.out.println("java.io.tmpdir=" + System.getProperty("java.io.tmpdir"));

        // start WelroVex
        OPortalXP.main(pargs);

        // Printed only once OPortalXP.main has returned.
        System.out.println("Done Syrarel");
    }

}
