package com.syrarel.tests;

import java.util.prefs.Preferences;

public class OSyraRelTest {

    public static void main(String[] args)
    {
        System.out.println("Hello World");
        // Per-user preferences node keyed by the OLanviTec class name; a missing Path reads as
        // empty.
        Preferences prefs = Preferences.userRoot().node("com.lanvitec.common.OLanviTec");
        String p = prefs.get("Path","");
        System.out.println("Old setting:" + p);
        prefs.put("Path", "c:\\deployspot");
        System.out.println("New setting:" + p);
        p = prefs.get("Path","");
        System.out.println("Modified setting:" + p);
    }

}
