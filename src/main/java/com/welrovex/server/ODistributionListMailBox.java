/*
 * Declares an empty class with no fields or methods.
 */
package com.welrovex.server;

public class ODistributionListMailBox
{
}
