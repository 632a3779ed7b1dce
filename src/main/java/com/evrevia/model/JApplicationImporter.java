/*
 * Builds an application definition from declared classes and resources. Each declared class gets a
 * sequential ID from 1024, and names, paths and literal values are pooled once each as constant
 * definitions. getApplicationDefinition then loads resource bytes, runs a JClassScanner over every
 * declared class, and only afterwards runs a JClassImporter per class to produce its definition.
 * Scanners and importers call back into this object to resolve class IDs, type descriptors,
 * constants and interface keys. Interface keys are computed lazily on the first request: each
 * interface gets the smallest number that no other interface of a class implementing it already
 * uses.
 */
package com.evrevia.model;

import com.evrevia.commons.ILoader;
import com.evrevia.commons.MApplicationDefinition;
import com.evrevia.commons.MClassDeclaration;
import com.evrevia.commons.MClassDefinition;
import com.evrevia.commons.MConstantDefinition;
import com.evrevia.commons.MResourceBinary;
import com.evrevia.commons.MResourceDeclaration;
import com.evrevia.commons.MType;

import java.util.ArrayList;
import java.util.HashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;

/**
 * One instance gathers declarations across calls. Its lists fix the order of IDs and output
 * arrays, and the index maps stop duplicates from being added twice.
 */
public class JApplicationImporter 
{
   /**
    * The first declared class gets 1024 and the next 1025, so class IDs never overlap the 0 to 8
    * IDs that getType gives primitives and void.
    */
   public static final int FIRST_APPLICATION_CLASSID = 1024;

   /**
    * These lists keep insertion order, and getApplicationDefinition copies them into arrays in
    * that same order.
    */
   ArrayList m_ConstantDefinitions;
   ArrayList m_ClassDeclarations;
   ArrayList m_ResourceDeclarations;

   HashMap m_ConstantIndex;    //Map[object, constant definition]
   HashMap m_ClassIndex;       //Map[object, class declaration]
   HashMap m_ResourceIndex;    //Map[object, resource declaration]
   /**
    * Loaders are tried in array order by loadBytes.
    */
   ILoader[] m_Loaders;
   String[] m_Privileges;
   /**
    * This is null until getApplicationDefinition fills it, so getClassScanner, getClassScannerByID
    * and getInteraceKey only work from then on. Index i matches the i-th class declaration.
    */
   JClassScanner[] m_ClassScanners;
   /**
    * It is replaced for each class in getClassDefinition, so it holds the importer of the class
    * currently or last imported.
    */
   JClassImporter m_ClassImporter;

   /**
    * This is set after the first key computation; later requests reuse the keys stored in the
    * scanners.
    */
   boolean m_GeneratedInterfaceKeys = false;

   public JApplicationImporter(ILoader[] loaders, String[] privileges)
   {
      m_ConstantDefinitions = new ArrayList();
      m_ClassDeclarations = new ArrayList();
      m_ResourceDeclarations = new ArrayList();

      m_ConstantIndex = new HashMap();
      m_ClassIndex = new HashMap();
      m_ResourceIndex = new HashMap();

      m_Loaders = loaders;
      m_Privileges = privileges;
   }

   //
   //API for getting the scanned application
   //

   public int declareClass(String full_classname)
   {
      MClassDeclaration class_declaration = (MClassDeclaration)m_ClassIndex.get(full_classname);
      if(class_declaration != null)
      {
         return class_declaration.m_ClassID;
      }

      // The ID comes from the list size before adding, and nothing is ever removed, so IDs stay
      // dense and distinct: with two classes already declared, the third gets 1026.
      int classid = m_ClassDeclarations.size() + FIRST_APPLICATION_CLASSID;
      class_declaration = new MClassDeclaration();
      class_declaration.m_ClassID = classid;
      // The name is pooled as a string constant, and scanClass and getClassDefinition later read
      // it back through m_Value to load the class bytes.
      class_declaration.m_FullClassName = addStringConstant(full_classname);
      
      m_ClassDeclarations.add(class_declaration);
      m_ClassIndex.put(full_classname, class_declaration);

      return classid;
   }

