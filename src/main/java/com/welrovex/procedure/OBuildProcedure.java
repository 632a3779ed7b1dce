/*
 * Builds modules of a source tree, each grouped under a tier, into jars in a separate binary tree.
 * readAllPackageDescriptions must run first: it fills m_PackageDescriptions, which every later
 * step reads to resolve includes. For one module, buildPackage copies its lib, rsrc and bin
 * folders, puts the lib jars of the module and all its transitive includes on the class path, and
 * compiles every .java file under the module. buildJar then turns the compiled classes into a jar
 * through listClasses and jarFiles. computePackageBuildOrder gives an order in which each package
 * follows everything it includes.
 */
package com.welrovex.procedure;

import com.welrovex.sync.OPackageDescription;
import com.welrovex.xml.ODOM;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

public class OBuildProcedure {

	/**
	 * Maps keys of the form "tier:module" to the parsed package description of that module.
	 */
	HashMap m_PackageDescriptions = new HashMap();

	public OBuildProcedure() {
	}

	/**
	 * Walks each tier folder and loads one .opk description for every child module folder,
	 * replacing any entry already stored under the same key.
	 */
	public void readAllPackageDescriptions(String srctree, String[] tiers) throws Exception {

		OTreeNodeFactory srcfactory = OTreeNodeFactory.getInstance(srctree);
		OTreeNode devroot = srcfactory.getRootNode(srctree);

		for (int i = 0; i < tiers.length; i++) {

			OTreeNode tiernode = srcfactory.getNode(devroot, "/" + tiers[i] + "/");

			int module_count = tiernode.getChildCount();
			for (int j = 0; j < module_count; j++) {

				OTreeNode modulenode = tiernode.getChild(j);
				String modulename = modulenode.getName();

				OTreeNode opk_node = srcfactory.getNode(devroot, "/" + tiers[i] + "/" + modulename + "/pub/" + modulename + ".opk");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				if (opk_node != null) {
					srcfactory.getNodeContent(opk_node, bos);
				} else {
					// With no .opk in the module's own pub folder, the shared default folder of
					// the tier is used: tier "linux" and module "net" give
					// "/linux/defaultlinux/pub/net.opk".
					OTreeNode default_opk_node = srcfactory.getNode(devroot, "/" + tiers[i] + "/default" + tiers[i] + "/pub/" + modulename + ".opk");
					srcfactory.getNodeContent(default_opk_node, bos);
				}
				ODOM dom = new ODOM();
				dom.load(new ByteArrayInputStream(bos.toByteArray()));
				OPackageDescription packagedesc = new OPackageDescription(dom.newCursor());

				m_PackageDescriptions.put(tiers[i]+":"+modulename, packagedesc);
			}
		}
	}

	/**
	 * Keys come from a HashMap, so the order between unrelated packages is unspecified; only the
	 * rule that includes come before their includer holds.
	 */
	public String[] computePackageBuildOrder(String tier) {

		Iterator iter = m_PackageDescriptions.keySet().iterator();

		ArrayList order = new ArrayList();
		while (iter.hasNext()) {

			String key = (String)iter.next();
			int colon = key.indexOf(":");
			String module_tier = key.substring(0, colon);
			if (!module_tier.equals(tier))	continue;
			addToOrderedList(order, key);
		}

		String[] orderlist = new String[order.size()];
		order.toArray(orderlist);

		return orderlist;
	}

	/**
	 * Appends pack after its includes, depth first. If A includes B and B includes C, the list
	 * becomes C, B, A. Every include must itself be a "tier:module" key in m_PackageDescriptions.
	 */
	private void addToOrderedList(ArrayList order, String pack) {

		OPackageDescription packdesc = (OPackageDescription)m_PackageDescriptions.get(pack);
		String[] includes = packdesc.getIncludes();

		for (int i = 0; i < includes.length; i++)
		{
			addToOrderedList(order, includes[i]);
		}

		// This check runs after the recursion, so a package reached again through another path
		// keeps its first, earlier position.
		if (order.contains(pack))	return;

		order.add(pack);
	}

	//srctree is the development directory
	//tier is for example the linux tier or the windows tier or the solaris tier
	//module is the module name
	//returns the latest modification time of any file in the module
	public long getLastModified(String srctree, String tier, String module) {

		OTreeNodeFactory srcfactory = OTreeNodeFactory.getInstance(srctree);
		OTreeNode devroot = srcfactory.getRootNode(srctree);

		OTreeNode packnode = srcfactory.getNode(devroot, "/" + tier + "/" + module + "/");
		OTreeNode[] allpacknodes = srcfactory.listAllNodes(packnode);

		// Stays 0 when the module has no nodes, so 0 means "no file found".
		long lastmodified = 0;
		for (int i = 0; i < allpacknodes.length; i++) {

			OTreeNode srcnode = allpacknodes[i];
			if (isIncludedNode(srcnode)) {

				long srcnode_lastmodified = srcnode.getLastModified();
				if (srcnode_lastmodified > lastmodified)	lastmodified = srcnode_lastmodified;
			}
		}
		return lastmodified;
	}

