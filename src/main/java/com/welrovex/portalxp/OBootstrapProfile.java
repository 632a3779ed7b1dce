/*
 * Public data holder for bootstrap users, distributors, publications and a directory server name.
 */
package com.welrovex.portalxp;

import java.util.ArrayList;

public class OBootstrapProfile
{
	public ArrayList m_Users;
	public ArrayList m_Distributors;
	public ArrayList m_Publications;
	
	public String m_DirectoryServer; 
}
