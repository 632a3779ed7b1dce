package com.welrovex.portalxp;

import com.syrarel.sdk.Syrarel;
import com.syrarel.sdk.SyrarelFrame;
import com.welrovex.admin.OPortalAdministrator;
import com.welrovex.apps.OApplicationManager;
import com.welrovex.client.ORemoteORB;
import com.welrovex.client.OTypeCoder;
import com.welrovex.p2p.IDatagramListener;
import com.welrovex.p2p.OPeerMessageTransportFactory;
import com.welrovex.p2p.OPeerReceptionService;
import com.welrovex.p2p.OPeerRelayTunnelClient;
import com.welrovex.p2p.OPeerSession;
import com.welrovex.pool.OWebBrowserServiceBrokerPool;
import com.welrovex.pool.OWebDAVServiceBrokerPool;
import com.welrovex.relaytunnel.OInvocationHost;
import com.welrovex.relaytunnel.ORelayTunnelClient;
import com.welrovex.relaytunnel.ORelayTunnelGateway;
import com.welrovex.relaytunnel.ORelayTunnelHost;
import com.welrovex.relaytunnel.ORelayTunnelHostPort;
import com.welrovex.relaytunnel.ORelayTunnelMessageTransportFactory;
import com.welrovex.relaytunnel.ORelayTunnelSession;
import com.welrovex.relaytunnel.OSecureRelayTunnelService;
import com.welrovex.relaytunnel.OSecureRelayTunnelSession;
import com.welrovex.relaytunnel.OTCPHost;
import com.welrovex.relaytunnel.OTCPRelay;
import com.welrovex.router.OAppContextManager;
import com.welrovex.router.ODatagramRouter;
import com.welrovex.router.OMessageRouter;
import com.welrovex.security.OLoginManager;
import com.welrovex.server.OHTTPService;
import com.welrovex.server.OCalvaNexService;
import com.welrovex.server.OPOP3Service;
import com.welrovex.server.ORemoteORBService;
import com.welrovex.server.OSMTPService;
import com.welrovex.server.OScheduler;
import com.welrovex.server.OServer;
import com.welrovex.server.OServerEvent;
import com.welrovex.server.OServerListener;
import com.welrovex.server.OServerSession;
import com.welrovex.server.OService;
import com.welrovex.server.OServiceContext;
import com.welrovex.socks.OSocksServer;
import com.welrovex.storage.OBDBEnvironmentRegistry;
import com.welrovex.sync.OBackupManager;
import com.welrovex.sync.OPublicationDescription;
import com.welrovex.sync.OUpdateManager;
import com.welrovex.system.IStreamSession;
import com.welrovex.system.OSecureSocketWrapper;
import com.welrovex.system.OStreamMessageTransport;
import com.welrovex.system.WelroVexMessenger;
import com.welrovex.system.ResourceManager;
import com.welrovex.system.StringUtil;
import com.welrovex.system.WebClient;
import com.welrovex.tests.P2PTarget;
import com.welrovex.webhost.OWebHost;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class OPortalXP extends OServer
{
  public final static String CONFIGXP = "/com/welrovex/portalxp/configxp.xml";
  public static final int	PROXY_WELROVEX_COUNT = 16;
  public static final String ROOT_PORTAL_SPOT = "rootportal.example";
  public static final int DESKTOP_PORTAL = 0;
  public static final int PROXY_PORTAL   = 1;
  public static final int WEB_PORTAL     = 2;
  public static final int ROOT_PORTAL    = 3;
  public static final int MOBILE_PORTAL  = 4;
  public static final int SPOT_PORTAL    = 5;
  public static final int PHASE_NORMAL = 0;
  public static final int PHASE_INSTALL = 1;
  public static final int PHASE_BOOTSTRAP = 2;
  public static final int PHASE_UNINSTALL = 3;
  public static final int PHASE_SETUP = 4;
  public static final int PHASE_BUILD = 5;
  public static final int PHASE_BACKUPDATA = 6;
  public static final int PHASE_RESTOREDATA = 7;

  
  public final static boolean PRINT_OUTPUT_TO_FILE = false;

  
  public static String getGateway(String spot)
  {
    if (ROOT_PORTAL_SPOT.equals(spot)) {
      return "proxy1." + ROOT_PORTAL_SPOT;
    }
    int n = spot.length();
    int hash = 0;
    for(int i=0; i<n; i++) {
      hash += spot.charAt(i);
    }
    int proxyid = (hash % PROXY_WELROVEX_COUNT) + 1;
    return "proxy" + proxyid + "." + ROOT_PORTAL_SPOT;
  }
  
  public String getEchoServer()
  {
    if (m_SpotID != null) {
      return getGateway(m_SpotID);
    }
    return "proxy1." + ROOT_PORTAL_SPOT;
  }

  public static String getMessageTunnelURL(String spot)
  {
    if (ROOT_PORTAL_SPOT.equals(spot)) {
      return "http://tunnel1." + ROOT_PORTAL_SPOT + "/relay/tunnel.php";
    }
    int n = spot.length();
    int hash = 0;
    for(int i=0; i<n; i++) {
      hash += spot.charAt(i);
    }
    int proxyid = (hash % PROXY_WELROVEX_COUNT) + 1;
    return "http://tunnel" + proxyid + "." + ROOT_PORTAL_SPOT + "/relay/tunnel.php";
  }
    
  public static OPortalXP getInstance()
  {
    if (g_Instance != null) {
      return g_Instance;
    }
    try {
      String userdir = System.getProperty("user.dir");
      String[] portalargs;
      portalargs = new String[2];
      portalargs[0] = "-welrovex";
      portalargs[1] = userdir;
      g_Instance = new OPortalXP(portalargs);
      return g_Instance;
    }
    catch(Exception e) {
      e.printStackTrace();
      return null;  
    }
  }

  

  public static void main(String[] args)
  {
    try {
      String sznodesktop = "false";
      String szsocks = "false";
      String szp2pudp = "false";
      String szdesktoporb = "false";
      String szwebdav = "false";
      String szenabledtcp = "false";
      String szmode = "spot";
      String szopenspot = null;
      String szspotid = null;
      String szconfig = null;
      String szphase = null;
      String szdeployspot = null;
      String szusername = null;
      String szpassword = null;
      String szdomain = null;
      String szlistener = null;
      for (int i = 0; i < args.length; i++) {
        String arg = args[i];
        if (arg.equals("-shutdown")) {
          shutDownInstance();
          return;
        }
        if (arg.equals("-restart")) {
          restartInstance(args);
          return;
        }
        if (arg.equals("-reload")) {
          reloadApp(args[i + 1]);
          return;
        }
        if (arg.equals("-tunnel")) {
          openTunnel(args);
          return;
        }
        if (arg.equals("-peer_tunnel")) {
          openPeerTunnel(args);
          return;
        }
        if (arg.equals("-main")) {
          callMain(args);
          return;
        }
        if (arg.equals("-socks")) {
          szsocks = "true";
        }
        else if (arg.equals("-p2p_udp")) {
          szp2pudp = "true";
        }
        else if (arg.equals("-desktop_orb")) {
          szdesktoporb = "true";
        }
        else if (arg.equals("-webdav")) {
          szwebdav = "true";
        }
        else if (arg.equals("-mode")) {
          i++;
          szmode = args[i];
        }
        else if (arg.equals("-welrovex")) {
          i++;
          szopenspot = args[i];
        }
        else if (arg.equals("-spotid")) {
          i++;
          szspotid = args[i];
        }
        else if (arg.equals("-domain")) {
          i++;
          szdomain = args[i];
        }
        else if (arg.equals("-config")) {
          i++;
          szconfig = args[i];
        }
        else if (arg.equals("-lanvitec")) {
          i++;
          szdeployspot = args[i];
        }
        else if (arg.equals("-username")) {
          i++;
          szusername = args[i];
        }
        else if (arg.equals("-password")) {
          i++;
          szpassword = args[i];
        }
        else if (arg.equals("-install")) {
          szphase = "install";
        }
        else if (arg.equals("-setup")) {
          szphase = "setup";
        }
        else if (arg.equals("-bootstrap")) {
          szphase = "bootstrap";
        }
        else if (arg.equals("-uninstall")) {
          szphase = "uninstall";
        }
        else if (arg.equals("-build")) {
          szphase = "build";
        }
        else if (arg.equals("-backupdata")) {
          szphase = "backupdata";
        }
        else if (arg.equals("-restoredata")) {
          szphase = "restoredata";
        }
        else if (arg.equals("-listener")) {
          i++;
          szlistener = args[i];
        }

      }

      String userdir = System.getProperty("user.dir");
      if (szopenspot == null) {
        szopenspot = userdir;
      }

      String[] portalargs;
      portalargs = new String[28];
      portalargs[0] = "-welrovex";
      portalargs[1] = szopenspot;
      portalargs[2] = "-phase";
      portalargs[3] = szphase;
      portalargs[4] = "-mode";
      portalargs[5] = szmode;
      portalargs[6] = "-socks";
      portalargs[7] = szsocks;
      portalargs[8] = "-p2p_udp";
      portalargs[9] = szp2pudp;
      portalargs[10] = "-spotid";
      portalargs[11] = szspotid;
      portalargs[12] = "-domain";
      portalargs[13] = szdomain;
      portalargs[14] = "-config";
      portalargs[15] = szconfig;
      portalargs[16] = "-lanvitec";
      portalargs[17] = szdeployspot;
      portalargs[18] = "-username";
      portalargs[19] = szusername;
      portalargs[20] = "-password";
      portalargs[21] = szpassword;
      portalargs[22] = "-listener";
      portalargs[23] = szlistener;
      portalargs[24] = "-desktop_orb";
      portalargs[25] = szdesktoporb;
      portalargs[26] = "-webdav";
      portalargs[27] = szwebdav;

      g_Instance = new OPortalXP(portalargs);
      g_Instance.main();

    }
    catch (Throwable e) {
      OLogger.log(OLogger.getStackTrace(e));
      e.printStackTrace();
      if (g_Instance != null) {
        g_Instance.stopListeners();
      }
    }
    finally {
      OLogger.log("Exited portal main");
      OLogger.flush();
      OLogger.shutDown();
      System.out.println("Exited portal main");
    }
  }

  /**
   * Asks the locally running instance to unregister.
   */
  private static void unregisterInstance()
  {
    sendURL("http://localhost/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=unregister");
  }
  
  /**
   * Asks the locally running instance to shut down.
   */
  private static void shutDownInstance()
  {
    sendURL("http://localhost/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=shutdown");
  }

  /**
   * Asks the locally running instance to restart.
   */
  private static void restartInstance(String args[])
  {
    sendURL("http://localhost/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=restart");
  }

  /**
   * Asks the locally running instance to reload an application.
   */
  private static void reloadApp(String app)
  {
    sendURL("http://localhost/~0.0.0/webhost/com.welrovex.portalxp.OShell?op=reload&app=" + app);
  }
  
  /**
   * spotxp -tunnel spot host hostport localport
   */
  private static void openTunnel(String args[])
  {
    if (args.length != 5) {
      System.out.println("Usage:");
      System.out.println("-tunnel spot host hostport localport");
      System.out.println("Example:");
      System.out.println("spotxp -tunnel myname.host.example localhost 5900 5900");
      return;
    }
    ORelayTunnelClient client = new ORelayTunnelClient(args[1], args[2], Integer.parseInt(args[3]), Integer.parseInt(args[4]));
    client.run();
  }

  /**
   * spotxp -peer_tunnel spot host hostport localport
   */
  private static void openPeerTunnel(String args[])
  {
    if (args.length != 5) {
      System.out.println("Usage:");
      System.out.println("-peer_tunnel spot host hostport localport");
      System.out.println("Example:");
      System.out.println("spotxp -peer_tunnel myname.host.example localhost 5900 5900");
      return;
    }
    OPeerRelayTunnelClient client = new OPeerRelayTunnelClient(args[1], args[2], Integer.parseInt(args[3]), Integer.parseInt(args[4]));
    client.run();
  }
  
  private static void sendURL(String szurl)
  {
    try {
      URL url = new URL(szurl + "&ts=" + System.currentTimeMillis());
      URLConnection connection = url.openConnection();
      int len = connection.getContentLength();
      InputStream is = connection.getInputStream();
      for (int i = 0; i < len; i++) {
        is.read();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void callMain(String args[])
  {
    try {
      Class c = Class.forName(args[1]);
      Method[] methods = c.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++) {
        if (methods[i].getName().equals("main")) {
          String[] passargs = new String[args.length - 2];
          System.arraycopy(args, 2, passargs, 0, passargs.length);
          Object[] obj = new Object[1];
          obj[0] = passargs;
          methods[i].invoke(null, obj);
        }
      }

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  static OPortalXP g_Instance;
  Hashtable m_Services = new Hashtable();
  Vector m_ServiceListeners = new Vector();
  Vector m_HostPortsPendingOpen = new Vector();
  Vector m_ResourceManagers = new Vector();
  Hashtable m_DatagramListeners = new Hashtable();
  String m_CurrentResourceManagerID;
  OWebHost m_WebHost;
  OInvocationHost m_InvocationHost;
  OUpdateManager m_UpdateManager;
  OApplicationManager m_ApplicationManager;
  OBootstrapProfile m_BootstrapProfile;
  String m_SystemUsername;
  String m_SystemPassword;
  String m_LanviTec;
  String m_Config;
  String m_SpotID;
  String m_Domain;
  String m_GatewayIP;
  String[] m_SpotUsers;
  HashMap m_Roles;
  int m_NoRelayPort = -1;
  String m_RegistrationHost;
  int m_PortalPhase;
  int m_PortalMode;
  String m_Timestamp;
  ORelayTunnelHost m_RelayTunnelHost;
  OSecureRelayTunnelService m_SecureRelayTunnelService;
  boolean m_Live ;
  boolean m_UpdateAvailable = false;
  boolean m_Restart = false;
  boolean m_Uninstall = false;
  ORemoteORB m_DesktopORB;
  byte[] m_SpotTicket;
  int m_CallbackPort;
  int m_CallInPort;
  String m_MessageTunnelURL;
  boolean m_EnableMail = true;
  boolean m_EnableSocks;
  boolean m_EnableP2PUDP;
  boolean m_EnableDesktopORB;
  boolean m_EnableWebDAV;
  Object	m_H2Manager;

  OPortalSetupPanel m_SetupPanel;

  
  /**
   * Constructor
   * 
   * @param args
   * @throws java.lang.Exception
   */
  public OPortalXP(String[] args) throws Exception
  {
    super(args);
    m_WebHost = new OWebHost();
    m_ApplicationManager = new OApplicationManager();
    m_UpdateManager = new OUpdateManager();
    m_Roles = new HashMap();
    m_BootstrapProfile = new OBootstrapProfile();
    m_Live = true;
    m_EnableSocks = "true".equals(getArg("-socks"));
    m_EnableP2PUDP = "true".equals(getArg("-p2p_udp"));
    m_EnableDesktopORB = "true".equals(getArg("-desktop_orb"));
    m_EnableWebDAV = "true".equals(getArg("-webdav"));
    m_SpotID = getArg("-spotid");
    m_Domain = getArg("-domain");
    m_Config = getArg("-config");
    m_LanviTec = getArg("-lanvitec");
    m_SystemUsername = getArg("-username");
    m_SystemPassword = getArg("-password");
    String phase = getArg("-phase");
    setPortalPhase(phase);
    m_PortalMode = SPOT_PORTAL;
    String mode =  getArg("-mode");
    if (mode == null) {
      System.out.println("Running as Mobile Spot");
      m_PortalMode = MOBILE_PORTAL;
    } else if ("proxy".equals(mode)) {
      System.out.println("Running as Proxy Spot");
      m_PortalMode = PROXY_PORTAL;
    } else if ("web".equals(mode)) {
      System.out.println("Running as Web Spot");
      m_PortalMode = WEB_PORTAL;
    } else if ("root".equals(mode)) {
      System.out.println("Running as Root Spot");
      m_PortalMode = ROOT_PORTAL;
    } else if ("desktop".equals(mode)) {
      System.out.println("Running as Desktop Spot");
      m_PortalMode = DESKTOP_PORTAL;
    } else if ("mobile".equals(mode)) {
      System.out.println("Running as Mobile Portal");
      m_PortalMode = MOBILE_PORTAL;
    } else if ("spot".equals(mode)) {
      System.out.println("Running as Spot");
      m_PortalMode = SPOT_PORTAL;
    } else {
      System.out.println("Running as Spot Portal");
      m_PortalMode = SPOT_PORTAL;
    }
  }

  /**
   * DESKTOP_PORTAL
   * PROXY_PORTAL
   * WEB_PORTAL
   * ROOT_PORTAL
   * MOBILE_PORTAL
   * SPOT_PORTAL
   */
  public int getPortalMode()
  {
    return m_PortalMode;
  }

  public int getPortalPhase()
  {
    return m_PortalPhase;
  }

  public String getPortalPhaseName(int n)
  {
    String phase;
    switch (n) {
    case PHASE_NORMAL:
      phase = "normal";
      break;
    case PHASE_INSTALL:
      phase = "install";
      break;
    case PHASE_BOOTSTRAP:
      phase = "bootstrap";
      break;
    case PHASE_UNINSTALL:
      phase = "uninstall";
      break;
    case PHASE_SETUP:
      phase = "setup";
      break;
    case PHASE_BUILD:
      phase = "build";
      break;
    case PHASE_BACKUPDATA:
      phase = "backupdata";
      break;
    case PHASE_RESTOREDATA:
      phase = "restoredata";
      break;
    default:
      phase = "unknown";
    }
    return phase;
  }

  public int getPortalPhaseByName(String phase)
  {
    int nphase = -1;
    if(phase == null || phase.equals("normal"))
    {
      nphase = PHASE_NORMAL;
    }
    else if("install".equals(phase))
    {
      nphase = PHASE_INSTALL;
    }
    else if("bootstrap".equals(phase))
    {
      nphase = PHASE_BOOTSTRAP;
    }
    else if("uninstall".equals(phase))
    {
      nphase = PHASE_UNINSTALL;
    }
    else if("setup".equals(phase))
    {
      nphase = PHASE_SETUP;
    }
    else if("build".equals(phase))
    {
      nphase = PHASE_BUILD;
    }
    else if("backupdata".equals(phase))
    {
      nphase = PHASE_BACKUPDATA;
    }
    else if("restoredata".equals(phase))
    {
      nphase = PHASE_RESTOREDATA;
    }
    return nphase;
  }

  public void setPortalPhase(String phase)
  {
    m_PortalPhase = getPortalPhaseByName(phase);
  }

   /**
   * Start Proxy Portal Services
   * 
   * @throws java.lang.Exception
   */
  private void initProxyPortalServices() throws Exception
  {
    startH2Server();
    System.out.println("Run as Proxy Portal");
    ORelayTunnelGateway.main(null);
    OServiceContext calvanex_context = new OServiceContext(this, "calvanex");
    OCalvaNexService calvanex_service = new OCalvaNexService(calvanex_context.getPort(), calvanex_context);
    calvanex_service.addListener("/webhost", new OWebBrowserServiceBrokerPool());
    startService(calvanex_service);
  }

  /**
   * Start Spot Portal Services
   * 
   * @throws java.lang.Exception
   */
  private void initSpotPortalServices() throws Exception
  {
    OServiceContext spot_context = new OServiceContext(this, "spot");
    OCalvaNexService spot_service = new OCalvaNexService(spot_context.getPort(), spot_context);
    spot_service.addListener("/webhost", new OWebBrowserServiceBrokerPool());
    m_NoRelayPort = startService(spot_service);
  }

  /**
   * Start Web Portal Services
   * 
   * @throws java.lang.Exception
   */
  private void initWebPortalServices() throws Exception
  {
    System.out.println("Run as Web Portal");

    OServiceContext web_context = new OServiceContext(this, "web");
    OCalvaNexService web_service = new OCalvaNexService(web_context.getPort(), web_context);
    web_service.addListener("/webhost", new OWebBrowserServiceBrokerPool());
    startService(web_service);

    if(m_EnableMail)
    {
      OServiceContext smtp_context = new OServiceContext(this, "smtp");
      OSMTPService smtp_service = new OSMTPService(smtp_context.getPort(), smtp_context);
      startService(smtp_service);

      OServiceContext pop3_context = new OServiceContext(this, "pop3");
      OPOP3Service pop3_service = new OPOP3Service(pop3_context.getPort(), pop3_context);
      startService(pop3_service);
    }
  }

  /**
   * Start Desktop Portal Services
   * 
   * @throws java.lang.Exception
   */
  private void initDesktopPortalServices() throws Exception
  {
    startH2Server();

    OServiceContext calvanex_context = new OServiceContext(this, "calvanex");
    OCalvaNexService calvanex_service = new OCalvaNexService(calvanex_context.getPort(), calvanex_context);
    calvanex_service.addListener("/webhost", new OWebBrowserServiceBrokerPool());
    startService(calvanex_service);

    OServiceContext raspad_context = new OServiceContext(this, "raspad");
    OCalvaNexService raspad_service = new OCalvaNexService(raspad_context.getPort(), raspad_context);
    raspad_service.addListener("/webhost", new OWebBrowserServiceBrokerPool());
    startService(raspad_service);
    // the page host keeps 23456 for direct connections; streams relayed to it are message tunnels
    m_SecureRelayTunnelService = new OSecureRelayTunnelService(new OServiceContext(this, "secure_relay_tunnel"));
    
    if(m_EnableSocks)
    {
      System.out.println("Starting SOCKS Server");
      OSocksServer.getInstance().start();
    }

    if(m_EnableDesktopORB)
    {
      System.out.println("Starting Desktop ORB");
      OServiceContext desktop_context = new OServiceContext(this, "desktop");
      ORemoteORBService desktop_service =  new ORemoteORBService(desktop_context.getPort(), desktop_context);
      startService(desktop_service);
    }

    OServiceContext peer_reception_context = new OServiceContext(this, "peer_reception");
    OPeerReceptionService peer_reception_service = new OPeerReceptionService(OPeerReceptionService.DEFAULT_RECEPTION_PORT, peer_reception_context);
    m_Services.put(new Integer(peer_reception_service.getPort()), peer_reception_service);
 
    WelroVexMessenger messenger = WelroVexMessenger.getInstance();
    if(m_EnableP2PUDP)
    {
      OPeerMessageTransportFactory factory = new OPeerMessageTransportFactory();
      messenger.addTransportFactory(factory);
    }
    ORelayTunnelMessageTransportFactory factory = new ORelayTunnelMessageTransportFactory();
    messenger.addTransportFactory(factory);
  }

  /**
   * Start Mobile Portal Services
   * 
   * @throws java.lang.Exception
   */
  private void initMobilePortalServices() throws Exception
  {
    startH2Server();

    OServiceContext calvanex_context = new OServiceContext(this, "calvanex");
    OCalvaNexService calvanex_service = new OCalvaNexService(calvanex_context.getPort(), calvanex_context);
    calvanex_service.addListener("/webhost", new OWebBrowserServiceBrokerPool());
    startService(calvanex_service);

    if(m_EnableWebDAV)
    {
	    OServiceContext webdav_context = new OServiceContext(this, "webdav");
	    OHTTPService webdav_service = new OHTTPService(webdav_context.getPort(), webdav_context);
	    webdav_service.addListener("/", new OWebDAVServiceBrokerPool());
	    startService(webdav_service);
    }
  }

  /**
   * Initialize Application Services
   * 
   * @throws Exception
   */
  private void initApplicationServices() throws Exception
  {
    deleteResourceManagers();
    m_ApplicationManager.prepareAllApplicationResource(ResourceManager.getSystemInstance());
    String nextid = newResourceManager();
    setCurrentResourceManager(nextid);
    m_ApplicationManager.loadAllApplications();
  }

  /**
   * Reload Application
   */
  public void reloadApplication(String app) throws Exception
  {
    m_ApplicationManager.unloadApplication(app);
    String nextid = newResourceManager();
    ResourceManager rsrcman = getResourceManager(nextid);
    m_ApplicationManager.prepareApplicationResource(rsrcman, app);
    setCurrentResourceManager(nextid);
    m_ApplicationManager.loadApplication(app);
  }

  /**
   * Reload Applications
   */
  public void reloadApplications(String[] apps) throws Exception
  {
    for(int i=0; i<apps.length; i++)
    {
      m_ApplicationManager.unloadApplication(apps[i]);
    }
    String nextid = newResourceManager();
    ResourceManager rsrcman = getResourceManager(nextid);
    for(int i=0; i<apps.length; i++)
    {
      m_ApplicationManager.prepareApplicationResource(rsrcman, apps[i]);
    }
    setCurrentResourceManager(nextid);
    for(int i=0; i<apps.length; i++)
    {
      m_ApplicationManager.loadApplication(apps[i]);
    }
  }

  public void reloadAllApplications() throws Exception
  {
    m_ApplicationManager.unloadAllApplications();
    m_ApplicationManager.prepareAllApplicationResource(ResourceManager.getSystemInstance());
    String nextid = newResourceManager();
    setCurrentResourceManager(nextid);
    m_ApplicationManager.loadAllApplications();
  }
  
  public synchronized void deleteResourceManagers()
  {
    OSH osh = new OSH(new String[0]);
    osh.delDir(new File(g_SystemDir + "/rsrclist/"));
  }
  
  public String newResourceManager() throws Exception
  {
    int n;
    ResourceManager rsrcman;
    synchronized (this) {
      n = m_ResourceManagers.size();
      rsrcman = new ResourceManager(g_SystemDir + "/rsrclist/r" + n, g_SystemDir + "/rsrclist/t" + n);
      m_ResourceManagers.add(rsrcman);
    }
    String id = Integer.toString(n);
    if (n > 0) {
      // carry over the resources of the previous manager
      OSH osh = new OSH(new String[0]);
      File oldrsrc = new File(g_SystemDir + "/rsrclist/r" + (n - 1));
      if(oldrsrc.exists())
      {
        File newrsrc = new File(g_SystemDir + "/rsrclist/r" + n);
        osh.copyDirectory(oldrsrc, newrsrc);
        File oldtemp = new File(g_SystemDir + "/rsrclist/t" + (n - 1));
        File newtemp = new File(g_SystemDir + "/rsrclist/t" + n);
        if(oldtemp.exists())
          osh.copyDirectory(oldtemp, newtemp);
      }
      synchronized (this) {
        ResourceManager oldman = (ResourceManager) m_ResourceManagers.get(n - 1);
        rsrcman.copyDigests(oldman);
      }
    }
    return id;
  }

  public synchronized String getCurrentResourceManager()
  {
    return m_CurrentResourceManagerID;
  }

  public synchronized void setCurrentResourceManager(String id)
  {
    m_CurrentResourceManagerID = id;
  }

  public synchronized ResourceManager getResourceManager(String id)
  {
    int i = Integer.parseInt(id);
    return (ResourceManager) m_ResourceManagers.get(i);
  }

  public synchronized int startService(OService service) throws Exception
  {
    int port = service.getPort();
    OServerListener listener = new OServerListener(this, service.getPort(), service.getUseSecureSocket(port));
    m_ServiceListeners.add(listener);
    listener.start();
    int actual_port = listener.getLocalPort();
    System.out.println("Listening at " + actual_port);
    m_Services.put(new Integer(actual_port), service);
    return actual_port;
  }

  public synchronized void stopService(int port) throws Exception
  {
    m_Services.remove(new Integer(port));
    int n = m_ServiceListeners.size();
    for (int i = 0; i < n; i++) {
      OServerListener listener = (OServerListener) m_ServiceListeners.get(i);
      if (listener.getLocalPort() == port) {
        listener.stopListening();
        m_ServiceListeners.remove(i);
        break;
      }
    }
  }

  /**
   * Get Spot ID
   * 
   * @return
   */
  public String getSpotID()
  {
    return m_SpotID;
  }

  public String getDomain()
  {
    return m_Domain;
  }

  public String getDomainServer()
  {
    if(m_Domain == null)
      return null;
    return m_Domain.substring(m_Domain.indexOf(':') + 1);
  }

  public byte[] getSpotTicket()
  {
    if(m_SpotTicket != null)
    {
      return m_SpotTicket;
    }
    return new byte[0];
  }
  
  public String getParentSpot()
  {
    int first_dot = m_SpotID.indexOf(".");
    if (first_dot == -1) {
      return "rootportal.example";
    }
    ++first_dot;
    return m_SpotID.substring(first_dot);
  }

  public OWebHost getWebHost()
  {
    return m_WebHost;
  }

  public OWebHost getWebHost(int hostid, int devid, int userid )
  {
    return m_WebHost;
  }

  public ORemoteORB getDesktopORB()
  {
    return m_DesktopORB;
  }

  public void setDesktopORB(ORemoteORB orb)
  {
    m_DesktopORB = orb;
    try {
      String javahome = m_DesktopORB.getRegistryManager().detectJavaHome();
      System.out.println("javahome at " + javahome);
    }
    catch (Exception e) {
      m_DesktopORB = null;
    }
  }

  public OUpdateManager getUpdateManager()
  {
    return m_UpdateManager;
  }

  public OApplicationManager getApplicationManager()
  {
    return m_ApplicationManager;
  }

  private void sleep(int msec)
  {
    try {
      synchronized(this)
      {
        wait(msec);
      }
    }
    catch (InterruptedException e) {

    }
  }
  
  /**
   * WelroVex main
   * 
   * @throws java.lang.Exception
   */
  public void main() throws Exception
  {
    OLogger logger = new OLogger();
    logger.start();

    addShutDownHook();

    OLogger.log("OPortalXP.main()", "phase = " + m_PortalPhase);

    String vjarpath;

    Date d = new Date();

    if (m_PortalPhase == PHASE_SETUP) {
      System.out.println("Entering setup phase");
      setupMain();
      return;
    } else if (m_PortalPhase == PHASE_INSTALL) {
      System.out.println("Entering install phase");
      installMain();
      return;
    } else if (m_PortalPhase == PHASE_UNINSTALL) {
      System.out.println("Entering uninstall phase");
      uninstallMain();
      return;
    } else if (m_PortalPhase == PHASE_BOOTSTRAP) {
      System.out.println("Entering bootstrap phase");
      OLogger.log("Entering bootstrap phase");
      vjarpath = null;
      try {
        bootstrapMain();

        // copy welrovex.jar to vjarpath
        vjarpath = copyJar(g_SystemDir + "/rsrc/protected/welrovex/welrovex.jar");

        if (vjarpath == null) {
          System.out.println("Failed to bootstrap. Abort.");
          OLogger.log("Failed to bootstrap. Abort.");
          return;
        }

      }
      catch (Exception e) {
        OLogger.logException(e);
      }

      String openspotdir = g_SystemDir;
      String mode = getArg("-mode");
      restartPortal(openspotdir, vjarpath, mode, "normal", m_SpotID, null, null, null);
      return;
    } else if(m_PortalPhase == PHASE_BUILD ) {
      buildMain();
    } else if(m_PortalPhase == PHASE_BACKUPDATA)
    {
      System.out.println("Entering backup data phase");
      backupDataMain();
      return;
    } else if(m_PortalPhase == PHASE_RESTOREDATA)
    {
      System.out.println("Entering restore data phase");
      restoreDataMain();
      return;
    }
    
    System.out.println("Entering normal phase...");
    OLogger.log("Entering normal phase with portal mode = " + m_PortalMode);

    String szlistener = getArg("-listener");
    IPortalListener portal_listener = null;
    if (szlistener != null) {
      Class c = Class.forName(szlistener);
      try {
        portal_listener = (IPortalListener) c.newInstance();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (portal_listener != null) {
      portal_listener.onBeforeInitServices(this);
    }

    if (m_PortalMode == PROXY_PORTAL) {
      initProxyPortalServices();
    } else if (m_PortalMode == WEB_PORTAL) {
      initWebPortalServices();
    } else if (m_PortalMode == DESKTOP_PORTAL) {
      initDesktopPortalServices();
    } else if (m_PortalMode == MOBILE_PORTAL) {
      initMobilePortalServices();
    } else if (m_PortalMode == SPOT_PORTAL) {
        initSpotPortalServices();
    }

    if (portal_listener != null) {
      portal_listener.onInitCustomServices(this);
    }

    initApplicationServices();

    if( portal_listener != null)
    {
      portal_listener.onAfterInitServices(this);
    }

    sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_START, null));
    try {
      // write a file to indicate portal is running
      System.out.println("Writing portal_run");
      FileWriter writer = new FileWriter(g_SystemDir + "/portal_run.info");
      writer.write(d.toString());
      writer.flush();
      writer.close();
    }
    catch (Exception e) {
      OLogger.log("Failed to write " + g_SystemDir + "/portal_run.info");
      e.printStackTrace();
    }

    if (loadConfig() == false) {
      System.out.println("No portal config defined");
    }

    if (getDomain() != null) {
      String domainserver = getDomainServer();
      if (domainserver.equals("localhost")) {
        domainserver = "localhost:" + m_NoRelayPort;
      }
      registerSpotInstance(domainserver, getDomain(), m_SpotID, Inet4Address.getLocalHost().getHostAddress(), Integer.toString(m_NoRelayPort), Integer.toString(m_PortalMode), "");
    } else {
      System.out.println("No domain defined");
    }

    if (Syrarel.g_StartedAsSyrarel) {
      SyrarelFrame.main(m_NoRelayPort);
    }

    mainLoop();

    sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_SHUTDOWN_SIGNAL, null));

    if (portal_listener != null) {
      portal_listener.onStopServices(this);
    }

    if( m_RelayTunnelHost != null )
    {
      m_RelayTunnelHost.close();
    }
    
    if (m_EnableSocks) {
      OSocksServer.getInstance().shutdown();
    }
    stopListeners();

    if (ORelayTunnelGateway.g_Instance != null) {
      ORelayTunnelGateway.g_Instance.shutDown();
    }

    if( portal_listener != null)
    {
      portal_listener.onAfterStopServices(this);
    }

    WelroVexMessenger.getInstance().shutDown();
    WelroVexMessenger.getInstance().cleanup();
    
    stopH2Server();
    OBDBEnvironmentRegistry.getInstance().close();
    
    sendEvent(new OServerEvent(this, OServerEvent.ON_SERVER_SHUTDOWN, null)); 

    System.gc();

    // portal version update
    if (isRestart()) {
      sleep(2000);
      // restart portal with copy jar
      vjarpath = copyJar(g_SystemDir + "/rsrc/protected/welrovex/welrovex.jar");

      if (vjarpath == null) {
        System.out.println("Failed to update. Abort restart.");
        return;
      }

      String openspotdir = g_SystemDir;
      String mode = getArg("-mode");
      restartPortal(openspotdir, vjarpath, mode, "normal", m_SpotID, null, null, null);
    }   
    
    if (isUninstall()) {
      String openspotdir = g_SystemDir;

      if (runsOnWindows()) {
        unscheduleAutostart();
      } else {
        unmodifyInitd(m_SystemUsername, m_SystemPassword);
      }

      uninstallPortal(openspotdir);
    }
  }

  void stopListeners()
  {
    int n = m_ServiceListeners.size();
    for (int i = 0; i < n; i++) {
      OServerListener listener = (OServerListener) m_ServiceListeners.get(i);
      listener.stopListening();
      listener = null;
    }
  }

  /**
   * Main Loop
   */
  private void mainLoop() throws Exception
  {
    int secconds_elapsed = 0;
    while (isLive()) {
      if (m_PortalMode == DESKTOP_PORTAL) {
        runRelayTunnelHost();
      }

      if (!isLive()) {
        break;
      }

      OScheduler.getInstance().onIdle();

      if(secconds_elapsed >= 60)
      {
        notifySpotStatus();
        secconds_elapsed = 0;
      } else {
        secconds_elapsed += 2;
      }
      
      sleep(2000);
    }
  }

  /**
   * Periodic spot status hook; currently does nothing.
   */
  private void notifySpotStatus()
  {
  }
    
  
  /**
   * Setup all the properties 
   */
  private void setupMain() throws Exception
  {
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice dev = env.getDefaultScreenDevice();
    DisplayMode dmode = dev.getDisplayMode();

    JFrame frame = new JFrame();
    m_SetupPanel = new OPortalSetupPanel(frame, getArg("-welrovex"), getArg("-spotid"), getArg("-config"), getArg("-mode"), getArg("-lanvitec"), getArg("-username"), getArg("-password"));
    frame.setResizable(false);
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(m_SetupPanel);
    frame.getContentPane().add(m_SetupPanel);
    frame.setTitle("WelroVex Setup");
    int fw = 640;
    int fh = 480;
    int x = (dmode.getWidth() - fw)/2;
    int y = (dmode.getHeight() - fh)/2;
    frame.setBounds(x, y, fw, fh);
    frame.setVisible(true);
  }
  
  public void onSetupOK(String spotdir, String spotid, String config, String mode, String lanvitec, String username, String password) throws Exception
  {
    if(spotdir != null)
    {
      setArg("-welrovex", spotdir);
    }
    if(spotid != null)
    {
      setArg("-spotid", spotid);
    }
    if(config != null )
    {
      setArg("-config", config);
    }
    if(mode != null)
    {
      setArg("-mode", mode);
    }

    if(lanvitec != null)
    {
      m_LanviTec = lanvitec;
      setArg("-lanvitec", lanvitec);
    }
    if(username != null)
    {
      m_SystemUsername = username;
      setArg("-username", username);
    }
    if(password != null)
    {
      m_SystemPassword = password;
      setArg("-password", password);
    }
    installMain();
  }
  
  /**
   * Install Portal root app
   */
  public void installMain() throws Exception
  {
    OLogger.log("installMain");
    try {

      String spotid = getArg("-spotid");
      String config = getArg("-config");
      String mode = getArg("-mode");

      String openspotdir = getArg("-welrovex");
      String username = getArg("-username");
      String password = getArg("-password");

      if (openspotdir == null) {
        System.out.println("Unable to install: need to specify the install directory with -welrovex");
        OLogger.log("Unable to install: need to specify the install directory with -welrovex");
        return;
      }

      if (openspotdir.endsWith("/")) {
        openspotdir = openspotdir.substring(0, openspotdir.length() - 1);
      }
      String openspotdir_parent = openspotdir.substring(0, openspotdir.lastIndexOf("/") + 1);

      // Backup data before installing or modifying
      OLogger.log("BackupDataMain()");
      backupDataMain();

      String renamed_dir = null;

      File openspotxp = new File(openspotdir);
      if( openspotxp.exists() )
      {
        // set platform info
        File platform_info = new File(openspotdir + "/platform.info");
        // platform.info is a text file with lines of "key=value"
        String dir = "openspotxp_build";

        if (platform_info.exists()) {
          try {
            LineNumberReader linereader = new LineNumberReader(new FileReader(openspotdir + "/platform.info"));
            while (true) {
              String line = linereader.readLine();
              if (line == null) {
                linereader.close();
                break;
              }
              if (line.indexOf('=') != -1) {
                String key = line.substring(0, line.indexOf('='));
                String val = line.substring(line.indexOf('=') + 1);

                if (key.equals("dir")) {
                  dir = val;
                }
              }
            }
          }
          catch (Exception e) {
            OLogger.log("Failed to write " + openspotdir + "/platform.info, openspotxp not previously existed");
            return;
          }

        } else {
          try {
            FileWriter writer = new FileWriter(openspotdir + "/platform.info");
            writer.write("dir=" + dir);
            writer.flush();
            writer.close();
          }
          catch (Exception e) {
            OLogger.log("Failed to write " + openspotdir + "/platform.info, openspotxp already existed");
            return;
          }
        }

        renamed_dir = openspotdir_parent + dir;
        // if exist project directory, rename it, to avoid stuff in the project
        // being messed up

        try {
          OLogger.log("Renaming " + openspotdir + " to " + renamed_dir);
          
          File openspotxp_renamed = new File(renamed_dir);
          if( openspotxp_renamed.exists() )
          {
            OSH osh = new OSH(new String[0]);
            osh.delDir(openspotxp_renamed);
          }
          boolean isrenamed = openspotxp.renameTo(new File(renamed_dir));
          if (isrenamed == false) {
            throw new Exception("rename return false");
          }
        }
        catch (Exception e) {
          OLogger.log("Failed to rename " + openspotdir + " to " + renamed_dir);
          OLogger.logException(e);
          return;
        }
      }
      if( !openspotxp.exists() )
      {
        openspotxp.mkdirs();
      } else {
        OLogger.log("Delete dir: " + openspotxp.getAbsolutePath());
        OSH osh = new OSH(new String[0]);
        osh.delDir(openspotxp);
        openspotxp.mkdirs();
      }

      String lanvitec = m_LanviTec;
      if (lanvitec == null) {
        lanvitec = "distribution.example";

      }
      String lanvitec_host = lanvitec;

      String domainserver = getInstance().getDomainServer();
      try {
        String url = "http://" + domainserver + "/~0.0.0/webhost/com.lanvitec.webhost.ODeployPage?op=getHost&spotid=" + lanvitec;
        byte[] content = WebClient.getRequest(url);

        lanvitec_host = OTypeCoder.toString(content);

      }
      catch (Exception e) {
        System.out.println(e.getMessage());
      }

      // download welrovex.jar from the deploy host
      String get_portal_url = "http://" + lanvitec_host 
              + "/~0.0.0/webhost/com.welrovex.sync.OUpdateManagerPage?op=getPortalIfModifiedSince&ts=0";
      OLogger.log("get_portal_url=" + get_portal_url);
      byte[] jar = WebClient.getRequest(get_portal_url);
      File jarfile = new File(openspotdir + "/rsrc/protected/welrovex/welrovex.jar");
      jarfile.getParentFile().mkdirs();
      OLogger.log("jarfile=" + jarfile.getAbsolutePath());
      FileOutputStream fos = new FileOutputStream(jarfile);
      fos.write(jar);
      fos.flush();
      fos.close();
      
      // remove previously copied versions
      File v0 = new File(openspotdir + "/rsrc/protected/welrovex/openspotv0.jar");
      if( v0.exists())
        v0.delete();
      File v1 = new File(openspotdir + "/rsrc/protected/welrovex/openspotv1.jar");
      if( v1.exists())
        v1.delete();
      File v2 = new File(openspotdir + "/rsrc/protected/welrovex/openspotv2.jar");
      if( v2.exists())
        v2.delete();
      String vjarpath = copyJar(openspotdir + "/rsrc/protected/welrovex/welrovex.jar");
      
      try
      {
        OSH osh = new OSH(new String[0]);
        String oldpath = renamed_dir + "/backup/";
        osh.copyDirectory(new File(oldpath), new File(g_SystemDir, "backup"));


        // Restore Data After Installing
        OLogger.log("RestoreDataMain()");
        restoreDataMain();
      } catch (Exception e)
      {
        OLogger.log("Unable to install: failure to restore data");
        OLogger.logException(e);
        System.err.println("Unable to install: failure to restore data");
        e.printStackTrace();
      }
      OLogger.log("Finished restoring data, restarting portal...");

      // restart portal with different phase
      restartPortal(openspotdir, vjarpath, mode, "bootstrap", spotid, config, username, password);
    }
    catch (Exception e) {
      System.err.println("Unable to install: failure to copy welrovex.jar");
      e.printStackTrace();
    }
  }

  /**
   * Uninstall Portal
   */
  private void uninstallMain() throws Exception
  {
    unregisterInstance();
  }

  /**
   * BOOTSTRAP PHASE
   * 
   */
  private void bootstrapMain() throws Exception
  {
    OLogger.log("loadConfig...");
    loadConfig();
    
    m_ApplicationManager.onInstallPublications();

    OLogger.log("installAllDownloadedPublications...");
    installAllDownloadedPublications();

    // load the distributor catalogs
    OLogger.log("load the distributor catalogs...");
    if (m_BootstrapProfile.m_Distributors != null) {
      int n = m_BootstrapProfile.m_Distributors.size();
      for (int i = 0; i < n; i++) {
        String distributor = (String) m_BootstrapProfile.m_Distributors.get(i);
        m_UpdateManager.addDistributor(distributor);
      }
      while (m_UpdateManager.isLoading()) {
        sleep(1000);
      }
    }

    OLogger.log("Load the publications...");
    if (m_BootstrapProfile.m_Publications != null) {
      // download all the publications from list
      int n = m_BootstrapProfile.m_Publications.size();
      for (int i = 0; i < n; i++) {
        String publication = (String) m_BootstrapProfile.m_Publications.get(i);
        m_UpdateManager.downloadPublication(publication);
        
        OPublicationDescription pubdesc = getInstance().getUpdateManager().getDistributedPublication(publication);
        if (pubdesc != null) {
          m_ApplicationManager.onDownloadPublication(pubdesc);
        }
      }
      installAllDownloadedPublications();
    }
    
    // add users
    OLogger.log("Creating users...");
    if (m_BootstrapProfile.m_DirectoryServer != null) {
      OLogger.log("Set Directory Server = " + m_BootstrapProfile.m_DirectoryServer);
      OLoginManager.getInstance().setDirectoryServer(m_BootstrapProfile.m_DirectoryServer);
    }

    if (m_BootstrapProfile.m_Users != null) {
      int n = m_BootstrapProfile.m_Users.size();
      
 
      for (int i = 0; i < n; i++) {
        String user = (String) m_BootstrapProfile.m_Users.get(i);
        OLoginManager.getInstance().downloadUserInfo(user);
      }
    }
    
    OLogger.log("Configuring reboot sequeuence...");
    // register the portal to start on boot
    if (m_PortalMode == DESKTOP_PORTAL || m_PortalMode == PROXY_PORTAL || m_PortalMode == WEB_PORTAL || m_PortalMode == ROOT_PORTAL) {

      if (runsOnWindows()) {
        scheduleAutostart(m_SystemUsername, m_SystemPassword);
        addMSI();
      } else {
        modifiyInitd(m_SystemUsername, m_SystemPassword);
      }

    }

    OLogger.log("restart...");
    restart();
  }

  /**
   * BUILD PHASE
   */
  private void buildMain() throws Exception
  {
    String openspotdir = getArg("-welrovex");

    OSH shell = new OSH(new String[0]);
    shell.copyDirectory(new File(openspotdir + "/svc/openmill/pub/"), new File(openspotdir + "/apps/"));
    shell.copyDirectory(new File(openspotdir + "/svc/lanvitec/pub/"), new File(openspotdir + "/apps/"));
  }
  
  /**
   * Backup Data
   */
  private String backupDataMain() throws Exception
  {
    OBackupManager backup_manager = new OBackupManager();
    return backup_manager.fullBackup("data");
  }
  
  /**
   * Restore Data
   */
  private void restoreDataMain() throws Exception
  {
    OBackupManager backup_manager = new OBackupManager();
    backup_manager.restore("data");
  }
  
  public void installAllDownloadedPublications() throws Exception
  {
    OLogger.log("Installl All Downloaded Publications");
    while (m_UpdateManager.isLoading()) {
      sleep(1000);
    }

    OLogger.log("Generating delete list...");
    String[] packs = m_UpdateManager.listInstallablePackages();

    // write file dlist
    ArrayList combined_deletelist = new ArrayList();
    for (int i = 0; i < packs.length; i++) {
      // update the delete list with current list
      String[] deletelist = m_UpdateManager.prepareUpdateSource(packs[i]);
      for (int j = 0; j < deletelist.length; j++) {
        if (combined_deletelist.contains(deletelist[j]) == false) {
          combined_deletelist.add(deletelist[j]);
        }
      }
    }

    File file = new File(g_SystemDir + "/update/dlist");
    FileWriter fwriter = new FileWriter(file);
    int n = combined_deletelist.size();
    for (int i = 0; i < n; i++) {
      fwriter.write((String) combined_deletelist.get(i) + "\r\n");
    }
    fwriter.flush();
    fwriter.close();

    OLogger.log("Apply update...");
    applyUpdate();
    
    OLogger.log("On Install Publications...");
    m_ApplicationManager.onInstallPublications();
  }
  
  public static String copyJar(String jarpath)
  {
    // version control
    int ver = 0;
    File verpath = new File(jarpath.substring(0, jarpath.length() - 4) + "v" + ver + ".jar");
    while (verpath.exists()) {
      ver++;
      verpath = new File(jarpath.substring(0, jarpath.length() - 4) + "v" + ver + ".jar");
    }
    if (ver == 3) {
      // all three versions exist: drop v0 and v1 and start over at v0
      File v0 = new File(jarpath.substring(0, jarpath.length() - 4) + "v0.jar");
      File v1 = new File(jarpath.substring(0, jarpath.length() - 4) + "v1.jar");
      
      if( v0.exists() )
        v0.delete();
      if( v1.exists())
        v1.delete();
      ver = 0;
      verpath = new File(jarpath.substring(0, jarpath.length() - 4) + "v" + ver + ".jar");
    } else if(ver == 1)
    {
      // delete version 2
      File v2 = new File(jarpath.substring(0, jarpath.length() - 4) + "v2.jar");
      if( v2.exists())
        v2.delete();
    }
    
    try {
      copyFile(jarpath, verpath.getAbsolutePath());
    }
    catch (IOException e) {
      OLogger.log("Exception in copyJar: " + e);
      e.printStackTrace();
    }
    return verpath.getAbsolutePath();
  }

  private static void copyFile(String src, String dest) throws IOException
  {
    byte[] buf = new byte[4096];

    FileInputStream fis = new FileInputStream(src);
    
    File file = new File(dest);
    file.getParentFile().mkdirs();
    FileOutputStream fos = new FileOutputStream(file);
    while (true) {
      int count = fis.read(buf);
      if (count < 0)
        break;
      fos.write(buf, 0, count);
    }
    fos.flush();
    fis.close();
    fos.close();
  }

  public void applyUpdate() throws Exception
  {
    OPortalAdministrator.getPortalAdministrator().applyUpdate();
  }

  private void runRelayTunnelHost()
  {
    try {
      m_InvocationHost = new OInvocationHost(this, m_GatewayIP, 23449, m_SpotID, m_NoRelayPort);
      m_InvocationHost.acceptCall(this);
      if (!isLive()) {
        return;
      }

      m_RelayTunnelHost = new ORelayTunnelHost();
      m_RelayTunnelHost.setSpotID(m_SpotID);
      m_RelayTunnelHost.connectGateway(m_GatewayIP, 23459);
      m_RelayTunnelHost.openPort("portalxp", 23460);
    }
    catch (Exception e) {
      return;
    }
    System.out.println("Relay Connected");
    while(m_RelayTunnelHost.isActive() && isLive()) 
    {
      try {
        if( m_RelayTunnelHost.processMessage() == false)
        {
          if( m_RelayTunnelHost.isClosed() )
          {
            System.out.println("Relay Disconnected.");
            return;
          }
          synchronized(m_RelayTunnelHost )
          {
            try {
              m_RelayTunnelHost.wait(10);
            }
            catch(InterruptedException ie)
            {              
            }
          }
        }
        if( m_HostPortsPendingOpen.size() > 0)
        {
          ORelayTunnelHostPort portspec = (ORelayTunnelHostPort)m_HostPortsPendingOpen.remove(0);
          if( portspec.m_CallbackIP != null)
          {  
            if( portspec.m_Target.equals("portalxp"))
            {
              OTCPHost host = new OTCPHost(portspec.m_TargetPort);
              host.setClient(portspec.m_CallbackIP, portspec.m_CallbackPort, 
                  getInstance().usesSecureSocket(portspec.m_Target, portspec.m_TargetPort));
              ORelayTunnelSession.runSession(host);
            } else {
              OTCPRelay relay = new OTCPRelay();
              Socket target = new Socket(portspec.m_Target, portspec.m_TargetPort);
              relay.setClient(portspec.m_CallbackIP, portspec.m_CallbackPort,
                  getInstance().usesSecureSocket(portspec.m_Target, portspec.m_TargetPort));
              relay.bindServer(target, target.getInputStream(), target.getOutputStream());
              Thread thread = new Thread(relay);
              thread.start();
            }
          } else {
            ORelayTunnelHostPort port = m_RelayTunnelHost.openPort(portspec.m_Target, portspec.m_TargetPort);
            portspec.setGatewayPortID(port.getGatewayPortID());
          }
        }
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }
    try {
      m_RelayTunnelHost.close();
    } catch (Exception e) {
    }
    System.out.println("Relay Time Expired.");
  }

  @Override
  public OService[] getServices()
  {
    int n = m_Services.size();
    OService[] arr_services = new OService[n];
    Enumeration services = m_Services.elements();
    int i = 0;
    while (services.hasMoreElements()) {
      arr_services[i] = (OService) services.nextElement();
      i++;
    }
    return arr_services;
  }

  @Override
  public OService getService(int port)
  {
    return (OService) m_Services.get(new Integer(port));
  }

  public boolean usesSecureSocket(String target_host, int target_port)
  {
    if( target_port == OSecureRelayTunnelSession.SECURE_RELAY_TUNNEL_SERVICE_PORT )
    {
      return true;
    } else {
      return false;  
    }
  }
  
  /**
   * Establish a new TCP connection with reliable stream.
   * If it's a tunnel service, then tunnel handles the tunnel protocol 
   */
  public void onTCPHostSession(OTCPHost host) throws Exception
  {
    int port = host.getTargetPort();
    Socket socket = host.getClientSocket();
    OService service = port == OSecureRelayTunnelSession.SECURE_RELAY_TUNNEL_SERVICE_PORT ? m_SecureRelayTunnelService : getService(port);
    if (service == null) {
      System.out.println("Stream Service Port not found:" + port);
      return;
    }
    if (service instanceof OSecureRelayTunnelService) {
      deliverTunnelMessage((OSecureRelayTunnelService) service, socket);
    } else {
      registerMessengerTargets();
      OServerSession session = service.newSession(socket);
      session.run();
    }
  }

  /**
   * Runs a new session of the service at the given port over the stream session
   */  
  public void onStreamSession(IStreamSession stream_session, int port) throws Exception
  {
    OService service = getService(port);
    if( service == null)
    {
      System.out.println("Stream Service Port not found:" + port);
      return;
    }
    
    OServerSession session = service.newSession(stream_session);
    session.run();    
  }
  
  private void deliverTunnelMessage(OSecureRelayTunnelService relay_service, Socket socket) throws Exception
  {
    OSecureRelayTunnelSession tunnel_session = (OSecureRelayTunnelSession) relay_service.newSession(socket);
    registerMessengerTargets();
    OStreamMessageTransport tunnel_message_transport = new OStreamMessageTransport(WelroVexMessenger.getInstance());
    tunnel_message_transport.setSession(tunnel_session);
    tunnel_session.setTransport(tunnel_message_transport);
    while( tunnel_message_transport.deliver() == false)
    {
      synchronized(tunnel_message_transport)
      {
        tunnel_message_transport.wait(1000);      
      }
    }
    tunnel_session.run();
  }
  
  public void registerMessengerTargets()
  {
    WelroVexMessenger messenger = WelroVexMessenger.getInstance();
    messenger.registerTarget("P2PTargetTest", new P2PTarget());
  }
  
  /**
   * Callback for Incoming Connections
   */
  @Override
  public void onIncomingConnection(int port, Socket socket)
  {
    try {
      OService service = getService(port);
      if( usesSecureSocket("localhost", port) == true)
      {
        socket = new OSecureSocketWrapper(socket);
      }
      OServerSession session = service.newSession(socket);
      Thread thread = new Thread(session);
      thread.start();
    } catch (Exception e) {
      e.printStackTrace();
      try { socket.close(); } catch (Exception ex) { }
    }
  }
  
  public boolean isEnableSocks()
  {
    return m_EnableSocks;
  }
  
  public boolean isEnableP2PUDP()
  {
    return m_EnableP2PUDP;
  }
  
  public ORelayTunnelHostPort openPort(String targetip, int targetport)
  {
    ORelayTunnelHostPort portspec = new ORelayTunnelHostPort();
    portspec.m_Gateway = m_GatewayIP;
    portspec.m_Target = targetip;
    portspec.m_TargetPort = targetport;
    m_HostPortsPendingOpen.add(portspec);
    return portspec;
  }
  
  public ORelayTunnelHostPort openPortCallback(String targetip, int targetport, String callbackip, int callbackport)
  {
    ORelayTunnelHostPort portspec = new ORelayTunnelHostPort();
    portspec.m_Gateway = null;
    portspec.m_CallbackIP = callbackip;
    portspec.m_CallbackPort = callbackport;
    portspec.m_Target = targetip;
    portspec.m_TargetPort = targetport;
    m_HostPortsPendingOpen.add(portspec);
    return portspec;
  }
  
  /**
   * Gets the callback port from the spot config 
   */
  public int getCallbackPort() throws Exception
  {
    return m_CallbackPort;
  }

  public int getCallInPort() throws Exception
  {
    return m_CallInPort;
  }

  public String getMessageTunnelURL() throws Exception
  {
    return m_MessageTunnelURL;
  }
  
  public synchronized boolean loadConfig()
  {
    OLogger.log("loadConfig: " + m_Config);
    try {
      InputStream is;
      if( !(ResourceManager.getSystemInstance().isAvailable(CONFIGXP)))
      {
        // no bundled config: read it from m_Config
        if (m_Config == null) {
          return false;
        }
  
        if (m_Config.startsWith("http")) {
          m_Config = URLDecoder.decode(m_Config);
          System.out.println("loadConfig url: " + m_Config);
          OLogger.log("loadConfig url: " + m_Config);
  
          byte[] config = WebClient.getRequest(m_Config);
  
          is = new ByteArrayInputStream(config);
  
        } else {
          System.out.println("loadConfig file: " + m_Config);
          OLogger.log("loadConfig file: " + m_Config);
          File inp = new File(m_Config);
          is = new FileInputStream(new File(m_Config));
        }
      } else {
        is = ResourceManager.getSystemInstance().getInputStream(CONFIGXP);  
      }
      ODOM dom = new ODOM();
      dom.load(is);
      is.close();
      XMLCursor cursor = dom.newCursor();
      XMLCursor child = cursor.getChild(0);
      while (child.isNull() == false) {
        if (child.isElement()) {
          String elem = child.getElementNameString();
          if (elem.equals("spot")) {
            m_SpotID = child.getAttributeStringValue("id");
            String szport = child.getAttributeStringValue("port");
            // a port that a listener has bound already stays
            if(szport != null && m_NoRelayPort == -1)
            {
              m_NoRelayPort = Integer.parseInt(szport);
            }
            String szcallinport = child.getAttributeStringValue("callinport");
            if(szcallinport != null)
            {
              m_CallInPort = Integer.parseInt(szcallinport);
            } else {
              m_CallInPort = -1;
            }
            String szcallbackport = child.getAttributeStringValue("callbackport");
            if(szcallbackport != null)
            {
              m_CallbackPort = Integer.parseInt(szcallbackport);
            } else {
              m_CallbackPort = -1;
            }
            m_MessageTunnelURL = child.getAttributeStringValue("tunnel");
            if( m_MessageTunnelURL == null)
            {
              m_MessageTunnelURL = getMessageTunnelURL(m_SpotID);
            }
            m_GatewayIP = child.getAttributeStringValue("gateway");
            if (m_GatewayIP == null) {
              m_GatewayIP = getGateway(m_SpotID);
            }

          } else if (elem.equals("domain")) {
            m_Domain = child.getElementStringValue();
          } else if (elem.equals("reghost")) {
            m_RegistrationHost = child.getAttributeStringValue("name");
          } else if (elem.equals("gateway")) {
            String szgateway = child.getAttributeStringValue("ip");
            if (szgateway != null) {
              m_GatewayIP = szgateway;
            }
          } else if (elem.equals("distributors")) {
            ArrayList distributors = new ArrayList();
            XMLCursor uchild = child.getChild(0);
            while (uchild.isNull() == false) {

              if (uchild.isElement() && uchild.getElementNameString().equals("distributor")) {
                String distributor = uchild.getAttributeStringValue("href");
                distributors.add(distributor);
                OLogger.log("Bootstrap added distributor: " + distributor);
              }
              uchild.gotoNextSibling();
            }
            m_BootstrapProfile.m_Distributors = distributors;
          } else if (elem.equals("publications")) {
           ArrayList publications = new ArrayList();
           XMLCursor uchild = child.getChild(0);
           while (uchild.isNull() == false) {

             if (uchild.isElement() && uchild.getElementNameString().equals("publication")) {
               String publication = uchild.getAttributeStringValue("name");
               publications.add(publication);
               OLogger.log("Bootstrap added publication: " + publication);
             }
             uchild.gotoNextSibling();
           }
           m_BootstrapProfile.m_Publications = publications; 
          } else if (elem.equals("users")) {
            ArrayList users = new ArrayList();
            XMLCursor uchild = child.getChild(0);
            while (uchild.isNull() == false) {

              if (uchild.isElement() && uchild.getElementNameString().equals("user")) {
                String userid = uchild.getAttributeStringValue("id");
                users.add(userid);

                String roles = uchild.getAttributeStringValue("roles");
                String rolesarray[] = StringUtil.tokenizeList(roles, ',');
                for (int i = 0; i < rolesarray.length; i++) {
                  String role = rolesarray[i];
                  ArrayList roleusers = (ArrayList) m_Roles.get(role);
                  if (roleusers == null) {
                    // create
                    roleusers = new ArrayList();
                    m_Roles.put(role, roleusers);
                  }
                  roleusers.add(userid);
                }
              }
              uchild.gotoNextSibling();
            }
            m_BootstrapProfile.m_Users = users;
          } else if( elem.equals("directory")) {
            String ds = child.getAttributeStringValue("server");
            OLoginManager.getInstance().setDirectoryServer(ds);
          }
        }
        child.gotoNextSibling();
      }
    }
    catch (Exception e) {
      OLogger.log(e.toString());
      e.printStackTrace();
    }
    if (m_GatewayIP == null || m_SpotID == null) {
      return false;
    }
    return true;
  }

  public synchronized void setLive(boolean isLive)
  {
    m_Live = isLive;
  }

  @Override
  public synchronized boolean isLive()
  {
    return m_Live;
  }

  @Override
  public synchronized void shutDown()
  {
    setLive(false);
  }

  public synchronized void restart()
  {
    setLive(false);
    m_Restart = true;
  }
  
  public synchronized void uninstall()
  {
    setLive(false);
    m_Uninstall = true;
  }
  
  public synchronized boolean isRestart()
  {
    return m_Restart;
  }

  public synchronized boolean isUninstall()
  {
    return m_Uninstall;
  }

  public Object newInstance(String classname)
  {
    try {
      Class c = Class.forName(classname);
      return c.newInstance();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public void unRegisterPortal() throws Exception
  {
    uninstall();
  }

  public synchronized void onUpdateAvailable()
  {
    m_UpdateAvailable = true;
  }

  public synchronized boolean isUpdateAvailable()
  {
    return m_UpdateAvailable;
  }

  public synchronized String getTimestamp()
  {
    if (m_Timestamp == null) {

      try {
        byte content[] = ResourceManager.getSystemInstance().getAsBytes("/welrovex_manifest.mf");
        LineNumberReader linereader = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(content)));
        String line = linereader.readLine();
        while (line != null) {
          int propdelim = line.indexOf(":");
          if (propdelim != -1) {
            String prop = line.substring(0, propdelim).trim();
            String value = line.substring(propdelim + 1).trim();
            if (prop.equals("Timestamp")) {
              m_Timestamp = value;
              break;
            }
          }

          line = linereader.readLine();
        }
        linereader.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return m_Timestamp;
  }

  /**
   * P2P
   */
  String m_PeerID = null;
  OAppContextManager m_AppContextManager = new OAppContextManager();
  ODatagramRouter m_DatagramRouter = new ODatagramRouter();
  OMessageRouter m_MessageRouter = new OMessageRouter();
  int m_PeerCount = 0;

  Vector m_PeerSessions = new Vector();

  public OAppContextManager getAppContextManager()
  {
    return m_AppContextManager;
  }

  public void connectPeer(String spotid)
  {
    try {
      OPeerSession peersession = new OPeerSession();
      OStreamMessageTransport smt = new OStreamMessageTransport(m_MessageRouter);
      peersession.setTransport(smt);
      smt.setSession(peersession);
      peersession.setDatagramListener(m_DatagramRouter);
      peersession.connectPeer(spotid);
      m_PeerSessions.add(peersession);
      peersession.start();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public synchronized int nextPeerCount()
  {
    m_PeerCount++;
    return m_PeerCount;
  }

  public void onPeerInvoke(int acceptport)
  {
    try {
      Socket socket = new Socket();
      socket.connect(new InetSocketAddress(getGateway(m_SpotID), acceptport));
      String peerspot = readPeerSpotID(socket.getInputStream());
      System.out.println("acceptport=" + acceptport);
      System.out.println("peerspot=" + peerspot);
      OPeerSession peersession = new OPeerSession();
      peersession.m_Spot = peerspot;
      OStreamMessageTransport smt = new OStreamMessageTransport(m_MessageRouter);
      peersession.setTransport(smt);
      smt.setSession(peersession);
      peersession.setDatagramListener(m_DatagramRouter);
      peersession.accept(socket);
      System.out.println("starting peer session=" + peerspot);
      m_PeerSessions.add(peersession);
      peersession.start();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public OPeerSession getPeerSession(String spot)
  {
    int n = m_PeerSessions.size();
    for (int i = 0; i < n; i++) {
      OPeerSession session = (OPeerSession) m_PeerSessions.get(i);
      if (session.m_Spot.equals(spot)) {
        return session;
      }
    }
    return null;
  }
  /**
   * Reads a length-prefixed spot id sent by the peer
   */
  private String readPeerSpotID(InputStream is) throws Exception
  {
    byte ibuf[] = new byte[4];
    int readpos = 0;
    while (readpos < 4) {
      int chunksize = is.read(ibuf, readpos, 4 - readpos);
      if (chunksize < 0) {
        throw new IOException("Peer closed the connection");
      }
      if (chunksize > 0) {
        readpos += chunksize;
      }
    }
    int size = OTypeCoder.toInt(ibuf, 0);
    byte szbuf[] = new byte[size];
    readpos = 0;
    while (readpos < size) {
      int chunksize = is.read(szbuf, readpos, size - readpos);
      if (chunksize < 0) {
        throw new IOException("Peer closed the connection");
      }
      if (chunksize > 0) {
        readpos += chunksize;
      }
    }
    String spotid = OTypeCoder.toString(szbuf);
    return spotid;
  }
  public void onPeerSessionTerminated(OPeerSession session)
  {
    if (m_PeerSessions.indexOf(session) != -1) {
      m_PeerSessions.remove(session);
    }
  }

  public IDatagramListener getDatagramListener(int port)
  {
    IDatagramListener listener = (IDatagramListener) m_DatagramListeners.get(new Integer(port));
    return listener;
  }

  public void addDatagramListener(int port, IDatagramListener listener)
  {
    m_DatagramListeners.put(new Integer(port), listener);
  }

  public void removeDatagramListener(int port)
  {
    m_DatagramListeners.remove(new Integer(port));
  }

  public static boolean runsOnWindows() throws Exception
  {
    String os_name = System.getProperty("os.name");
    if (os_name.startsWith("Windows")) {
      return true;
    }
    return false;
  }

  public static boolean runsOnMacOSX() throws Exception
  {
    String os_name = System.getProperty("os.name");
    if (os_name.startsWith("Mac")) {
      return true;
    }
    return false;
  }

  public static boolean runsOnLinux() throws Exception
  {
    String os_name = System.getProperty("os.name");
    if (os_name.startsWith("Linux")) {
      return true;
    }
    return false;
  }

  public static boolean runsOnSolaris() throws Exception
  {
    String os_name = System.getProperty("os.name");
    if (os_name.startsWith("Solaris")) {
      return true;
    }
    return false;
  }

  public void restartPortal(String openspotdir, String vjarpath, String mode, String phase, String spotid, String config, String username, String password) 
    throws Exception
  {
    // the new process opens the storage, so this one lets go of it first
    OBDBEnvironmentRegistry.getInstance().close();
    String classpath = vjarpath + (runsOnWindows() ? ";" : ":") + getPortalLibClasspath();
    if (runsOnWindows()) {
      String cmd = "cmd /c start java -cp \"" + classpath + "\" com.welrovex.portalxp.OPortalXP -nosocks -mode " + mode + " -welrovex \"" + openspotdir + "\"";

      if( phase != null)
      {
        cmd += " -" + phase;
      }
      if( spotid != null)
      {
        cmd += " -spotid \"" + spotid + "\"";
      }
      if( getDomain() != null)
      {
        cmd += " -domain \"" + getDomain() + "\"";  
      }
      if( m_LanviTec != null)
      {
        cmd += " -lanvitec \"" + m_LanviTec + "\"";
      }
      if( config != null)
      {
        cmd += " -config \"" + config + "\"";
      }
      if( username != null)
      {
        cmd += " -username \"" + username + "\"";
      }
      if( password != null)
      {
        cmd += " -password \"" + password + "\"";
      }
      
      // keep the password out of the console and the log
      String logcmd = (password != null && password.length() > 0) ? cmd.replace(password, "****") : cmd;
      System.out.println("restartPortal cmd: " + logcmd);
      OLogger.log("restartPortal cmd: " + logcmd);
      Process p = Runtime.getRuntime().exec(cmd);
      OutputStream out = p.getOutputStream();
      out.close();
      System.gc();
    } else {
      System.out.println("Restarting portal in linux");
      String outfile = openspotdir + "/welrovex_" + phase + ".out";
      String errfile = openspotdir + "/welrovex_" + phase + ".err";

      String cmd = "/usr/bin/nohup java -Xmx500m -server -cp " + classpath + " com.welrovex.portalxp.OPortalXP";
      if( phase != null )
      {
        cmd += " -" + phase;
      }
      cmd += " -nosocks -mode " + mode + " -welrovex " + openspotdir;
      if (spotid != null) {
        cmd += " -spotid " + spotid + "";
      }
      if (getDomain() != null) {
        cmd += " -domain " + getDomain();
      }
      if (m_LanviTec != null) {
        cmd += " -lanvitec " + m_LanviTec;
      }
      if (config != null) {
        cmd += " -config " + config + "";
      }
      if (username != null) {
        cmd += " -username " + username + "";
      }
      if (password != null) {
        cmd += " -password " + password + "";
      }
      // keep the password out of the console and the log
      String logcmd = (password != null && password.length() > 0) ? cmd.replace(password, "****") : cmd;
      System.out.println("restartPortal cmd = " + logcmd);
      OLogger.log("restartPortal cmd: " + logcmd);

      // started without a shell: the builder writes the .out and .err files
      new ProcessBuilder(cmd.split("\\s+")).redirectInput(new File("/dev/null")).redirectOutput(new File(outfile)).redirectError(new File(errfile)).start();
    }
    System.out.println("Restarting portal...");
  }
  
  public void uninstallPortal(String openspotdir)
  {
    try {
      OSH osh = new OSH(new String[0]);
      osh.delDir(new File(openspotdir));
      if (runsOnWindows()) {
        // batch file that keeps removing the system directory until it is gone

        String tempfolder = System.getProperty("java.io.tmpdir");

        FileWriter fos = new FileWriter(tempfolder + "cleanupopenspot.bat");
        fos.write("ECHO OFF\r\n");
        fos.write(":restart\r\n");
        fos.write("IF EXIST \"" + g_SystemDir + "\" DEL /Q \"" + g_SystemDir + "\\*.*\r\n");
        fos.write("IF EXIST \"" + g_SystemDir + "\" RMDIR \"" + g_SystemDir + "\"\r\n");
        fos.write("IF EXIST \"" + g_SystemDir + "\" GOTO restart\r\n");
        fos.write("EXIT");

        fos.flush();
        fos.close();

        String cmd = "cmd /c start /MIN " + tempfolder + "cleanupopenspot.bat";
        Runtime.getRuntime().exec(cmd);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void registerSpotInstance(String directoryserver, String domain, String spotid, String ipaddress, String portstr, String portalmode, String pubkey)
  {
    String url = "http://" + directoryserver + "/~0.0.0/webhost/com.welrovex.directory.ODirectoryServerPage?op=register&domain=" + domain + "&spotid=" + spotid + "&ipaddress=" + ipaddress + "&port=" + portstr
            + "&mode=" + portalmode + "&pubkey=" + pubkey + "&ts=" + System.currentTimeMillis();

    try {
      byte[] registration = WebClient.getRequest(url);
      String xml = OTypeCoder.toString(registration);
      System.out.println("Registered at :" + directoryserver + " as " + spotid + "(" + ipaddress + ":" + portstr + ")");
      System.out.println(xml);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void scheduleAutostart(String user, String password)
  {
    unscheduleAutostart();
    try {
      
      String mode = getArg("-mode");
      String spotid = getArg("-spotid");
      
      FileWriter fwriter = new FileWriter(new File(g_SystemDir + "/welrovex.bat"));
      fwriter.write("cd \"" + g_SystemDir + "\"\r\n");
      fwriter.write("set openspotxp=%cd%/\r\n");
      fwriter.write("set openspotlib=\"" + getPortalLibClasspath() + "\"\r\n");
      fwriter.write("cd %openspotxp%\\rsrc\\protected\\openspot\r\n");
      fwriter.write("del openspotv*.jar\r\n");
      fwriter.write("copy welrovex.jar openspotv0.jar\r\n");
      fwriter.write("cd %openspotxp%\r\n");
      fwriter.write("start java -Xmx500m -cp %openspotlib%%openspotxp%rsrc\\protected\\openspot\\openspotv0.jar;%openspotxp%rsrc\\protected\\openmill\\openmill.jar;%openspotxp%rsrc\\protected\\deployspot\\lib\\trilead-ssh2-build213.jar;%openspotxp%rsrc\\protected\\deployspot\\deployspot.jar com.welrovex.portalxp.OPortalXP -welrovex %openspotxp% -mode " + mode + " -spotid \"" + spotid + "\" -domain \"" + getDomain() + "\" %1 %2 %3 %4 %5 %6 %7 %8 %9\r\n");
      fwriter.flush();
      fwriter.close();
  
      String cmd = "\"" + g_SystemDir + "/schtasks.exe\" /create /sc ONSTART /TN WelroVex /TR \"" + g_SystemDir + "\\openspot.bat\" /RU \"" + user + "\" /RP \"" + password + "\"";
      Runtime.getRuntime().exec(cmd);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void unscheduleAutostart()
  {
    try {
      String cmd = "\"" + g_SystemDir + "/schtasks.exe\" /delete /TN WelroVex /F";
      Runtime.getRuntime().exec(cmd);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void addMSI()
  {
    try {
      String cmd = "cmd msiexec /i \"" + g_SystemDir + "/welrovex.msi\" /quiet /q /norestart";
      Runtime.getRuntime().exec(cmd);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void modifiyInitd(String username, String password)
  {
  }

  public void unmodifyInitd(String username, String password)
  {
  }

  public String getPortalLibClasspath() throws Exception
  {
    ArrayList jars = new ArrayList();
    String openspotdir = g_SystemDir;
    String libpath = openspotdir + "/rsrc/protected/welrovex/lib";

    File lib = new File(libpath);
    if( ! (lib.exists()) )
    {
      return null;
    }
    listjars(jars, lib);

    String delimiter = runsOnWindows() ? ";" : ":";

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < jars.size(); i++) {
      sb.append(jars.get(i) + delimiter);
    }
    String classpath = sb.toString();
    System.out.println("getPortalLibClasspath=" + classpath);
    return classpath;
  }

  public String getPortalClasspath() throws Exception
  {
    ArrayList jars = new ArrayList();
    String openspotdir = g_SystemDir;
    String rootpath = openspotdir + "/rsrc/protected/";

    File root = new File(rootpath);
    if( !root.exists() )
    {
      return null;
    }
    
    File svcs[] = root.listFiles();
    for (int i = 0; i < svcs.length; i++) {
      // iterate through /rsrc/protected/packagename
      listjars(jars, svcs[i]);
      // iterate through /rsrc/protected/packagename/lib
      File svclib = new File(svcs[i].getAbsolutePath() + "/lib/");
      listjars(jars, svclib);
    }
    if (jars.isEmpty()) {
      return null;
    }

    String delimiter = runsOnWindows() ? ";" : ":";

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < jars.size(); i++) {
      sb.append(jars.get(i) + delimiter);
    }
    String classpath = sb.toString();
    System.out.println("getPortalClasspath=" + classpath);
    return classpath;
  }
  private void listjars(ArrayList list, File folder)
  {
    if( !folder.exists() )
    {
      return;
    }
    if( !folder.isDirectory() )
    {
      return;
    }
    File files[] = folder.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].getName().endsWith(".jar")) {
        list.add(files[i].getAbsolutePath());
      }
    }
  }

  public void startH2Server()
  {
    try {
      m_H2Manager = Class.forName("com.welrovex.portalxp.OH2Manager").newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void stopH2Server()
  {
    m_H2Manager = null;
  }
  
  void addShutDownHook()
  {
    final Thread mthread = Thread.currentThread();
    Runtime.getRuntime().addShutdownHook(
      new Thread() {

        @Override
        public void run()
        {
          setLive(false);
          OLogger.log("Shutting down OPortalXP...");
          OLogger.flush();
          System.out.println("Shutting down OPortalXP...");
          try {
            mthread.join();
          } catch (InterruptedException ie) {
            ie.printStackTrace();
          }
          // Remove portal_run.info
          File f = new File(g_SystemDir + "/portal_run.info");
          if(f.exists())
          {
            f.delete();
          }

          OLogger.log("OPortalXP shutdown completed.");
          OLogger.flush();
          System.out.println("OPortalXP shutdown completed.");
        }

      }
    );
  }
  
  public int getPortalPort()
  {
    if (m_NoRelayPort != -1) {
      // Spot Port, Desktop Port or Root Port
      return m_NoRelayPort;
    }
    if (m_PortalMode == WEB_PORTAL) {
      return 80;
    }

    return -1;
  }
}
