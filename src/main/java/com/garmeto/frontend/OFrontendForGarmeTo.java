/*
 * Drives one run of the tool. It reads a script file into an OScript model, hands the model to
 * OJavaBackendForGarmeTo to generate code into an output file, then asks that same backend
 * instance to run the generated code. main does this once with fixed Windows paths and prints the
 * stack trace of any exception.
 */
package com.garmeto.frontend;

import com.garmeto.backend.OJavaBackendForGarmeTo;
import com.garmeto.model.OScript;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringWriter;

public class OFrontendForGarmeTo extends ClassLoader {

	public static void main(String[] args) {
		 try {
			 OFrontendForGarmeTo pts=new OFrontendForGarmeTo();
			 pts.runScript("c:\\temp\\FirstTest.ocm", "c:\\temp\\FirstTest.cl");
		 }
		 catch(Exception e) {
			 e.printStackTrace();
 
		 }
  }
	
	public void runScript(String scriptfile,String outputfile) throws Exception {
 	  OJavaBackendForGarmeTo processor=new OJavaBackendForGarmeTo();
	  // The order is parse, then generate, then run, all on the one processor created above.
	  OScript script=parseScript(scriptfile);
	  processor.generateCode(script,outputfile);
	  processor.runCode();
	}

	public OScript parseScript(String filename) throws IOException {
	  
	  return doParseScript(filename);
	}
 
	/**
	 * This is the overridable step behind parseScript. OScript.readScript closes the reader it is
	 * given, so the file handle is released there.
	 */
	protected OScript doParseScript(String filename) throws IOException {
	  StringWriter s=new StringWriter();
	  LineNumberReader reader=new LineNumberReader(new FileReader(filename));
	 
	  OScript script=new OScript();
	  script.readScript(reader);
	  return script;
	}

}
