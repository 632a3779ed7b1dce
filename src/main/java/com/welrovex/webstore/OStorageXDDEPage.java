/*
 * Dispatches storage requests that arrive as one text message. The first space ends a verb, the
 * rest is split into userhome, path and other fields, and each verb calls the storage server
 * chosen for that userhome and path. Moves across homes and copies are built from load, create,
 * save and delete calls. Every handled verb, and any unknown one, returns an empty string.
 */
package com.welrovex.webstore;

import com.welrovex.security.IUser;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OWebBrowserServiceBroker;
import com.welrovex.xdde.OXDDEPage;

public class OStorageXDDEPage extends OXDDEPage {
    public OStorageXDDEPage() {
        super();
        setHexRep(false);
    }

    /**
     * getStorageServer
     * 
     * @param userhome
     * @param path
     */
    public IStorageServer getStorageServer(String userhome, String path) {
        // Routes each request to a server picked by userhome and path; login and logout pass "/"
        // as the path.
        return OWebStorageServer.getStorageServer(userhome, path);
    }

    /**
     * doRequest
     * 
     * @param broker
     * @param msg
     * @throws java.lang.Exception
     */
    public String doRequest(OWebBrowserServiceBroker broker,
            OMessageAddress request_adr, String msg) throws Exception {
        // A message with no space gives -1 here, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException, so every message needs at least one space.
        int delim = msg.indexOf(" ");
        String verb = msg.substring(0, delim);
        IUser user = broker.getUser();
        if (verb.equals("login")) {
            // The ticket is everything after the last space and the userhome everything between
            // the first and last space, so a userhome may hold spaces but a ticket cannot. For
            // "login home tkt" this gives userhome "home" and ticket "tkt".
            int lastdelim = msg.lastIndexOf(" ");
            String userhome = msg.substring(delim + 1, lastdelim);
            String ticket = msg.substring(lastdelim + 1);
            getStorageServer(userhome, "/").login(user, userhome, ticket);
            return "";
        }
        if (verb.equals("logout")) {
            String userhome = msg.substring(delim + 1);
            getStorageServer(userhome, "/").logout(user, userhome);
            return "";
        }
        if (verb.equals("newFolder")) {
            // The first "/" after the verb starts the path, and the path keeps that slash:
            // "newFolder home/a/b" gives delim 9, pathdelim 14, userhome "home" and path "/a/b".
            int pathdelim = msg.indexOf("/", delim);
            String userhome = msg.substring(delim + 1, pathdelim);
            String path = msg.substring(pathdelim);
            getStorageServer(userhome, path).newFolder(user, userhome, path);
            return "";
        }
        if (verb.equals("deleteFolder")) {
            int pathdelim = msg.indexOf("/", delim);
            String userhome = msg.substring(delim + 1, pathdelim);
            String path = msg.substring(pathdelim);
            getStorageServer(userhome, path).deleteFolder(user, userhome, path);
            return "";
        }
        if (verb.equals("newDocument")) {
            int pathdelim = msg.indexOf("/", delim);
            String userhome = msg.substring(delim + 1, pathdelim);
            String path = msg.substring(pathdelim);
            getStorageServer(userhome, path).newDocument(user, userhome, path);
            return "";
        }
        if (verb.equals("deleteDocument")) {
            int pathdelim = msg.indexOf("/", delim);
            String userhome = msg.substring(delim + 1, pathdelim);
            String path = msg.substring(pathdelim);
            getStorageServer(userhome, path).deleteDocument(user, userhome, path);
            return "";
        }
        if (verb.equals("moveDocument")) {
            // Source and target are split on the first ";" after the source path. "moveDocument
            // h1/a;h2/b" gives positions 12, 15, 17 and 20, so the old location is h1 with /a and
            // the new one is h2 with /b. A path containing ";" would be cut at that point.
            int pathdelim = msg.indexOf("/", delim);
            int semicolon = msg.indexOf(";", pathdelim);
            int pathdelim2 = msg.indexOf("/", semicolon);
            String olduserhome = msg.substring(delim + 1, pathdelim);
            String oldpath = msg.substring(pathdelim, semicolon);
            String newuserhome = msg.substring(semicolon + 1, pathdelim2);
            String newpath = msg.substring(pathdelim2);
            // Within one home the server moves the document itself; across homes the document is
            // copied byte for byte and then deleted.
            if (olduserhome.equals(newuserhome)) {
                getStorageServer(olduserhome, oldpath).moveDocument(user, olduserhome, oldpath,
                        newpath);
            }
            else {
                // An exception in the load, create or save step propagates before the delete is
                // reached, leaving the source document in place.
                byte[] value = getStorageServer(olduserhome, oldpath).loadDocumentAsBinary(user,
                        olduserhome, oldpath);

                // create the document at the new location
                getStorageServer(newuserhome, newpath).newDocument(user, newuserhome, newpath);

                // save the document
                getStorageServer(newuserhome, newpath).saveDocumentAsBinary(user, newuserhome,
                        newpath, value);

                // delete the document in old location once the new one is saved
                getStorageServer(olduserhome, oldpath).deleteDocument(user, olduserhome, oldpath);
            }
            return "";
        }
        if (verb.equals("copyDocument")) {
            int pathdelim = msg.indexOf("/", delim);
            int semicolon = msg.indexOf(";", pathdelim);
            int pathdelim2 = msg.indexOf("/", semicolon);
            String olduserhome = msg.substring(delim + 1, pathdelim);
            String oldpath = msg.substring(pathdelim, semicolon);
            String newuserhome = msg.substring(semicolon + 1, pathdelim2);
            String newpath = msg.substring(pathdelim2);

            byte[] value = getStorageServer(olduserhome, oldpath).loadDocumentAsBinary(user,
                    olduserhome, oldpath);

            // The target is created only when missing, so an existing document is overwritten by
            // the save, and the source is never deleted.
            if (!getStorageServer(newuserhome, newpath).hasDocument(user, newuserhome, newpath))
                getStorageServer(newuserhome, newpath).newDocument(user, newuserhome, newpath);

            // save the document
            getStorageServer(newuserhome, newpath).saveDocumentAsBinary(user, newuserhome, newpath,
                    value);
        }
        // Reached by copyDocument and by any unrecognised verb, which is ignored without error.
        return "";
    }
}
