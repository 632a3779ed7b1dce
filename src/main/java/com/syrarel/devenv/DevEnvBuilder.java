/*
 * Reads an XML configuration and runs the build steps it lists, in file order. The constructor
 * turns each recognized element into a JAR or Launch4J EXE builder and stores it in m_Builders.
 * build then calls each builder in turn, so it relies on the constructor having filled the list.
 */
package com.syrarel.devenv;

import com.jalladex.builder.OBuilder;
import com.jalladex.builder.OJARBuilder;
import com.jalladex.builder.OLaunch4JEXEBuilder;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.FileReader;
import java.util.ArrayList;

public class DevEnvBuilder {
    public ArrayList<OBuilder> m_Builders = new ArrayList<>();

    public static void main(String[] args) {
        String userhome = System.getProperty("user.home");
        // The default is a Windows-style path under the user's Documents folder; a first argument
        // replaces it.
        String config = userhome + "\\Documents\\Syrarel\\config\\com\\syrarel\\devenv\\DevEnvBuilder.xml";
        if (args.length > 0) {
            config = args[0];
        }
        try {
            DevEnvBuilder devenvbuilder = new DevEnvBuilder(config);
            devenvbuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DevEnvBuilder(String config_path) throws Exception {
        ODOM dom = new ODOM();
        FileReader reader = new FileReader(config_path);
        dom.load(reader);
        XMLCursor root = dom.newCursor();
        XMLCursor builder = root.getChild(0);
        while (!builder.isNull()) {
            if (builder.isElement()) {
                String tag = builder.getElementNameString();
                if (tag.equals("OJARBuilder")) {
                    // Each builder gets a copy because this cursor moves on to later siblings.
                    XMLCursor jarbuilder_cursor = builder.getCopy();
                    OJARBuilder jarbuilder = new OJARBuilder(jarbuilder_cursor);
                    m_Builders.add(jarbuilder);
                } else if (tag.equals("OLaunch4JEXEBuilder")) {
                    XMLCursor launch4jbuilder_cursor = builder.getCopy();
                    OLaunch4JEXEBuilder launch4jbuilder = new OLaunch4JEXEBuilder(launch4jbuilder_cursor);
                    m_Builders.add(launch4jbuilder);
                }
            }
            // Non-element nodes and unknown tags reach here untouched and are skipped.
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
