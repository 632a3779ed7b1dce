package com.evrevia.frontend;

import com.evrevia.commons.ILoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Loads classes and resources from one class folder. A class is asked for by its internal name
 * (p/A for p/A.class), a resource by its path in the folder.
 */
public class OClassFolderLoader implements ILoader
{
   File m_Folder;

   public OClassFolderLoader(File folder)
   {
      m_Folder = folder;
   }

   private File getFile(String resource_path)
   {
      File file = new File(m_Folder, resource_path);
      return file.isFile() ? file : new File(m_Folder, resource_path + ".class");
   }

   public byte[] loadResource(String resource_path)
   {
      try
      {
         return Files.readAllBytes(getFile(resource_path).toPath());
      }
      catch(IOException e)
      {
         throw new RuntimeException(e);
      }
   }

   /**
    * A folder answers for what it holds; no privilege is checked.
    */
   public boolean checkAccess(String class_name, String[] privileges)
   {
      return getFile(class_name).isFile();
   }
}
