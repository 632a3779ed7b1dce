/*
 * Stand-in for cz.dhl (JvFTP), which no package registry serves: copies between CoFiles, with the
 * destination first.
 */
package cz.dhl.io;

import java.io.InputStream;
import java.io.OutputStream;

public class CoLoad
{
	/** Copies src to dst; when dst is a folder and src a file, into that folder. */
	public static boolean copy(CoFile dst, CoFile src)
	{
		if (dst.isDirectory() && !src.isDirectory()) dst = dst.child(src.getName());
		return transfer(dst, src);
	}

	/** Copies each of srcs into the folder dir, folders with all they hold. */
	public static boolean copy(CoFile dir, CoFile[] srcs)
	{
		if (srcs == null || !dir.mkdirs()) return false;
		boolean ok = true;
		for (CoFile src : srcs) ok &= transfer(dir.child(src.getName()), src);
		return ok;
	}

	static boolean transfer(CoFile dst, CoFile src)
	{
		if (src.isDirectory()) return copy(dst, src.listCoFiles());
		try (InputStream in = src.openInput(); OutputStream out = dst.openOutput()) {
			in.transferTo(out);
			return true;
		} catch (Exception e) {
			System.out.println("Copy failed: " + e.getMessage());
			return false;
		}
	}
}