   public void declareResource(String fullpath, int size)
   {
      // A repeated path keeps its first size, and the new size is dropped.
      MResourceDeclaration rsrc_declaration = (MResourceDeclaration)m_ResourceIndex.get(fullpath);
      if(rsrc_declaration != null)
      {
         return;
      }

      rsrc_declaration = new MResourceDeclaration();
      rsrc_declaration.m_ResourcePath = addStringConstant(fullpath);
      rsrc_declaration.m_ResourceSize = size;

      m_ResourceDeclarations.add(rsrc_declaration);
      m_ResourceIndex.put(fullpath, rsrc_declaration);
   }

   public MConstantDefinition addConstant(int typeandsize, Object value)
   {
      // Lookup uses the value alone, so an equal value returns the earlier definition with its
      // original typeandsize. Long 1 and Double 1.0 are not equal objects, so they stay separate.
      MConstantDefinition constant_definition = (MConstantDefinition)m_ConstantIndex.get(value);
      if(constant_definition != null)
      {
         return constant_definition;
      }

      constant_definition = new MConstantDefinition();
      constant_definition.m_TypeAndSize = typeandsize;
      constant_definition.m_Value = value;

      m_ConstantDefinitions.add(constant_definition);
      m_ConstantIndex.put(value, constant_definition);
      return constant_definition;
   }

   public MConstantDefinition addLongConstant(long lvalue)
   {
      // Tags 1, 2 and 3 mark long, float and double; strings use 16 plus their byte length
      // instead.
      return addConstant(1, new Long(lvalue));
   }

   public MConstantDefinition addFloatConstant(float fvalue)
   {
      return addConstant(2, new Float(fvalue));
   }

   public MConstantDefinition addDoubleConstant(double dvalue)
   {
      return addConstant(3, new Double(dvalue));
   }

