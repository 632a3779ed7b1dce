/*
 * Builds one shared TA-Lib Core on the first getInstance call and returns that same object
 * afterwards.
 */
package com.pelmevik.talib;

import com.tictactec.ta.lib.Core;

public class TALib {
    static Core g_Instance = null;
    
    public TALib() {
    }
    
    /** Return the TA-Lib singleton instance */
    public static Core getInstance() {
        if (g_Instance == null) {
            g_Instance = new Core();
        }

        return g_Instance;
    }
}
