/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.welrovex.directory;

public class ODeployNetworkWebCallReply 
{

}
