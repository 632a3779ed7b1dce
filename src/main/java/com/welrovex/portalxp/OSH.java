package com.welrovex.portalxp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * WelroVex Shell
 */
public class OSH {

    static final int TOKENIZE_NORMAL = 0;

    static final int TOKENIZE_DOUBLEQUOTE = 1;

    static final int TOKENIZE_SINGLEQUOTE = 2;

    static final String SZ_UNKNOWN_COMMAND = "Unknown command";

    static final String SZ_SYNTAX_ERROR = "Syntax error";

    static final String SZ_INVALID_PATH = "Invalid path";

    static final String SZ_ILLEGAL_OPERATION = "Illegal operation";

    static final String SZ_DESTINATION_PATH_EXISTED = "Destination path existed";

    static final String SZ_PATH_EXISTED = "Path existed";

    static final String[] COMMANDS = {
            "call", "Call an osi script",
            "cd", "Change current directory",
            "chdir", "Change current directory; same as 'cd'",
            "copy", "Copy file or directory (recursively)",
            "cp", "Copy file or directory; same as 'copy'",
            "del", "Delete file or directory (recursively)",
            "dir", "List current directory",
            "help", "List built-in commands",
            "install", "Install an archive",
            "exit", "Exit shell",
            "exitif", "Conditional exit, if the file exists",
            "exitifnot", "Conditional exit, if the file not exists",
            "echo", "Echo input tokenes",
            "ls", "List current directory; same as 'dir'",
            "md", "Make directory",
            "move", "Move file or directory (recursively)",
            "mkdir", "Make directory, same as 'md'",
            "ren", "Rename file or directory; same as 'move'",
            "run", "Run a native process",
            "rmdir", "Remove directory if it is empty",
            "set", "Display or set environment variables",
            "start", "Start a native process", 
            "while", "Loop back to start if the file exists",

    };

    String m_WelroVexRoot = null;

    DateFormat m_DateFormat = null;

    DateFormat m_TimeFormat = null;

    boolean m_Prompt = true;

    boolean m_Terminate = false;

    String m_CurrentDir = null;

    PrintStream m_Out = null;
    
    String[] m_Args;
    
    Hashtable m_htArgs;

    InputStreamReader m_Reader;

    LineNumberReader m_LineReader;
    
    // A flag to control the main loop
    boolean m_Loop = true;

    public static String getUrlFileSpec(String path) {
        if (path.startsWith("/"))
            return "file://" + path;
        else
            return "file:///" + path;
    }
    
