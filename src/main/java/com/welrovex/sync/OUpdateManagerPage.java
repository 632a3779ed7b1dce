/*
 * Answers HTTP requests for the update manager and returns the status code to send back. A POST
 * stores its request body under a folder chosen by the operation named in the path. A GET
 * dispatches on the op query argument to serve package descriptions, diffs, contents, catalogs,
 * the portal jar or a bootstrap archive, or to trigger builds. Each action is delegated to the
 * update manager reached through the OPortalXP singleton.
 */
package com.welrovex.sync;

import com.welrovex.client.OTypeCoder;
import com.welrovex.portalxp.OPortalXP;
import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;

public class OUpdateManagerPage extends OPage {

	@Override
	protected int outputReply(OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply) throws Exception {
		
		String method = broker.getRequestOp();
		if (method.equals("POST")) {
			// The path has the form /op/obj. For "/op.postOPK/a.opk" the second slash is at index
			// 11, giving op "op.postOPK" and obj "a.opk". A path with no second slash makes
			// substring throw.
			String op_path = adr.m_Path;
			int slash = op_path.indexOf("/", 1);
			String op = op_path.substring(1, slash);
			String obj = op_path.substring(slash+1);

			String folder = null;
			if (op.equals("op.postOSI")) {
				folder = "/archives";
			} else if (op.equals("op.postOSD")) {
				folder = "/archives";
			} else if (op.equals("op.postOPK")) {
				folder = "/packages";
			} else if (op.equals("op.postPublicationDescription")) {
				folder = "/distributions";
			}
			// An unrecognised POST operation stores nothing and still returns 200.
			if (folder != null) {
				// Rejects any obj that would resolve outside the chosen folder, before any content
				// is read or written.
				if (!isInsideFolder(folder, obj)) {
					return 500;
				}
				byte[] content = broker.getRequestContent();
				OPortalXP.getInstance().getUpdateManager().writeUpdateResource(folder + "/" + obj, content);
			}

			return 200;
		} else if (method.equals("GET")) {
			Hashtable args = broker.getRequestArgs();
			String op = (String)args.get("op");
			// A GET without an op argument makes this equals call throw.
			if (op.equals("getPackageDescription")) {
				String name = (String)args.get("name");
				String base = (String)args.get("base");
				OPackageDescription packdesc = OPortalXP.getInstance().getUpdateManager().getAvailablePackageDescription(name);
				String date = packdesc.getDate();
				// A client whose base date matches the current date gets 200 with an empty body,
				// meaning there is nothing newer.
				if (base != null && base.equals(date)) {
					if (base.equals(date)) {
						return 200;
					}
				}
				// Marks the description with the base date only when a diff from that base can be
				// produced, so the client knows a diff is available.
				if (base != null && OPortalXP.getInstance().getUpdateManager().canProduceOSD(name, base)) {
					packdesc.setOSD(base);
				}
				reply.write(packdesc.unparse());
				return 200;
			} else if (op.equals("getPackageDiff")) {
				String name = (String)args.get("name");
				String base = (String)args.get("base");
				String date = (String)args.get("date");
				String osdpath = OPortalXP.getInstance().getUpdateManager().getPackageOSDPath(name, base);
				// The archive path ends in "_<date>" plus a four-character extension. For
				// "a_123.osd" the underscore is at 1, and substring(2, 5) gives "123". A date
				// mismatch returns 500 rather than serving a different archive.
				int datedelim = osdpath.lastIndexOf("_");
				String osddate = osdpath.substring(datedelim+1, osdpath.length()-4);
				if (!date.equals(osddate)) {
					return 500;
				}
				byte[] content = OPortalXP.getInstance().getUpdateManager().readFile(osdpath);
				reply.write(content);
				return 200;
			} else if (op.equals("getPackageContent")) {
				String name = (String)args.get("name");
				String date = (String)args.get("date");
				String osipath = OPortalXP.getInstance().getUpdateManager().getPackageCurrentOSIPath(name);
				int datedelim = osipath.lastIndexOf("_");
				String osidate = osipath.substring(datedelim+1, osipath.length()-4);
				if (!date.equals(osidate)) {
					return 500;
				}
				byte[] content = OPortalXP.getInstance().getUpdateManager().readFile(osipath);
				reply.write(content);
			} else if (op.equals("notifyPackage")) {
				String name = (String)args.get("name");
				OPackageDescription packdesc = OPortalXP.getInstance().getUpdateManager().getAvailablePackageDescription(name);
				String xml = "<package osd=\"" + packdesc.getDate() + "\"/>";
				reply.write(OTypeCoder.toBytes(xml));
				return 200;
			} else if (op.equals("refreshDistributor")) {
				ODistributionCatalog distcatalog = OPortalXP.getInstance().getUpdateManager().getDistributionCatalog(OPortalXP.getInstance().getSpotID());
				reply.write(distcatalog.unparse());
				return 200;
			} else if (op.equals("generateDistributorCatalog")) {
				OPortalXP.getInstance().getUpdateManager().generateDistributorCatalog();
			} else if (op.equals("getPortalIfModifiedSince")) {
				String ts = (String)args.get("ts");
				String myts = OPortalXP.getInstance().getTimestamp();
				// Both timestamps must be numeric or parseLong throws. The jar is sent only when
				// the portal's timestamp is strictly newer; otherwise the body stays empty.
				long lts = Long.parseLong(ts);
				long lmyts = Long.parseLong(myts);
				if (lmyts > lts) {
					byte[] bin = OPortalXP.getInstance().getUpdateManager().readFile(OPortalXP.g_SystemDir + "/rsrc/protected/welrovex/welrovex.jar");
					reply.write(bin);
				}
				return 200;
			} else if (op.equals("getDistributedPublication")) {
				String name = (String)args.get("name");
				OPublicationDescription pub = OPortalXP.getInstance().getUpdateManager().getDistributedPublication(name);
				reply.write(pub.unparse());
			} else if (op.equals("buildPackage")) {
				String name = (String)args.get("name");
				OPortalXP.getInstance().getUpdateManager().createOSI(name);
				return 200;
			} else if (op.equals("getBootstrapSrcPackage")) {
				String pkgpath = OPortalXP.g_SystemDir + "/update/srcarchives/bootstrapsrc.zip";
				byte[] bin = OPortalXP.getInstance().getUpdateManager().readFile(pkgpath);
				reply.write(bin);
			}
			// GET branches that do not return on their own, and unknown ops, end here with 200.
			return 200;
		} else {
			return 500;
		}
	}

	/**
	 * Normalises both paths and requires the target to lie strictly below the folder. For
	 * "/packages" with obj "../x" the target becomes "/x", which is rejected. An empty obj equals
	 * the base and is also rejected. Backslashes are turned into slashes first, so they are
	 * treated as separators.
	 */
	private static boolean isInsideFolder(String folder, String obj) {
		Path base = Paths.get(folder).normalize();
		Path target = Paths.get(folder, obj.replace('\\', '/')).normalize();
		return target.startsWith(base) && !target.equals(base);
	}
}
