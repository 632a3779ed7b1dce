/*
 * Runs a test folder in an endless loop: each pass compiles the .java sources there into the same
 * folder, loads every .class file through a fresh URLClassLoader and prints runTest's result for
 * instances of ITest, then waits ten seconds. The folder comes from the first argument, with a
 * fixed default otherwise; compiling first lets classes built in a pass run in that pass.
 */
package com.brabelia.server;

import com.brabelia.test.ITest;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

public class OQABench {

	String m_TestFolderPath;
	
	public static void main(String[] args) {
		
		try {
			
			OQABench brabelia = new OQABench();
			brabelia.setTestFolderPath("C:\\PreDeploy\\tests\\");
			
			if (args.length > 0) {
				brabelia.setTestFolderPath(args[0]);				
			}
			
			brabelia.runTests();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public OQABench() {
		
	}	
	
	public void setTestFolderPath(String path) {
		m_TestFolderPath = path;		
	}
	
	public void runTests() throws Exception {
		
		while(true) {
						
			Date d = new Date();
			System.out.println("BrabeLia Run Tests: " + d);
			
			this.compile();
			
			URL[] urls = {new File(m_TestFolderPath).toURI().toURL()};
			// A new loader each pass, so changed class files are read again instead of reused from
			// an earlier pass's loader.
			URLClassLoader cl = URLClassLoader.newInstance(urls);
						
			List<String> testclasses = this.listTests();
			for (int i = 0; i < testclasses.size(); i++) {
				
				String testclass = testclasses.get(i);
				// Cuts at the first dot, e.g. MyTest.class gives MyTest; nested class files such
				// as MyTest$1.class are loaded as well.
				String testclassname = testclass.substring(0, testclass.indexOf('.'));

				// Needs a public no-arg constructor. Classes that do not implement ITest are still
				// instantiated and then skipped. A class that cannot be instantiated is reported and skipped.
				Object test;
				try {
					test = cl.loadClass(testclassname).newInstance();
				} catch (Exception e) {
					System.out.println("Skipping " + testclassname + ": " + e);
					continue;
				}

				if (test instanceof ITest) {
					System.out.println(((ITest) test).runTest());
				}

			}
						
			sleep(10000);
			
		}
		
	}
	
	private void sleep(int msec) {
		try{
			synchronized (this) {
				wait(msec);
			}
		} catch(InterruptedException e){
	
		}
	}
	
	private List<String> listTests() {
		
		ArrayList<String> filepaths = new ArrayList<String>();
		
		File folder = new File(m_TestFolderPath);
		// File.listFiles returns null when the folder is missing or not a directory, and the loop
		// below then throws NullPointerException.
		File[] files = folder.listFiles();
				
		for (int i = 0; i < files.length; i++) {
			if (files[i].getAbsolutePath().endsWith(".class")) {
				// Keeps only the bare file name, unlike listFiles, which keeps absolute paths for
				// the compiler.
				filepaths.add(files[i].getName());
			}
		}
		
		return filepaths;		
		
	}
	
	private List<String> listFiles(String file_extension) {
		
		ArrayList<String> filepaths = new ArrayList<String>();
		
		File folder = new File(m_TestFolderPath);
		File[] files = folder.listFiles();
				
		for (int i = 0; i < files.length; i++) {
			if (files[i].getAbsolutePath().endsWith(file_extension)) {
				filepaths.add(files[i].getAbsolutePath());
			}
		}
		
		return filepaths;		
		
	}
		
	private void compile() throws Exception {
		
		List<String> java_srcpaths = listFiles(".java");
		// With no source there is nothing to build; class files already in the folder still run.
		if (java_srcpaths.isEmpty()) {
			return;
		}

		// getSystemJavaCompiler returns null on a runtime without a compiler, so the bench needs a
		// JDK.
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnosticCollector = new DiagnosticCollector<JavaFileObject>();
		StandardJavaFileManager filemgr = compiler.getStandardFileManager(null, null, null);

		File classdir = new File(m_TestFolderPath);
		
		Iterable<? extends JavaFileObject> src_units = filemgr.getJavaFileObjectsFromStrings(java_srcpaths);

		ArrayList<File> classpath_files = new ArrayList<File>();

		// The tests compile against the bench's own class path.
		ArrayList<String> classpath_entries = new ArrayList<String>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
		for (int i = 0; i < classpath_entries.size(); i++) {
			classpath_files.add(new File(classpath_entries.get(i)));
		}
		
		filemgr.setLocation(StandardLocation.CLASS_PATH, classpath_files);
		// Class files land next to their sources, where listTests then finds them.
		filemgr.setLocation(StandardLocation.CLASS_OUTPUT, Arrays.asList(classdir));
		
		JavaCompiler.CompilationTask task = compiler.getTask(null, filemgr, diagnosticCollector, null, null, src_units);
		// A failed build does not stop the pass: diagnostics are printed and whatever class files
		// exist still run.
		Boolean result = task.call();
		
		List<Diagnostic<? extends JavaFileObject>> diagnostics = diagnosticCollector.getDiagnostics();

		for (Diagnostic<? extends JavaFileObject> d : diagnostics) {
			System.out.println(d.getMessage(Locale.ENGLISH));
		}
		
		if (result) {
			System.out.println("Build successful");
		} else {
			System.out.println("Build failed");			
		}
		
		filemgr.close();
		
	}
	
}
