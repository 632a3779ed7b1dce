/*
 * Marker interface with no methods; the factory methods return hosts typed as it.
 */
package com.welrovex.portalxp;

public interface IHost
{

}
