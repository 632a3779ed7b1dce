/*
 * One shared factory, created lazily by getInstance, for temporary streams identified by a string
 * id; each stream method shown returns null or does nothing.
 */
package com.welrovex.procedure;

import java.io.InputStream;
import java.io.OutputStream;

//
// factory of temporary streams identified by id
//
public class OFileStreamFactory 
{
    static OFileStreamFactory g_Instance;

    /**
     * The first call creates the instance; later calls return that same object.
     */
    static OFileStreamFactory getInstance()
    {
        if(g_Instance == null)
        	g_Instance = new OFileStreamFactory();

        return g_Instance;
    }

    //
    // createTemporaryStream
    // return a file stream id
    //
    public String createTemporaryStream()
    {
        return null;
    }

    public OutputStream openOutputStream(String id)
    {
        return null;
    }

    public InputStream openInputStream(String id)
    {
        return null;
    }

    public void deleteStream(String id)
    {
    }
};