    public static Hashtable parseArgs(String[] args) {
        Hashtable options = new Hashtable();
        String argSwitch = null;

        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                // if last option had no arguments, store an empty string 
                // as its value
                if (argSwitch != null)
                    options.put(argSwitch, "");
                argSwitch = args[i];
            } else if (argSwitch != null) {
                options.put(argSwitch, args[i]);
                argSwitch = null;
            }
        }

        if (argSwitch != null) {
            options.put(argSwitch, "");
        }

        return options;
    }

    public static void main(String[] args) {
        System.out.println("OSH version 2");
        OSH sh = new OSH(args);
        try {
            sh.run();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    public OSH(String[] args) {
        m_Args = args;
        m_htArgs = parseArgs(args);
        m_CurrentDir = getSystemDirPath(System.getProperty("user.dir"));
        m_Out = System.out;
        m_DateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        m_TimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    void run() throws Exception {
        while (m_Loop) {
            m_Loop = false;
            m_Terminate = false;
            
            if (m_Args.length == 0) {
                runConsoleMode();
                continue;
            }
            if (m_Args[0].startsWith("-boot")) {
                if (m_Args.length < 2) {
                    System.out
                            .println("-boot must be followed minimally by a scripturl");
                    return;
                }
                runBootMode(m_Args[1]);
                return;
            }
            runBatchMode(m_Args[0]);
        }
    }

    void runConsoleMode() throws Exception {
        System.out.println("Running in console mode");
        runStreamMode(System.in);
    }

    void runBatchMode(String batchFile) throws Exception {
        m_Prompt = false;
        if (batchFile.indexOf('/') == -1 && batchFile.indexOf('\\') == -1)
            batchFile = m_CurrentDir + batchFile;
        File file = new File(batchFile);
        if (!file.exists()) {
            m_Out.println(SZ_INVALID_PATH);
            return;
        }
        FileInputStream fis = new FileInputStream(batchFile);
        runStreamMode(fis);
    }

    void runBootMode(String url) throws Exception {
        byte[] script = download(url);
        ByteArrayInputStream bis = new ByteArrayInputStream(script);

        runStreamMode(bis);
    }

    private byte[] download(String scripturl) throws Exception {
        HttpURLConnection httpConnection;
        int len;
        // retry until the content length is known
        for (;;) {
            URL url = new URL(scripturl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            len = httpConnection.getContentLength();
            if (len != -1)
                break;
            httpConnection.disconnect();
        }
        InputStream istream = httpConnection.getInputStream();
        byte[] content = new byte[len];
        
        int read, r;
        for (read = 0; read < len;) {
            r = istream.read(content, read, len - read);
            if (r == -1)
                throw new IOException();
            read += r;
        }
        return content;
    }

    public void extractArchiveToFolder(String archive_path, String folder_path)
            throws Exception {
        FileInputStream zipFile = new FileInputStream(archive_path);
        extractArchive(zipFile, folder_path);
    }

    public void extractArchive(InputStream zip, String folder_path)
            throws Exception {
        byte[] buf = new byte[4096];
        ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(
                zip));
        ZipEntry zipEntry;

        while ((zipEntry = zipInput.getNextEntry()) != null) {
            String name = zipEntry.getName();
            String path = folder_path + name;
            path = toSystemPath(path);
            File file = new File(path);
            File dir = file.getParentFile();
            dir.mkdirs();
            FileOutputStream fo = new FileOutputStream(path);
            BufferedOutputStream output = new BufferedOutputStream(fo);
            int read;

            while ((read = zipInput.read(buf, 0, buf.length)) != -1)
                output.write(buf, 0, read);

            output.close();
            fo.close();
            file.setLastModified(zipEntry.getTime());
        }
    }

    private String toSystemPath(String canonicalPath) {
        char c = '/';
        String slash = File.separator;
        if (slash != null && slash.length() > 0)
            c = slash.charAt(0);

        return canonicalPath.replace('/', c);
    }

    void runStreamMode(InputStream stream) throws Exception {
        m_Reader = new InputStreamReader(stream);
        m_LineReader = new LineNumberReader(m_Reader);

        while (!m_Terminate) {
            if (m_Prompt)
                m_Out.print(m_CurrentDir + " #");
            String line = m_LineReader.readLine();
            if (line == null)
                return;
            if (line.length() > 0) {
                String[] tokens = tokenize(line);
                dispatch(tokens);
            }
        }

    }

    String[] tokenize(String line) {
        ArrayList list = new ArrayList();
        StringBuffer buf = new StringBuffer();
        boolean pendingToken = false;
        
        // Substitute $<option>$ variables with the option values
        Enumeration envar = m_htArgs.keys();
        while (envar.hasMoreElements()) {
            String key = (String) envar.nextElement();
            if (key.startsWith("-")) {
                String val = (String) m_htArgs.get(key);
                if (val != null && val.length() > 0) {
                    String var = "$" + key + "$";
                    if (line.indexOf(var) >= 0) {
                        line = replaceSubstring(line, var, val);
                    }
                }
            }
        }

        int state = TOKENIZE_NORMAL;

        int len = line.length();
        int pos;
        for (pos = 0; pos < len; pos++) {
            char c = line.charAt(pos);

            if (c == '\"') {
                if (state == TOKENIZE_NORMAL) {
                    pendingToken = true;
                    state = TOKENIZE_DOUBLEQUOTE;
                    continue;
                } else if (state == TOKENIZE_DOUBLEQUOTE) {
                    state = TOKENIZE_NORMAL;
                    continue;
                } else if (state == TOKENIZE_SINGLEQUOTE) {
                    buf.append(c);
                    continue;
                }
            } else if (c == '\'') {
                if (state == TOKENIZE_NORMAL) {
                    pendingToken = true;
                    state = TOKENIZE_SINGLEQUOTE;
                    continue;
                } else if (state == TOKENIZE_SINGLEQUOTE) {
                    state = TOKENIZE_NORMAL;
                    continue;
                } else if (state == TOKENIZE_DOUBLEQUOTE) {
                    buf.append(c);
                    continue;
                }
            } else if (c == ' ') {
                if (state == TOKENIZE_SINGLEQUOTE
                        || state == TOKENIZE_DOUBLEQUOTE) {
                    buf.append(c);
                    continue;
                } else if (pendingToken) {
                    String token = buf.toString();
                    list.add(token);
                    buf.setLength(0);
                }
                continue;
            }
            pendingToken = true;
            buf.append(c);
        }

        if (pendingToken) {
            String token = buf.toString();
            list.add(token);
            buf.setLength(0);
        }

        String[] str = new String[list.size()];
        list.toArray(str);

        return str;
    }

    protected String replaceSubstring(String line, String var, String val) {
        StringBuffer buf = new StringBuffer();
        int readpos = 0;
        int match;
        int n = line.length();
        while (readpos < n) {
            match = line.indexOf(var, readpos);
            if (match == -1) {
                buf.append(line.substring(readpos));
                break;
            }
            buf.append(line.substring(readpos, match));
            buf.append(val);
            readpos = match + var.length();
        }
        return buf.toString();
    }

    protected void dispatch(String[] tokens) throws Exception {
        if (tokens.length == 0)
            return;
        String cmd = tokens[0];
        if (cmd.equalsIgnoreCase("call"))
            doCall(tokens);
        else if (cmd.equalsIgnoreCase("cd") || cmd.equalsIgnoreCase("chdir"))
            doChDir(tokens);
        else if (cmd.equalsIgnoreCase("copy") || cmd.equalsIgnoreCase("cp"))
            doCopy(tokens);
        else if (cmd.equalsIgnoreCase("del"))
            doDel(tokens);
        else if (cmd.equalsIgnoreCase("dir") || cmd.equalsIgnoreCase("ls"))
            doDir(tokens);
        else if (cmd.equalsIgnoreCase("exit"))
            doExit(tokens);
        else if (cmd.equalsIgnoreCase("exitif"))
            doExitIf(tokens);
        else if (cmd.equalsIgnoreCase("exitifnot"))
            doExitIfNot(tokens);
        else if (cmd.equalsIgnoreCase("echo"))
            doEcho(tokens);
        else if (cmd.equalsIgnoreCase("help"))
            doHelp(tokens);
        else if (cmd.equalsIgnoreCase("ls"))
            doDir(tokens);
        else if (cmd.equalsIgnoreCase("move") || cmd.equalsIgnoreCase("ren"))
            doRen(tokens);
        else if (cmd.equalsIgnoreCase("md") || cmd.equalsIgnoreCase("mkdir"))
            doMkDir(tokens);
        else if (cmd.equalsIgnoreCase("rmdir"))
            doRmDir(tokens);
        else if (cmd.equalsIgnoreCase("run"))
            doRun(tokens);
        else if (cmd.equalsIgnoreCase("set"))
            doSet(tokens);
        else if (cmd.equalsIgnoreCase("start"))
            doStart(tokens);
        else if (cmd.equalsIgnoreCase("install"))
            doInstall(tokens);
        else if (cmd.equalsIgnoreCase("update"))
            doUpdate(tokens);
        else if (cmd.equalsIgnoreCase("while"))
            doWhile(tokens);
        else
            m_Out.println(SZ_UNKNOWN_COMMAND + ": " + cmd);
    }
    
    void doCall(String[] tokens) throws Exception {
        if (tokens.length < 2) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }
        String[] args = new String[tokens.length-1];
        System.arraycopy(tokens, 1, args, 0, args.length);
        OSH sh = new OSH(args);
        sh.m_Out = m_Out;
        sh.m_CurrentDir = m_CurrentDir;
        sh.m_DateFormat = m_DateFormat;
        sh.m_TimeFormat = m_TimeFormat;
        sh.run();
    }

    void doChDir(String[] tokens) {
        if (tokens.length == 1) {
            m_Out.println(m_CurrentDir);
            return;
        }

        String dir = tokens[1];

        if (dir.equals("..")) {
            File file = new File(m_CurrentDir);
            File parent = file.getParentFile();
            if (parent != null)
                m_CurrentDir = parent.getAbsolutePath();
        } else if (dir.indexOf('/') == -1 && dir.indexOf('\\') == -1) {
            File file = new File(m_CurrentDir + dir);
            if (file.exists())
                m_CurrentDir = file.getAbsolutePath();
            else
                m_Out.println(SZ_INVALID_PATH);
        } else {
            File file = new File(dir);
            if (file.exists())
                m_CurrentDir = file.getAbsolutePath();
            else
                m_Out.println(SZ_INVALID_PATH);
        }

        m_CurrentDir = getSystemDirPath(m_CurrentDir);
    }

    void doCopy(String tokens[]) throws IOException {
        if (tokens.length < 3) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }
        String src = tokens[1];
        if (src.indexOf('/') == -1 && src.indexOf('\\') == -1)
            src = m_CurrentDir + src;
        String dest = tokens[2];
        if (dest.indexOf('/') == -1 && dest.indexOf('\\') == -1)
            dest = m_CurrentDir + dest;

        File srcFile = new File(src);
        if (!srcFile.exists()) {
            m_Out.println(SZ_INVALID_PATH);
            return;
        }
        File destFile = new File(dest);
        String srcPath = srcFile.getAbsolutePath();
        String destPath = destFile.getAbsolutePath();
        if (srcPath.startsWith(destPath)) {
            m_Out.println(SZ_INVALID_PATH);
            return;
        }
        if (srcFile.isDirectory()) {
            copyDirectory(srcFile, destFile);
        } else {
            copyFile(srcFile, destFile);
        }
    }

    public void copyDirectory(File srcDir, File destDir) throws IOException {
        m_Out.println("Copy " + srcDir.getAbsolutePath() + " to "
                + destDir.getAbsolutePath());

        destDir.mkdirs();
        File[] files = srcDir.listFiles();
        String destDirPath = getSystemDirPath(destDir.getAbsolutePath());

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String name = file.getName();
            String destFilePath = destDirPath + name;
            File destFile = new File(destFilePath);
            if (file.isDirectory()) {
                copyDirectory(file, destFile);
            } else {
                copyFile(file, destFile);
            }
        }
    }

    public void copyFile(File srcFile, File destFile) throws IOException {
        m_Out.println("Copy " + srcFile.getAbsolutePath() + " to "
                + destFile.getAbsolutePath());

        byte[] buf = new byte[4096];
        int read;
        FileOutputStream fos = null;
        FileInputStream fis = null;

        try {
            fos = new FileOutputStream(destFile);
            fis = new FileInputStream(srcFile);

            while ((read = fis.read(buf, 0, buf.length)) != -1)
                fos.write(buf, 0, read);
        } finally {
            fis.close();
            fos.flush();
            fos.close();
        }
    }

    void doDel(String[] tokens) {
        if (tokens.length == 1) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }

        String name = tokens[1];
        if (name.indexOf('/') == -1 && name.indexOf('\\') == -1)
            name = m_CurrentDir + name;

        File file = new File(name);
        if (!file.exists()) {
            m_Out.println(SZ_INVALID_PATH);
            return;
        }
        if (file.isDirectory()) {
            delDir(file);
            return;
        }
        file.delete();
    }

    void doDelDir(String[] tokens) {
        String name = tokens[1];
        if (name.indexOf('/') == -1 && name.indexOf('\\') == -1)
            name = m_CurrentDir + name;

        File file = new File(name);
        if (!file.exists()) {
            m_Out.println(SZ_INVALID_PATH);
            return;
        }
        delDir(file);
    }

    public void delDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                delDir(file);
            } else {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            dir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void doDir(String[] tokens) {
        File dir = new File(m_CurrentDir);
        File[] files = dir.listFiles();
        int fileCount = 0;
        long totalFileLength = 0;

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isHidden())
                continue;
            long lastModified = file.lastModified();
            Date dateModified = new Date(lastModified);

            String formattedDate = formatStringToLength(m_DateFormat
                    .format(dateModified), 8, false);
            String formattedTime = formatStringToLength(m_TimeFormat
                    .format(dateModified), 8, false);

            String formattedDatetime = formattedDate + " " + formattedTime;
            String attrib = "";

            boolean isdir = file.isDirectory();
            if (isdir) {
                attrib = formatStringToLength("<dir>", 9, true);
            } else {
                long fileLen = file.length();
                attrib = formatStringToLength("" + fileLen, 9, false);
                fileCount++;
                totalFileLength += fileLen;
            }
            m_Out.println(formattedDatetime + " " + attrib + " "
                    + file.getName());
        }
        m_Out.println(" " + fileCount + " file" + (fileCount != 1 ? "s " : " ")
                + totalFileLength + " bytes");
        m_Out.println("");
    }

    void doEcho(String[] tokens) {
        for (int i = 1; i < tokens.length; i++)
            m_Out.println(tokens[i]);
    }

    void doHelp(String[] tokens) {
        int n = COMMANDS.length;
        for (int i = 0; i < n; i += 2) {
            String cmd = formatStringToLength(COMMANDS[i], 8, true);
            String text = COMMANDS[i + 1];
            m_Out.println(cmd+text);
        }
    }
    
    void doExit(String[] tokens) {
        m_Terminate = true;
        m_Loop = false;
    }

    void doExitIf(String[] tokens) {
        if (tokens.length != 2) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }
        File file = new File(tokens[1]);
        if (file.exists()) {
            m_Terminate = true;
            m_Loop = false;
        }
    }

    void doExitIfNot(String[] tokens) {
        if (tokens.length != 2) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }
        File file = new File(tokens[1]);
        if (!file.exists()) {
            m_Terminate = true;
            m_Loop = false;
        }
    }

    void doMkDir(String[] tokens) {
        if (tokens.length < 2) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }
        String name = tokens[1];
        if (name.indexOf('/') == -1 && name.indexOf('\\') == -1)
            name = m_CurrentDir + name;

        File dir = new File(name);
        if (dir.exists()) {
            m_Out.println(SZ_PATH_EXISTED);
            return;
        }

        dir.mkdirs();
    }

    void doRen(String[] tokens) {
        if (tokens.length < 3) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }
        String src = tokens[1];
        if (src.indexOf('/') == -1 && src.indexOf('\\') == -1)
            src = m_CurrentDir + src;
        String dest = tokens[2];
        if (dest.indexOf('/') == -1 && dest.indexOf('\\') == -1)
            dest = m_CurrentDir + dest;

        File srcFile = new File(src);
        if (!srcFile.exists()) {
            m_Out.println(SZ_INVALID_PATH);
            return;
        }
        File destFile = new File(dest);
        if (destFile.exists()) {
            m_Out.println(SZ_DESTINATION_PATH_EXISTED);
            return;
        }
        srcFile.renameTo(destFile);
    }

    void doRmDir(String[] tokens) {
        if (tokens.length < 2) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }

        String name = tokens[1];
        if (name.indexOf('/') == -1 && name.indexOf('\\') == -1)
            name = m_CurrentDir + name;

        File dir = new File(name);
        if (!dir.exists()) {
            m_Out.println(SZ_PATH_EXISTED);
            return;
        }

        dir.delete();
    }

    void doRun(String[] tokens) throws Exception {
        if (tokens.length < 2) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }

        String[] args = new String[tokens.length - 1];
        System.arraycopy(tokens, 1, args, 0, args.length);

        Process proc = Runtime.getRuntime().exec(args);
        
        InputStream is = proc.getInputStream();
        InputStream es = proc.getErrorStream();
        
        for (;;) {
            int iavail = is.available();
            int eavail = es.available();
            
            if (iavail>0) {
                byte[] buf = new byte[iavail];
                is.read(buf);
                m_Out.write(buf);
                m_Out.flush();
            }
            if (eavail>0) {
                byte[] buf = new byte[eavail];
                es.read(buf);
                m_Out.write(buf);
                m_Out.flush();
            }

            if (iavail<=0 && eavail<=0) {
                try {
                    int exitVal = proc.exitValue();
                    System.out.println("Exit value:" + exitVal);
                    proc.destroy();
                    break;
                } catch (IllegalThreadStateException e) {
                    try {
                        synchronized(this) {
                            wait(100);
                        }
                    } catch (java.lang.InterruptedException ex) {
                    }
                }
            }
        }
    }

    void doSet(String[] tokens) {
        if (tokens.length == 1) {
            Properties props = System.getProperties();
            props.list(m_Out);
            return;
        }
        
        StringBuffer buf = new StringBuffer();
        for (int i=1; i<tokens.length; i++) {
            buf.append(tokens[i]);
        }
        
        String args = buf.toString();
        int ieq = args.indexOf("=");
        if (ieq == -1) {
            String var = args.trim();
            String val = System.getProperty(var);
            m_Out.println(var+"="+val);
        } else {
            String var = args.substring(0, ieq).trim();
            String val = args.substring(ieq+1).trim();
            System.setProperty(var, val);
        }
    }

    void doStart(String[] tokens) throws IOException {
        if (tokens.length < 2) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }
        
        
        try {
            FileWriter writer = new FileWriter("c:/openspotxp/osh.bat");
            for (int i=1; i<tokens.length; i++) {
                writer.write(tokens[i]);
                writer.write(" ");
            }
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            Runtime.getRuntime().exec("cmd /c start c:/openspotxp/osh.bat");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    void doInstall(String[] tokens) throws IOException {
        String installdir = tokens[1]; // target directory of the archive
        String zipurl = tokens[2]; // this is the url of the archive
        try {
            byte[] zip = download(zipurl);
            ByteArrayInputStream bis = new ByteArrayInputStream(zip);
            extractArchive(bis, installdir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void doUpdate(String[] tokens) throws IOException {
        if (tokens.length < 4) {
            m_Out.println(SZ_SYNTAX_ERROR);
            return;
        }

        String update_dir = tokens[1]; // source directory of the update
        String insert_dir = tokens[2]; // target directory
        String deletelist_file = tokens[3]; // this is a delete list file
        doInsert(update_dir, insert_dir);
        doDelete(deletelist_file);
    }

    private void doInsert(String update_dir, String insert_dir)
            throws IOException {
        File src_folder = new File(update_dir);
        if (!src_folder.exists())
            return;
        File target_folder = new File(insert_dir);
        if (!target_folder.exists())
            target_folder.mkdir();
        copyDirectory(src_folder, target_folder);
    }

    private void doDelete(String deletelist_file) throws IOException {
        LineNumberReader reader;
        reader = new LineNumberReader(new FileReader(deletelist_file));

        // read in lines of filenames; an empty line ends the list

        for (;;) {
            String line = reader.readLine();
            if (line == null)
                break;
            line = line.trim();
            if (line.equals(""))
                break;
            File f = new File(line);
            if (!f.exists())
                continue;
            if (f.isDirectory()) {
                deleteDirectory(f);
            } else {
                f.delete();
            }
        }
    }

    private void deleteDirectory(File dir) throws IOException {
        m_Out.println("Delete " + dir.getAbsolutePath());

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                file.delete();
            }
        }
        dir.delete();
    }

    public void doWhile(String[] tokens) throws IOException {
        // everytime this while loop is executed, it will check whether the
        // test
        // file has been deleted. If so, exit the while loop

        File file = new File(tokens[1]);

        if (file.exists()) {
            m_Loop = true;
            m_Terminate = true;
        }
    }

    /*
     * This function is used to ensure the position of a string in a fixed
     * length of presentation in a line.
     */
    public String formatStringToLength(String s, int len, boolean leftAlign) {
        char[] sbuf = s.toCharArray();
        char[] cbuf = new char[len];

        int max = sbuf.length;
        if (max > len)
            max = len;

        if (leftAlign) {
            for (int i = 0; i < max; ++i) {
                cbuf[i] = sbuf[i];
            }
            for (int i = max; i < len; ++i) {
                cbuf[i] = ' ';
            }
        } else {
            int begin = len - max;
            for (int i = 0; i < max; ++i) {
                cbuf[begin + i] = sbuf[i];
            }
            for (int i = 0; i < begin; ++i) {
                cbuf[i] = ' ';
            }
        }
        return new String(cbuf);
    }

    public String getSystemDirPath(String path) {
        if (path == null)
            return null;

        if (!path.endsWith("\\") && !path.endsWith("/"))
            path = path + File.separator;

        return path;
    }

}
