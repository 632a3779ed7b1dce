package com.jalladex.builder;

import com.welrovex.portalxp.OSH;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the builders: build() does the work, and the helpers below run the outside tools and
 * gather the files they need.
 */
public abstract class OBuilder {

    public abstract void build() throws Exception;

    /**
     * Runs one command and returns what it printed, standard error included, once it has ended.
     * Elements are quoted as on a Windows command line; each is one argument, so the quotes are
     * taken off here.
     */
    String doShellCommand(String[] cmds) throws Exception {
        String[] args = new String[cmds.length];
        for (int i = 0; i < cmds.length; i++) {
            String cmd = cmds[i];
            if (cmd.length() > 1 && cmd.startsWith("\"") && cmd.endsWith("\""))
                cmd = cmd.substring(1, cmd.length() - 1);
            args[i] = cmd;
        }
        Process proc = new ProcessBuilder(args).redirectErrorStream(true).start();
        String reply = new String(proc.getInputStream().readAllBytes());
        proc.waitFor();
        return reply;
    }

    void println(String line) {
        System.out.println(line);
    }

    /**
     * Adds every file under dir, in all its subfolders, whose name ends with ext. A missing folder
     * adds nothing.
     */
    void addFilePaths(String ext, File dir, ArrayList<File> files) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                addFilePaths(ext, child, files);
            else if (child.getName().endsWith(ext))
                files.add(child);
        }
    }

    void deleteFolder(String path) throws Exception {
        new OSH(new String[0]).delDir(new File(path));
    }
}
