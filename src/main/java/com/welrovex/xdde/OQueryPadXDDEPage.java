/*
 * Reuses OXDDEPage's whole send and reply handling, adding nothing of its own.
 */
package com.welrovex.xdde;

public class OQueryPadXDDEPage extends OXDDEPage
{
}
