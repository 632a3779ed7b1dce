/*
 * Subclass of OMailTesterClient that adds no members and inherits all of its behaviour.
 */
package com.welrovex.mailinglist;

import com.welrovex.mailtester.OMailTesterClient;

public class OYahooMailTesterClient extends OMailTesterClient {

}
