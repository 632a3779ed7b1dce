package com.jalladex.builder;

import com.welrovex.xml.XMLCursor;

/**
 * The EXE builder under its configuration tag OEXEBuilder: it builds the EXE with launch4j, as
 * OLaunch4JEXEBuilder does. A null cursor keeps every default.
 */
public class OEXEBuilder extends OLaunch4JEXEBuilder {

    public OEXEBuilder(XMLCursor exebuilder) throws Exception {
        super(exebuilder);
    }
}
