/*
 * Generates an XML Schema file from annotated classes. run lists a fixed input folder, takes the
 * package name from the first listed file, then loads the class named after each file by
 * reflection and appends its schema to NetworkConfigSchema.xsd in a fixed output folder. For each
 * class carrying OXMLClassNode, generateXMLSchema writes a root element and a complexType made of
 * a sequence of OXMLElement fields followed by OXMLAttribute attributes. It then writes one extra
 * complexType for each collection field. The classes must be on the classpath, since the folder
 * only supplies file names.
 */
package com.lanvitec.directory;

import com.lanvitec.annotations.OXMLAttribute;
import com.lanvitec.annotations.OXMLClassNode;
import com.lanvitec.annotations.OXMLElement;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class OXMLSchemaGenerator
{
  /**
   * Runs with the default folders; any exception is printed, not rethrown.
   */
  public static void main(String[] args) {
    try {
      OXMLSchemaGenerator generator=new OXMLSchemaGenerator();
      generator.run();
    }
    catch(Exception e) { e.printStackTrace(); }
  }
  String m_InputFolderPath="C:\\numsci\\src\\com\\numberdesk\\sdk\\lang\\java\\NumberdeskSDKTools\\src\\com\\deployspot\\directory\\";
  /**
   * Must end with a separator, because run appends the file name by plain string concatenation.
   */
  String m_OutputFolderPath="c:\\temp\\";
  /**
   * Set once by run and prefixed to every file-derived class name, so all scanned files are
   * assumed to share this package.
   */
  String m_PackageName;
  public void run() throws Exception {
    File inputfolder=new File(m_InputFolderPath);
    File outputfolder=new File(m_OutputFolderPath);
    // listFiles gives null for a path that is not a readable folder, and the files[0] access below
    // needs at least one entry; listing order is unspecified, so any file may supply the package.
    File[] files=inputfolder.listFiles();
    m_PackageName=getPackageName(files[0]);
    // A first file that is not .java or has no package line stops run here, before the output file
    // is created.
    if(m_PackageName==null) {
      throw new Exception("Cannot find package name in file: "+files[0].getName());
    }
    System.out.println("Package name = "+m_PackageName);
    // Creates the schema file or truncates an existing one.
    FileWriter writer=new FileWriter(m_OutputFolderPath+"NetworkConfigSchema.xsd");
    
    writeLine(writer,"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    // The opening schema tag is written in pieces and ended by the CRLF in the last write;
    // everything written afterwards nests inside it until the closing tag.
    writer.write("<xsd:schema ");
    writer.write("targetNamespace=\"http://www.netconfig.example/NetworkConfig\" ");
    writer.write("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ");
    writer.write("xmlns=\"http://www.netconfig.example/NetworkConfig\" elementFormDefault=\"qualified\">\r\n");
    
    // Every listed entry is treated as a class name, so non-Java files must still map to loadable
    // classes; classes without OXMLClassNode produce no output.
    for(int i=0; i<files.length; i++) {
      // The class name is the file name up to its first dot, e.g. OHostConfig.java gives
      // com.lanvitec.directory.OHostConfig.
      String classname=m_PackageName+"."+files[i].getName().substring(0,files[i].getName().indexOf('.'));
      System.out.println(classname);
      generateXMLSchema(writer,classname);
    }
    writeLine(writer,"</xsd:schema>");
    writer.close();
  }
  /**
   * Returns the second space-separated token of the first line starting with "package", minus its
   * last character; for example "package com.lanvitec.directory;" gives com.lanvitec.directory.
   * Returns null for non-.java files or when no such line exists.
   */
  public String getPackageName(File file) throws Exception {
    if(!file.getName().endsWith(".java")) return null;
    LineNumberReader reader=new LineNumberReader(new FileReader(file));
    String line=reader.readLine();
    while(line!=null) {
      if(line.startsWith("package")) {
        // strip the trailing ';' from the package declaration
        String pkgname=line.split(" ")[1];
        pkgname=pkgname.substring(0,pkgname.length()-1).trim();
        return pkgname;
      }
      line=reader.readLine();
    }
    return null;
  }
  /**
   * The class must load through Class.forName; a class without OXMLClassNode returns before
   * anything is written.
   */
  public void generateXMLSchema(Writer writer, String classname) throws Exception {
    Class clazz=Class.forName(classname);
    Annotation anno=clazz.getAnnotation(OXMLClassNode.class);
    if(anno==null) return;
    // The root element uses the node name both as its name and as its type, so it refers to the
    // complexType of the same name written next.
    writeElement(writer,((OXMLClassNode)anno).name(),((OXMLClassNode)anno).name());
    writeLine(writer,"\t<xsd:complexType name=\""+((OXMLClassNode)anno).name()+"\">");
    Field[] fields=clazz.getDeclaredFields();
    ArrayList<OXMLElement> collection_fields=new ArrayList<OXMLElement>();
    // n counts all declared fields, annotated or not, so the sequence is opened even if no field
    // carries OXMLElement.
    int n=fields.length, i;
    
    if(n>0) {
      writeLine(writer,"\t\t<xsd:sequence>");
    }
    for(i=0; i<n; i++) {
      String field_name=fields[i].getName();
      Class field_type=fields[i].getType();
      String collection_type=null;
      String collection_keytype=null;
      String collection_itemtype=null;

      Annotation annotation=fields[i].getAnnotation(OXMLElement.class);
      if(annotation==null) continue;
      
      field_name=((OXMLElement)annotation).name();
      collection_type=((OXMLElement)annotation).collectionType();
      collection_keytype=((OXMLElement)annotation).collectionKeyType();
      collection_itemtype=((OXMLElement)annotation).collectionItemType();
      
      // Annotation defaults are "", never null, so only fields with a non-empty collectionType are
      // collected and later get their own complex type.
      if(collection_type!=null && collection_type.length()>0) {
        collection_fields.add((OXMLElement)annotation);
      }
      // Primitives map to xsd plus the Java name (int gives xsd:int), and String gives xsd:string.
      // Any other type takes the third branch, because an annotation member is never null; that
      // branch names the type after the element, e.g. HostConfigs, so it matches the collection
      // complexType of that name.
      String type=null;
      if(field_type.isPrimitive()) { 
        type="xsd:"+field_type.getSimpleName();
      } else if(field_type.getName().equals("java.lang.String")) {
        type="xsd:"+field_type.getSimpleName().toLowerCase();
      }
      else if(collection_type!=null) {
        type=field_name;
      }
      writeElement(writer,field_name,type);
    }
    if(n>0) {
      writeLine(writer,"\t\t</xsd:sequence>");
    }

    // XSD requires attribute declarations after the content model, hence this second pass once the
    // sequence is closed.
    for(i=0; i<n; i++) {
      String field_name=fields[i].getName();
      Class field_type=fields[i].getType();
      
      Annotation annotation=fields[i].getAnnotation(OXMLAttribute.class);
      if(annotation==null) continue;
      
      field_name=((OXMLAttribute)annotation).name();
      
      // Attribute fields must be primitive or String; for any other type, type stays null and
      // writing it below throws a NullPointerException.
      String type=null;
      if(field_type.isPrimitive()) { 
        type="xsd:"+field_type.getSimpleName();
      } else if(field_type.getName().equals("java.lang.String")) {
        type="xsd:"+field_type.getSimpleName().toLowerCase();
      }
      writer.write("\t\t<xsd:attribute name=\"");
      writer.write(field_name);
      writer.write("\" type=\"");
      writer.write(type);
      writer.write("\" />\r\n");
    }
    writeLine(writer,"\t</xsd:complexType>");
    writeLine(writer,"");
    
    // These are written after the class's complexType is closed, so each becomes a top-level named
    // type that the element of the same name refers to.
    for(i=0; i<collection_fields.size(); i++) {
      writeCollectionElementType(writer,collection_fields.get(i).name(),
              collection_fields.get(i).collectionItemType());
    }
  }
  /**
   * Prefers the OXMLClassNode name and falls back to the simple class name.
   */
  private String getClassName(Class clazz) {
    Annotation annotation=clazz.getAnnotation(OXMLClassNode.class);
    if(annotation!=null) return ((OXMLClassNode)annotation).name();
    return clazz.getSimpleName();
  }
  /**
   * Writes only the opening complexType tag, under the name getClassName picks; the caller must
   * write the closing tag.
   */
  private void writeXMLSchemaForClass(Writer writer, String classname) throws Exception {
    Class clazz=Class.forName(classname);
    writeLine(writer,"\t<xsd:complexType name=\""+getClassName(clazz)+"\">");
  }
  /**
   * No occurrence bounds are written, so XSD's default of exactly one applies.
   */
  private void writeElement(Writer writer, String name, String type) throws Exception {
    writeElement(writer,name,type,null,null);
  }
  
  /**
   * The bounds are written only when min_occurs is non-null, and max_occurs is then written as
   * given.
   */
  private void writeElement(Writer writer, String name, String type, String min_occurs, String max_occurs) 
          throws Exception {
    writer.write("\t\t\t<xsd:element name=\"");
    writer.write(name);
    writer.write("\" type=\"");
    writer.write(type);
    writer.write("\" ");
    if(min_occurs!=null) {
      writer.write("minOccurs=\""+min_occurs+"\" ");
      writer.write("maxOccurs=\""+max_occurs+"\" ");
    }
    writeLine(writer,"/>");
  }
  /**
   * For item type HostConfig this writes a sequence element named and typed HostConfig with
   * minOccurs 0 and maxOccurs unbounded. The element is closed without a line break, so the
   * sequence close tag follows on the same line.
   */
  private void writeCollectionElementType(Writer writer, String name, String collectionItemType)
          throws Exception {
    writer.write("\t\t<xsd:complexType name=\"");
    writer.write(name);
    writeLine(writer,"\">");
    writeLine(writer,"\t\t\t<xsd:sequence>");
    writer.write("\t\t\t\t<xsd:element name=\""+collectionItemType+"\"");
    writer.write(" type=\""+collectionItemType+"\"");
    writer.write(" minOccurs=\"0\" maxOccurs=\"unbounded\"");
    writer.write("></xsd:element>");
    writeLine(writer,"\t\t\t</xsd:sequence>");
    writeLine(writer,"\t\t</xsd:complexType>");
  }
  /**
   * Always appends CRLF, matching the line ends written directly elsewhere in this class.
   */
  private void writeLine(Writer writer, String line) throws Exception {
    writer.write(line+"\r\n");
  }
}
