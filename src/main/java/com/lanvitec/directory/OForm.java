/*
 * Empty class with no members; the spot configuration keeps instances of it in a list.
 */
package com.lanvitec.directory;

public class OForm
{ 
}
