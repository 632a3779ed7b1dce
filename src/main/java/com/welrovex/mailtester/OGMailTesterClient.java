/*
 * Subclass of OMailTesterClient that adds no members and inherits its behaviour.
 */
package com.welrovex.mailtester;

public class OGMailTesterClient extends OMailTesterClient {

}
