/*
 * Command-line wrapper that builds an OSI file at args[0] from folder args[1] through
 * OUpdateManager.createOSI, passing null and an empty list as the last two arguments. With fewer
 * than two arguments it prints usage and returns.
 */
package com.welrovex.tests;

import com.welrovex.sync.OUpdateManager;

import java.util.ArrayList;

public class TestOSI {
    public static void main(String[] args){
        try{
            TestOSI tester = new TestOSI();
            if(args.length<2){
                System.out.println("Usage: testosi <osi_path> <src_folder>");
                return;
            }
            tester.createOSI(args[0], args[1]);
            System.out.println("Created osi:"+args[0]);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void createOSI(String osi_path, String src_folder) throws Exception{
        OUpdateManager update_manager = new OUpdateManager();
        update_manager.createOSI(osi_path, src_folder, null, new ArrayList());
    }
}
