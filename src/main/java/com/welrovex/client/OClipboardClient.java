package com.welrovex.client;

/**
 * Client of the clipboard host (id 5). No request of it is named yet.
 */
public class OClipboardClient extends OClient
{
}
