/*
 * Message-less checked exception; the manager throws it for unsupported name buffers.
 */
package com.welrovex.xml;

public class XMLException extends Exception {

}
