/*
 * Maps environment-variable names to OStreamable objects; setting a name again replaces its value,
 * and an unknown name reads as null.
 */
package com.welrovex.streamable;

import java.util.HashMap;

public class ORootStreamable extends OStreamable {

    HashMap m_EnvVars = new HashMap();

    void setenvStreamable(String envvar, OStreamable streamable) {

        m_EnvVars.put(envvar, streamable); 
    }

    OStreamable getenvStreamable(String envvar) {

        return (OStreamable) m_EnvVars.get(envvar); 
    }

}
