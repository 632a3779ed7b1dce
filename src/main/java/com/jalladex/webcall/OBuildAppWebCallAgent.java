package com.jalladex.webcall;

import com.jalladex.builder.OBuilder;
import com.welrovex.webcall.IWebCallAgent;
import com.welrovex.webcall.OWebCall;
import com.welrovex.xml.XMLCursor;

public class OBuildAppWebCallAgent implements IWebCallAgent
{
  public Object service(OWebCall webcall,Object request)throws Exception
  {
    OBuildAppWebCallRequest wcrequest = (OBuildAppWebCallRequest)request;
    
    String builderclassname = wcrequest.m_AppBuilderClass;
    // With no builder class named, one is derived from the app name, e.g. app "Shop" gives
    // "com.jalladex.builder.OShopBuilder".
    if (builderclassname == null)
      builderclassname = getBuilderClass(wcrequest.m_App);
    
    String error = null;
    try
    {
      // Loaded with initialize set to false, so a class that fails the builder check never has its
      // static initializers run.
      Class builderclass = Class.forName(builderclassname,false,
        OBuildAppWebCallAgent.class.getClassLoader());
      // only instantiate classes that really are builders
      if (!OBuilder.class.isAssignableFrom(builderclass))
        throw new ClassCastException(builderclassname+" is not a builder");
      // Builders take their configuration element; with none, each keeps its defaults.
      OBuilder builder = (OBuilder)builderclass.getConstructor(XMLCursor.class).newInstance((Object)null);
      builder.build();
    }
    catch (Exception e)
    {
      // Exceptions go into the reply instead of being thrown. A null message falls back to the
      // exception's toString.
      error = e.getMessage();
      if (error == null)
        error = e.toString();
    }
    
    OBuildAppWebCallReply reply = new OBuildAppWebCallReply();
    if (error == null)
    {
      reply.m_BuildStatus = "OK";
    }
    else
    {
      reply.m_BuildStatus = "FAIL";
      reply.m_BuildErrors = error;
    }
    
    return reply;
  } 
  
  private String getBuilderClass(String appname)
  {
    return "com.jalladex.builder.O"+appname+"Builder";
  }
}
