/*
 * Reply type for the mail tester web call; it declares no fields.
 */
package com.welrovex.mailtester;

public class OMailTesterWebCallReply {

}
