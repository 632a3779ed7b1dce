/*
 * Empty class with no fields or methods, holding no state.
 */
package com.welrovex.portalxp;

public class OPortalContext
{

}