	private boolean isIncludedNode(OTreeNode srcnode) {

		// TBD
		return true;
	}

	private boolean isLibNode(OTreeNode libnode) {

		// TBD
		return true;
	}

	private boolean isSourceNode(OTreeNode srcnode) {

		//TBD
		return srcnode.getName().endsWith(".java");
	}

	/**
	 * Returns false when compilation fails; diagnostics then go to status_writer and no jar is
	 * written.
	 */
	public boolean buildPackage(String srctree, String tier, String module, String bintree, Writer status_writer) throws Exception {

		OTreeNodeFactory srcfactory = OTreeNodeFactory.getInstance(srctree);
		OTreeNode srcroot = srcfactory.getRootNode(srctree);

		OTreeNodeFactory binfactory = OTreeNodeFactory.getInstance(bintree);
		OTreeNode binroot = binfactory.getRootNode(bintree);

		//copy lib files from src to bin
		OTreeNode src_libnode = srcfactory.getNode(srcroot, "/" + tier + "/" + module + "/lib/");
		OTreeNode bin_libnode = binfactory.getNode(binroot, "/" + tier + "/" + module + "/lib/");
		// The lib copy must happen before the class path is built below, which reads the lib
		// folders of the binary tree, not the source tree.
		bin_libnode.copyAllFrom(src_libnode);

		//copy rsrc files from src to bin
		OTreeNode src_rsrcnode = srcfactory.getNode(srcroot, "/" + tier + "/" + module + "/rsrc/");
		OTreeNode bin_rsrcnode = binfactory.getNode(binroot, "/" + tier + "/" + module + "/rsrc/");
		bin_rsrcnode.copyAllFrom(src_rsrcnode);

		//copy bin files from src to bin
		OTreeNode src_binnode = srcfactory.getNode(srcroot, "/" + tier + "/" + module + "/bin/");
		OTreeNode bin_binnode = binfactory.getNode(binroot, "/" + tier + "/" + module + "/bin/");
		bin_binnode.copyAllFrom(src_binnode);

		ArrayList importlist = new ArrayList();
		// importlist ends with this module itself, preceded by its transitive includes, so the
		// module's own lib jars are also on the class path.
		addToOrderedList(importlist, tier + ":" + module);

		//collect class path from all packages that this package includes
		ArrayList cplist = new ArrayList();
		int n = importlist.size();
		for (int i = 0; i < n; i++) {
			String importpack = (String)importlist.get(i);

			int colon = importpack.indexOf(":");
			String importpack_tier = importpack.substring(0, colon);
			String importpack_name = importpack.substring(colon + 1);

			OTreeNode libnode = binfactory.getNode(binroot, "/" + importpack_tier + "/" + importpack_name + "/lib/");
			int libcount = libnode.getChildCount();
			for (int j = 0; j < libcount; j++) {
				OTreeNode lib = libnode.getChild(j);
				if (!isLibNode(lib))			continue;
				String absolute_path = lib.getAbsolutePath();
				// Several included packages can lead to the same lib folder; each absolute path is
				// added only once.
				if (cplist.contains(absolute_path))	continue;
				cplist.add(absolute_path);
			}
		}

		//find all source files of the package
		ArrayList srclist = new ArrayList();
 		OTreeNode packnode = srcfactory.getNode(srcroot, "/" + tier + "/" + module + "/");
		OTreeNode[] allpacknodes = srcfactory.listAllNodes(packnode);

		for (int i = 0; i < allpacknodes.length; i++) {
			OTreeNode srcnode = allpacknodes[i];
			// Every .java file anywhere below the module folder is compiled, whatever subfolder
			// holds it.
			if (!isSourceNode(srcnode))	continue;
			srclist.add(srcnode.getAbsolutePath());
		}

		// Each build compiles into its own folder under /classes/, and the jar takes every .class
		// found there.
		OTreeNode classesnode = binfactory.getNode(binroot, "/classes/" + tier + "/" + module + "/");
		String classes = classesnode.getAbsolutePath();
		new File(classes).mkdirs();
		OTreeNode jarnode = binfactory.getNode(binroot, "/" + tier + "/" + module + "/lib/" + module + ".jar");
		String jarpath = jarnode.getAbsolutePath();
		return buildJar(jarpath, classes, cplist, srclist, status_writer);
	}

