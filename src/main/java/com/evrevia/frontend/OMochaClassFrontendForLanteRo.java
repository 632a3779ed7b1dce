package com.evrevia.frontend;

import com.evrevia.commons.ILoader;
import com.evrevia.commons.MApplicationDefinition;
import com.evrevia.model.JApplicationImporter;

import java.io.File;
import java.nio.file.Files;

import org.objectweb.asm.ClassReader;

public class OMochaClassFrontendForLanteRo 
{
   public MApplicationDefinition m_ApplicationDefinition;

   /**
    * Each class file is declared by the name it holds and loaded from the class folder it sits in,
    * so the set must be closed: every class it refers to is one of the files.
    */
   public void processInputFiles(String[] classfilepaths) throws Exception
   {
      ILoader[] loaders = new ILoader[classfilepaths.length];
      String[] classnames = new String[classfilepaths.length];
      for(int i=0; i<classfilepaths.length; i++)
      {
         File file = new File(classfilepaths[i]);
         classnames[i] = new ClassReader(Files.readAllBytes(file.toPath())).getClassName();
         File folder = file.getAbsoluteFile().getParentFile();
         for(int j=classnames[i].split("/").length; j>1; j--)
         {
            folder = folder.getParentFile();
         }
         loaders[i] = new OClassFolderLoader(folder);
      }

      JApplicationImporter importer = new JApplicationImporter(loaders, new String[0]);
      for(int i=0; i<classnames.length; i++)
      {
         importer.declareClass(classnames[i]);
      }
      m_ApplicationDefinition = importer.getApplicationDefinition();
   }
}
