/*
 * Loads FTP transfer targets from an XML file into two lists, one for upload targets and one for
 * download targets. load parses the file with ODOM and walks the top-level nodes under the
 * document cursor. It hands each UploadTargets or DownloadTargets section to a helper, which turns
 * every UploadTarget or DownloadTarget child into a target object filled through its setters.
 * Callers read the lists through the getters after load returns.
 */
package com.ixlalix.common;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class OFTPPadConfig
{
  String m_ConfigPath;
  /**
   * Created in the constructor and never cleared, so a second load appends to the targets from the
   * first.
   */
  ArrayList<OUploadTarget> m_UploadTargets;
  ArrayList<ODownloadTarget> m_DownloadTargets;

  public
  OFTPPadConfig()
  {
    m_UploadTargets = new ArrayList<OUploadTarget>();
    m_DownloadTargets = new ArrayList<ODownloadTarget>();
  }


  public String getConfigPath()
  { return m_ConfigPath; }

  /**
   * Returns the live list, not a copy, so changes made by the caller show up here.
   */
  public List<OUploadTarget> getUploadTargets()
  { return m_UploadTargets; }

  public List<ODownloadTarget> getDownloadTargets()
  { return m_DownloadTargets; }

  public void load(String configpath) throws Exception
  {
    // Stored before parsing, so getConfigPath reports this path even if reading the file then
    // throws.
    m_ConfigPath = configpath;

    ODOM dom = new ODOM();
    FileReader fr = new FileReader(m_ConfigPath);
    dom.load(fr);

    XMLCursor d = dom.newCursor();
    XMLCursor c = d.getChild(0);

    while(!c.isNull())
    {
      // Text and other non-element nodes are skipped. Names match case-sensitively, and several
      // UploadTargets sections all add to the same list.
      if(c.isElement())
      {
        String element = c.getElementNameString();

        if(element.equals("UploadTargets"))
          loadUploadTargets(c.newClone());
        else if(element.equals("DownloadTargets"))
          loadDownloadTargets(c.newClone());
      }

      c.gotoNextSibling();
    }
  }

  private void loadUploadTargets(XMLCursor c) throws Exception
  {
    XMLCursor uptarget = c.getChild(0);

    while(!uptarget.isNull())
    {
      if(uptarget.isElement())
      {
        String child = uptarget.getElementNameString();

        if(child.equals("UploadTarget"))
        {
          OUploadTarget target = new OUploadTarget();

          XMLCursor upc = uptarget.getChild(0);

          while(!upc.isNull())
          {
            if(upc.isElement())
            {
              String elem = upc.getElementNameString();

              // Each known child sets one field. Unknown elements are ignored, a missing one
              // leaves its field null, and a repeated one, such as two Host elements, keeps the
              // last value.
              if(elem.equals("Host"))
                target.setHost(upc.getElementStringValue());
              else if(elem.equals("Port"))
                target.setPort(upc.getElementStringValue());
              else if(elem.equals("Username"))
                target.setUsername(upc.getElementStringValue());
              else if(elem.equals("Password"))
                target.setPassword(upc.getElementStringValue());
              else if(elem.equals("LocalFolder"))
                target.setLocalFolder(upc.getElementStringValue());
              else if(elem.equals("RemoteFolder"))
                target.setRemoteFolder(upc.getElementStringValue());
            }

            upc.gotoNextSibling();
          }

          // Added even when it had no recognised children, which gives a target with every field
          // null.
          m_UploadTargets.add(target);
        }
      }

      uptarget.gotoNextSibling();
    }

  }

  private void loadDownloadTargets(XMLCursor c) throws Exception
  {
    XMLCursor downtarget = c.getChild(0);

    while(!downtarget.isNull())
    {
      if(downtarget.isElement())
      {
        String child = downtarget.getElementNameString();

        if(child.equals("DownloadTarget"))
        {
          ODownloadTarget target = new ODownloadTarget();

          XMLCursor downc = downtarget.getChild(0);

          while(!downc.isNull())
          {
            if(downc.isElement())
            {
              String elem = downc.getElementNameString();

              if(elem.equals("Host"))
                target.setHost(downc.getElementStringValue());
              else if(elem.equals("Port"))
                target.setPort(downc.getElementStringValue());
              else if(elem.equals("Username"))
                target.setUsername(downc.getElementStringValue());
              else if(elem.equals("Password"))
                target.setPassword(downc.getElementStringValue());
              else if(elem.equals("LocalFolder"))
                target.setLocalFolder(downc.getElementStringValue());
              else if(elem.equals("RemoteFolder"))
                target.setRemoteFolder(downc.getElementStringValue());
            }

            downc.gotoNextSibling();
          }

          // Follows the same rules as upload targets: the target is added whatever children it
          // had.
          m_DownloadTargets.add(target);
        }
      }

      downtarget.gotoNextSibling();
    }

  }
}
