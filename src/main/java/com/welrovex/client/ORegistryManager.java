package com.welrovex.client;

import java.util.ArrayList;
import java.util.HashMap;

public class ORegistryManager extends OClient
{
    public static final int OP_LIST_APPS_SUPPORTING_SHELL_OPEN = 1;
    public static final int OP_LIST_OBJECTS_SUPPORTING_INSERT = 2;
    public static final int OP_GET_APP_ASSOCIATION = 3;
    public static final int OP_DETECT_JAVA_HOME = 4;

    public static final String APP_CLASS = "AppClass";
    public static final String APP_NAME = "AppName";
    public static final String APP_OPEN_COMMAND = "AppOpenCommand";

    protected OPropertyBag[] m_AppsSupportingShellOpen;
    protected OPropertyBag[] m_ObjectsSupportingInsert;

    public OPropertyBag[] getAppsSupportingShellOpen(String context_classname) throws Exception
    {
        if (m_AppsSupportingShellOpen != null)
            return m_AppsSupportingShellOpen;
        ArrayList list = new ArrayList();
        submitRequest(ORequestBroker.HOSTID_REGISTRYMANAGER, OP_LIST_APPS_SUPPORTING_SHELL_OPEN);
        HashMap map = new HashMap();
        String app_class;
        do
        {
            app_class = readString();  // Get class information
            if (app_class == null || app_class.length()==0)
                break;
            String app_name = readString();  // Get name of application
            String open_command = readString();  // Get open command format
            if (app_name.equals(""))
                continue;
            if (map.get(app_name) != null)
                // Only retain the first class whose name corresponds
                continue;
            map.put(app_name, app_class);
            OPropertyBag bag = new OPropertyBag();
            bag.setStringProperty(APP_CLASS, app_class);
            bag.setStringProperty(APP_NAME, app_name);
            bag.setStringProperty(APP_OPEN_COMMAND, open_command);
            list.add(bag);
        } while (app_class.length() > 0);
        m_AppsSupportingShellOpen = new OPropertyBag[list.size()];
        list.toArray(m_AppsSupportingShellOpen);
        return m_AppsSupportingShellOpen;
    }

    public OPropertyBag[] getObjectsSupportingInsert(String context_classname) throws Exception
    {
        if (m_ObjectsSupportingInsert != null)
            return m_ObjectsSupportingInsert;
        ArrayList list = new ArrayList();
        submitRequest(ORequestBroker.HOSTID_REGISTRYMANAGER, OP_LIST_OBJECTS_SUPPORTING_INSERT);
        HashMap map = new HashMap();
        String app_class;
        do
        {
            app_class = readString();  // Get class information
            if (app_class == null || app_class.length()==0)
                break;
            String app_name = readString();  // Get name of application
            if (app_name.equals(""))
                continue;
            if (map.get(app_name) != null)
                // Only retain the first class whose name corresponds
                continue;
            map.put(app_name, app_class);
            OPropertyBag bag = new OPropertyBag();
            bag.setStringProperty(APP_CLASS, app_class);
            bag.setStringProperty(APP_NAME, app_name);
            list.add(bag);
        } while (app_class.length() > 0);
        m_ObjectsSupportingInsert = new OPropertyBag[list.size()];
        list.toArray(m_ObjectsSupportingInsert);
        return m_ObjectsSupportingInsert;
    }

    public OPropertyBag getAppAssociation(String file_ext) throws Exception
    {
        writeString(file_ext);
        submitRequest(ORequestBroker.HOSTID_REGISTRYMANAGER, OP_GET_APP_ASSOCIATION);
        String app_class = readString();  // Get class information
        if (app_class == null || app_class.length()==0)
            return null;
        String app_name = readString();  // Get name of application
        String open_command = readString();  // Get open command format
        OPropertyBag bag = new OPropertyBag();
        bag.setStringProperty(APP_CLASS, app_class);
        bag.setStringProperty(APP_NAME, app_name);
        bag.setStringProperty(APP_OPEN_COMMAND, open_command);
        return bag;
    }

    public String detectJavaHome() throws Exception
    {
        submitRequest(ORequestBroker.HOSTID_REGISTRYMANAGER, OP_DETECT_JAVA_HOME);
        String java_home = readString();
        return java_home;
    }
}