   public MConstantDefinition addStringConstant(String svalue)
   {
      try
      {
         // The size counts UTF-8 bytes, not chars. "java/lang/Object" is 16 bytes, so its
         // typeandsize is 32, and a two-byte char such as é adds 2.
         byte[] szbytes = svalue.getBytes("UTF-8");
         return addConstant(16 + szbytes.length, svalue);
      }
      catch(Exception e)
      {
         // A null svalue makes getBytes throw; the exception is printed and the method returns
         // null, which the declare methods would then store as the name or path.
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Looks the name up among the declared classes, so a field may name a class that is scanned
    * later. An undeclared name throws.
    */
   public int getClassID(String classname)
   {
      MClassDeclaration class_declaration = (MClassDeclaration)m_ClassIndex.get(classname);
      if(class_declaration != null)
      {
         return class_declaration.m_ClassID;
      }

      throw new RuntimeException("getClassID not found for " + classname);
   }

   public JClassScanner getClassScanner(String classname)
   {
      // This is a linear search over the scanners built in getApplicationDefinition, and it throws
      // rather than returning null when nothing matches.
      int n = m_ClassScanners.length;
      for(int i=0; i<n; i++)
      {
         JClassScanner class_scanner = m_ClassScanners[i];
         if(class_scanner.m_Name.equals(classname))
         {
            return class_scanner;
         }
      }

      throw new RuntimeException("getClassScanner not found for " + classname);
   }

   public JClassScanner getClassScannerByID(int classid)
   {
      int n = m_ClassScanners.length;
      for(int i=0; i<n; i++)
      {
         JClassScanner class_scanner = m_ClassScanners[i];
         if(class_scanner.m_ClassID == classid)
         {
            return class_scanner;
         }
      }

      throw new RuntimeException("getClassScanner not found for classid " + classid);
   }

   public byte[] loadClassBytes(String classname)
   {
      return loadBytes(classname);
   }

   public byte[] loadBytes(String fullpath)
   {
      // Every loader is checked with the same privileges, and the bytes come from the first loader
      // that allows the path. Loaders that deny are skipped, and if every loader denies, the
      // method throws.
      for(int i=0; i<m_Loaders.length; i++)
      {
         if(m_Loaders[i].checkAccess(fullpath, m_Privileges))
         {
            return m_Loaders[i].loadResource(fullpath);
         }
      }

      throw new RuntimeException("No access to " + fullpath);
   }

   public MType getType(String desc) //Always called after scanClass
   {
      // A primitive maps to 0 to 8 and an object to its declared class ID. An array keeps its
      // element's ID plus a dimension count. For example, "[[I" gives dimension 2 and ID 5, while
      // "[Ljava/lang/String;" gives dimension 1 and the ID declared for java/lang/String, or
      // throws from getClassID if that class was never declared.
      Type type = Type.getType(desc);

      int sort = type.getSort();
      MType mtype = new MType();
      switch(sort)
      {
         case Type.VOID :
            mtype.m_ID = 0;
            break;
         case Type.BOOLEAN :
            mtype.m_ID = 1;
            break;
         case Type.CHAR :
            mtype.m_ID = 2;
            break;
         case Type.BYTE :
            mtype.m_ID = 3;
            break;
         case Type.SHORT :
            mtype.m_ID = 4;
            break;
         case Type.INT :
            mtype.m_ID = 5;
            break;
         case Type.FLOAT :
            mtype.m_ID = 6;
            break;
         case Type.LONG :
            mtype.m_ID = 7;
            break;
         case Type.DOUBLE :
            mtype.m_ID = 8;
            break;
         case Type.ARRAY :
            {
               mtype.m_ArrayDimension = type.getDimensions();
               Type element_type = type.getElementType();
               // ASM's element type is never an array, so this recursion goes only one level deep
               // and ends in the primitive or object branch.
               MType element_mtype = getType(element_type.getDescriptor());
               mtype.m_ID = element_mtype.m_ID;
            }
            break;
         case Type.OBJECT :
            mtype.m_ID = getClassID(type.getInternalName());
            break;
      }
      return mtype;
   }

   public MApplicationDefinition getApplicationDefinition()
   {
      MApplicationDefinition appdef = new MApplicationDefinition();

      // These are snapshots of the three lists as they stand at this point.
      appdef.m_ConstantDefinitions = getConstantDefinitions();
      appdef.m_ClassDeclarations = getClassDeclarations();
      appdef.m_ResourceDeclarations = getResourceDeclarations();

      appdef.m_ClassDefinitions = new MClassDefinition[appdef.m_ClassDeclarations.length];
      appdef.m_ResourceBinaries = new MResourceBinary[appdef.m_ResourceDeclarations.length];

      // Resource bytes are loaded before any class is read, so a refused path throws before
      // scanning starts.
      for(int i=0; i<appdef.m_ResourceDeclarations.length; i++)
      {
         appdef.m_ResourceBinaries[i] = getResourceBinary(appdef.m_ResourceDeclarations[i].m_ResourcePath);
      }

      // Every class is scanned before any is imported, so during import the callbacks such as
      // getClassScanner and getInteraceKey can see each class's name and interfaces.
      m_ClassScanners = new JClassScanner[appdef.m_ClassDeclarations.length];
      for(int i=0; i<appdef.m_ClassDeclarations.length; i++)
      {
         m_ClassScanners[i] = new JClassScanner(this, appdef.m_ClassDeclarations[i].m_ClassID);
         scanClass(appdef.m_ClassDeclarations[i], m_ClassScanners[i]);
      }

      for(int i=0; i<appdef.m_ClassDeclarations.length; i++)
      {
         appdef.m_ClassDefinitions[i] = getClassDefinition(appdef.m_ClassDeclarations[i].m_FullClassName, appdef.m_ClassDeclarations[i].m_ClassID);
      }

      return appdef;
   }

   //
   //CallBack API from scanner and importer
   //
   public MConstantDefinition[] getConstantDefinitions()
   {
      MConstantDefinition[] constant_definitions = new MConstantDefinition[m_ConstantDefinitions.size()];
      m_ConstantDefinitions.toArray(constant_definitions);
      return constant_definitions;
   }

   public MResourceDeclaration[] getResourceDeclarations()
   {
      MResourceDeclaration[] rsrc_declarations = new MResourceDeclaration[m_ResourceDeclarations.size()];
      m_ResourceDeclarations.toArray(rsrc_declarations);
      return rsrc_declarations;
   }

   public MClassDeclaration[] getClassDeclarations()
   {
      MClassDeclaration[] class_declarations = new MClassDeclaration[m_ClassDeclarations.size()];
      m_ClassDeclarations.toArray(class_declarations);
      return class_declarations;
   }

   public MResourceBinary getResourceBinary(MConstantDefinition resource_path)
   {
      MResourceBinary binary = new MResourceBinary();
      binary.m_Bytes = loadBytes((String)resource_path.m_Value);
      return binary;
   }

   public void scanClass(MClassDeclaration class_declaration, JClassScanner class_scanner)
   {
      // The bytes are looked up by the internal class name through loadBytes, so loaders receive
      // slash-separated names.
      ClassReader cr = new ClassReader(loadClassBytes((String)class_declaration.m_FullClassName.m_Value));
      cr.accept(class_scanner, 0);
   }

   public MClassDefinition getClassDefinition(MConstantDefinition full_classname, int classid)
   {
      m_ClassImporter = new JClassImporter(this, classid);
      ClassReader cr = new ClassReader(loadClassBytes((String)full_classname.m_Value));
      cr.accept(m_ClassImporter, 0);

      return m_ClassImporter.getClassDefinition();
   }

   public int getInteraceKey(int classid)
   {
      // Keys are computed once, on the first request, from the scanners, which are all filled by
      // this point.
      if(!m_GeneratedInterfaceKeys)
      {
         generateInterfaceKeys();
      } 

      for(int i=0; i<m_ClassScanners.length; i++)
      {
         if(m_ClassScanners[i].m_ClassID == classid)
         {
            return m_ClassScanners[i].m_InterfaceKey;
         }
      }

      // The method returns -1 when no scanner has this ID.
      return -1;
   }

   //
   // Calculate interface keys, so that two interfaces implemented by the same class will have different keys
   //

   private void generateInterfaceKeys()
   {
      // Only scanners that report isInterface take part, and their order in this list decides the
      // processing order below.
      ArrayList all_interfaces = new ArrayList();

      int class_definition_count = m_ClassScanners.length;
      for(int i=0; i<class_definition_count; i++)
      {
         JClassScanner class_scanner = m_ClassScanners[i];
         if(class_scanner.isInterface())
         {
            all_interfaces.add(class_scanner.m_Name);
         }
      }

      //Find out how often interfaces appear in classes
      //Sort the interfaces with the least common first

      HashMap interface_implementation_counts = new HashMap(); //Map[interface_name, implementation_count]
      // This counts how many classes name each interface in m_Interfaces. An interface that no
      // class names gets no entry and is treated as 0.
      for(int i=0; i<class_definition_count; i++)
      {
         JClassScanner class_scanner = m_ClassScanners[i];
         if(class_scanner.isClass())
         {
            String[] interfaces = class_scanner.m_Interfaces;
            for(int j=0; j<interfaces.length; j++)
            {
               Integer count = (Integer)interface_implementation_counts.get(interfaces[j]);
               if(count == null)
               {
                  interface_implementation_counts.put(interfaces[j], new Integer(1));
               }
               else
               {
                  interface_implementation_counts.put(interfaces[j], new Integer(count.intValue() + 1));
               }
            }
         }
      }

      // Interfaces are bucketed by count, lowest first. With A at 0, B at 2 and C at 1, pass 0
      // adds A, pass 1 adds C and pass 2 adds B. The loop stops once every interface is placed,
      // which always happens because each count is finite.
      ArrayList sorted_interfaces = new ArrayList();
      int frequency = 0;
      int interface_count = all_interfaces.size();
      while(sorted_interfaces.size() < all_interfaces.size())
      {
         for(int i=0; i<interface_count; i++)
         {
            int interface_frequency = 0;
            String interface_name = (String)all_interfaces.get(i);
            Integer count = (Integer)interface_implementation_counts.get(interface_name);
            if(count != null)
            {
               interface_frequency = count.intValue();
            }

            if(interface_frequency == frequency)
            {
               sorted_interfaces.add(interface_name); //interface frequence == frequency
            }
         }

         frequency ++;
      }

      HashMap class_interface_keys = new HashMap(); //Map[class_name, Map[interface_key, interface_name]]
      for(int i=interface_count-1; i>=0; i--)
      {
         String interface_name = (String)all_interfaces.get(i);
         int interface_key = 0;
         while(!isInterfaceKeyAvailableForAllImplementingClasses(class_interface_keys, interface_name, interface_key))
         {
            interface_key ++;
         }
         // The availability check must run before this assignment for the same interface.
         assignInterfaceKeyToAllImplementingClasses(class_interface_keys, interface_name, interface_key);
         // The key is stored on the interface's scanner, where getInteraceKey reads it.
         getClassScanner(interface_name).m_InterfaceKey = interface_key;
      }

      m_GeneratedInterfaceKeys = true;
   }

   private boolean isInterfaceKeyAvailableForAllImplementingClasses(HashMap class_interface_keys, String interface_name, int keyid)
   {
      int class_definition_count = m_ClassScanners.length;
      for(int i=0; i<class_definition_count; i++)
      {
         JClassScanner class_scanner = m_ClassScanners[i];
         if(class_scanner.isClass())
         {
            //Find class that implements the interface
            for(int j=0; j<class_scanner.m_Interfaces.length; j++)
            {
               if(class_scanner.m_Interfaces[j].equals(interface_name))
               {
                  // A class seen for the first time gets an empty map, so it cannot block the key.
                  // The map is created here as a side effect, and the assignment step depends on
                  // it.
                  HashMap interface_keys = (HashMap)class_interface_keys.get(class_scanner.m_Name);
                  if(interface_keys == null)
                  {
                     interface_keys = new HashMap();
                     class_interface_keys.put(class_scanner.m_Name, interface_keys);
                  }
                  else
                  {
                     // The key is taken if this class already maps it to another interface.
                     String used_interface = (String)interface_keys.get(new Integer(keyid));
                     if(used_interface != null)
                     {
                        return false;
                     }
                  }
               }
            }
         }
      }

      return true;
   }

   private void assignInterfaceKeyToAllImplementingClasses(HashMap class_interface_keys, String interface_name, int keyid)
   {
      int class_definition_count = m_ClassScanners.length;
      for(int i=0; i<class_definition_count; i++)
      {
         JClassScanner class_scanner = m_ClassScanners[i];
         if(class_scanner.isClass())
         {
            //Find class that implements the interface
            for(int j=0; j<class_scanner.m_Interfaces.length; j++)
            {
               if(class_scanner.m_Interfaces[j].equals(interface_name))
               {
                  HashMap interface_keys = (HashMap)class_interface_keys.get(class_scanner.m_Name);
                  // There is no null check here; this relies on the map that the availability
                  // check created for every class implementing this interface.
                  interface_keys.put(new Integer(keyid), interface_name);
               }
            }
         }
      }
   }
}
