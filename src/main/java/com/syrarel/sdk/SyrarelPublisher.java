/*
 * Entry point that prints a single start message and does nothing else.
 */
package com.syrarel.sdk;

public class SyrarelPublisher {

    public static void main(String[] args) {
        System.out.println("Running Syrarel Publisher");
    }

}
