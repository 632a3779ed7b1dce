/*
 * Declares a class whose constructor and main method do nothing.
 */
package com.welrovex.dataio;

public class OActionLogInput {
    
    public OActionLogInput() {

    }

    public static void main(String[] args) {

    }

}