	/**
	 * Compiles javalist with cplist as the class path and classes as the output folder, then jars
	 * every .class found there into jarpath.
	 */
	private boolean buildJar(String jarpath, String classes, ArrayList cplist, ArrayList javalist, Writer statuswriter) throws Exception  {

		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// Create a diagnostic controller, which holds the compiler messages
		DiagnosticCollector<JavaFileObject> diagnosticCollector = new DiagnosticCollector<JavaFileObject>();
		// Retrieve a new instance of the standard file manager implementation
		StandardJavaFileManager filemgr = compiler.getStandardFileManager(null, null, null);
		Iterable<? extends JavaFileObject> src_units = filemgr.getJavaFileObjectsFromStrings(javalist);
		ArrayList<File> cp_files = new ArrayList<File>();

		for (int i = 0; i < cplist.size(); i++)
		{
			cp_files.add(new File((String)cplist.get(i)));
		}
		ArrayList<File> classes_files = new ArrayList<File>();
		classes_files.add(new File(classes));
		filemgr.setLocation(StandardLocation.CLASS_PATH, cp_files);
		filemgr.setLocation(StandardLocation.CLASS_OUTPUT, classes_files);
		JavaCompiler.CompilationTask task = compiler.getTask(null, filemgr, diagnosticCollector, null, null, src_units);
		Boolean result = task.call();
		// On failure each compiler message is written followed by CRLF, and false is returned
		// before any jar work.
		if (!result) {
			 // The compilation did not succeed
			 List<Diagnostic<? extends JavaFileObject>> diagnostics = diagnosticCollector.getDiagnostics();
			 for (Diagnostic<? extends JavaFileObject> d : diagnostics) {
				 // Report each compiler message to the status writer
				 statuswriter.write(d.getMessage(Locale.ENGLISH) + "\r\n");
			 }
			 return result;
		 }

		//List the resulting classes and jar them using zip
		File file = new File(classes);
		ArrayList relative_filenames = new ArrayList();
		listClasses(relative_filenames, "", file);
		jarFiles(jarpath, classes, relative_filenames);
		return true;
	}

	/**
	 * Collects the paths of .class files below folder, relative to the starting folder and
	 * separated by "/", as jar entry names need. For example, classes/com/x/A.class yields
	 * "com/x/A.class". folder must be an existing directory.
	 */
	public static void listClasses(ArrayList relative_filenames, String prefix, File folder) {

		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				listClasses(relative_filenames, prefix + files[i].getName() + "/", files[i]);
				continue;
			}
			if (!files[i].getName().endsWith(".class"))	continue;
			relative_filenames.add(prefix + files[i].getName());
		}
	}

	/**
	 * Writes each listed file into a new deflated jar. The disk path is folder_path followed
	 * directly by the relative name, so folder_path must end with a separator.
	 */
	public static void jarFiles(String jar_path, String folder_path, ArrayList relative_filenames) throws Exception {

		File f = new File(jar_path);
		// Creates missing parent folders, because FileOutputStream fails when the jar's folder
		// does not exist.
		f.getParentFile().mkdirs();

		byte buf[] = new byte[1024*4];
		FileOutputStream jar_file = new FileOutputStream(jar_path);
		JarOutputStream jar_output = new JarOutputStream(new BufferedOutputStream(jar_file));
		jar_output.setMethod(JarOutputStream.DEFLATED);

		int n = relative_filenames.size();
		for (int i = 0; i < n; i++) {
			String relative_filename = (String)relative_filenames.get(i);
			String file_path = folder_path + relative_filename;
			File file = new File(file_path);
			String jar_entry_name = relative_filename;
			JarEntry jar_entry = new JarEntry(jar_entry_name);
			// The entry's size and time are taken from the source file, so the jar keeps each
			// class's modification time.
			jar_entry.setComment(relative_filename);
			jar_entry.setMethod(JarEntry.DEFLATED);
			jar_entry.setSize(file.length());
			jar_entry.setTime(file.lastModified());
			jar_output.putNextEntry(jar_entry);

			FileInputStream fi = new FileInputStream(file_path);
			int read = 0;
			// Copies in 4 KB chunks until read returns -1 at end of file.
			while ((read = fi.read(buf, 0, buf.length)) != -1) {
				jar_output.write(buf, 0, read);
			}
			fi.close();
			jar_output.closeEntry();
		}
		//Cleanup
		jar_output.close();
		jar_file.close();
	}
}
