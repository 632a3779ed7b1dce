package com.welrovex.client;

/**
 * Client of the desktop manager host (id 4). No request of it is named yet.
 */
public class ODesktopManager extends OClient
{
}
