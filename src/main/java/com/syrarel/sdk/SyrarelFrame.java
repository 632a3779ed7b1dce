package com.syrarel.sdk;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Shows the user where the spot started by Syrarel listens (its port is chosen at start).
 * Returns at once; without a display it only prints the address, and the portal keeps running.
 */
public class SyrarelFrame {

    public static void main(int port) {
        String url = "http://localhost:" + port
                + "/~0.0.0/webhost/com.welrovex.webhost.OResource/com/syrarel/sdk/web/home.html";
        System.out.println("Syrarel spot at " + url);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        try {
            JFrame frame = new JFrame();
            frame.setTitle("Syrarel");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.getContentPane().add(new JLabel(" Your spot is running at:"), BorderLayout.NORTH);
            JTextField address = new JTextField(url);
            address.setEditable(false);
            frame.getContentPane().add(address, BorderLayout.CENTER);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        } catch (Throwable e) {
            // no usable display: the address above is all the user gets
            System.out.println("No display: " + e);
        }
    }
}
