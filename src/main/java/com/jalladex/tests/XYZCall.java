/*
 * Sample class that OWebCallCompiler's main documents; its constructor ignores its arguments and
 * its getters return null.
 */
package com.jalladex.tests;

import com.welrovex.webcall.OWebCall;

public class XYZCall extends OWebCall {

    public XYZCall(TYPEA xA, TYPEB xB, TYPEC xC) throws Exception
    {
        super(null,null);
    }

    public TYPED getD() { return null; }

    public TYPEE getE() { return null; }

    public TYPEF getF() { return null; }
}
