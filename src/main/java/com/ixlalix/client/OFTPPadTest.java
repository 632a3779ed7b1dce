/*
 * Loads the config file from a fixed path once and prints the stack trace if loading fails.
 */
package com.ixlalix.client;

import com.ixlalix.common.OFTPPadConfig;

public class OFTPPadTest {
    public static void main(String args[]) {
        try {
            OFTPPadConfig config = new OFTPPadConfig();
            config.load("C:\\deployspot\\config\\ftppad.xml");
        } catch(Exception e) {
                    e.printStackTrace();
        }
    }
}
