package com.welrovex.procedure;

// copy a module's rsrc, lib and opb files from the bin tree
// into the install tree
//   rsrc/ => /rsrc/
//   lib/ => /rsrc/protected/<module>/lib/
//   pub/<module>.opb => /apps/<module>.opb
// 
public class OInstallProcedure
{
	public void installPackage(String installtree, String bintree, String tier, String module) throws Exception
	{
		OTreeNodeFactory installtreefactory = OTreeNodeFactory.getInstance(installtree);
		OTreeNode installroot = installtreefactory.getRootNode(installtree);
		OTreeNodeFactory bintreefactory = OTreeNodeFactory.getInstance(bintree);
		// The rsrc and lib folders are copied without checking that they exist, while the .opb
		// below is copied only when present.
		OTreeNode binroot = bintreefactory.getRootNode(bintree);
		
		// all resources
		//   rsrc/ to install /rsrc/
		OTreeNode installrsrcnode = installtreefactory.getNode(installroot, "/rsrc/");
		OTreeNode binrsrcnode = bintreefactory.getNode(binroot, "/" + tier + "/" + module + "/rsrc/");
		installrsrcnode.copyAllFrom(binrsrcnode);

		//   lib/ to install /rsrc/protected/<module>/lib/
		OTreeNode installlibnode = installtreefactory.getNode(installroot, "/rsrc/protected/" + module + "/lib/");
		OTreeNode binlibnode = bintreefactory.getNode(binroot, "/" + tier + "/" + module + "/lib/");
		installlibnode.copyAllFrom(binlibnode);

		// application opb
		//   e.g., sync.opb to /apps/sync.opb
		OTreeNode installappsnode = installtreefactory.getNode(installroot, "/apps/" + module + ".opb");
		OTreeNode binpubnode = bintreefactory.getNode(binroot, "/" + tier + "/" + module + "/pub/" + module + ".opb");
		// A module without pub/<module>.opb installs no application file.
		if(binpubnode.exists())
			installappsnode.copyFrom(binpubnode);
	}
}
