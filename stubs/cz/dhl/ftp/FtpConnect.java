/*
 * Stand-in for cz.dhl (JvFTP), which no package registry serves: the project only declares fields of
 * this type.
 */
package cz.dhl.ftp;

public class FtpConnect
{
}
