/*
 * Reads an XML configuration and runs the build steps it lists, one after another in file order.
 * The constructor maps each recognized element to a JAR, EXE or Launch4J EXE builder and appends
 * it to m_Builders. build then calls build on each one, so the list must be filled first. Unknown
 * tags and non-element nodes are skipped.
 */
package com.syrarel.sdk;

import com.jalladex.builder.OBuilder;
import com.jalladex.builder.OEXEBuilder;
import com.jalladex.builder.OJARBuilder;
import com.jalladex.builder.OLaunch4JEXEBuilder;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.FileReader;
import java.util.ArrayList;

public class SyrarelBuilder {

    public ArrayList<OBuilder> m_Builders = new ArrayList<>();

    public static void main(String[] args) {
        String userhome = System.getProperty("user.home");
        // The default is a Windows-style path under the user's Documents folder; a first argument
        // overrides it.
        String config = userhome + "\\Documents\\Syrarel\\config\\com\\syrarel\\sdk\\SyrarelBuilder.xml";
        if (args.length > 0) {
            config = args[0];
        }
        try {
            SyrarelBuilder numbuilder = new SyrarelBuilder(config);
            numbuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SyrarelBuilder(String config_path) throws Exception {
        ODOM dom = new ODOM();
        FileReader reader = new FileReader(config_path);
        dom.load(reader);
        XMLCursor root = dom.newCursor();
        // Walks the root cursor's first child and then each of its siblings.
        XMLCursor builder = root.getChild(0);
        while (!builder.isNull()) {
            if (builder.isElement()) {
                String tag = builder.getElementNameString();
                if (tag.equals("OJARBuilder")) {
                    // The copy keeps the builder's cursor on its own element while this one
                    // advances.
                    XMLCursor jarbuilder_cursor = builder.getCopy();
                    OJARBuilder jarbuilder = new OJARBuilder(jarbuilder_cursor);
                    m_Builders.add(jarbuilder);
                } else if (tag.equals("OEXEBuilder")) {
                    XMLCursor exebuilder_cursor = builder.getCopy();
                    OEXEBuilder exebuilder = new OEXEBuilder(exebuilder_cursor);
                    m_Builders.add(exebuilder);
                } else if (tag.equals("OLaunch4JEXEBuilder")) {
                    XMLCursor launch4jbuilder_cursor = builder.getCopy();
                    OLaunch4JEXEBuilder launch4jbuilder = new OLaunch4JEXEBuilder(launch4jbuilder_cursor);
                    m_Builders.add(launch4jbuilder);
                }
            }
            builder.gotoNextSibling();
        }
    }

    public void build() throws Exception {
        int n = m_Builders.size();
        for (int i = 0; i < n; i++) {
        	OBuilder builder = m_Builders.get(i);
            builder.build();
        }
    }

}
