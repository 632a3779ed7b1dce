/*
 * Serves a two-step cross-frame exchange chosen by the "op" request argument. For "send", the
 * hex-encoded "req" is decoded and passed to doRequest. The reply, hex-encoded when m_HexRep is
 * set, is parked in the shared OXDDEReplyCache under a numeric token, and the page redirects to
 * the client URL with that token as its fragment. For "reply", the token is redeemed and its text
 * is written as script calling window.parent.onReply. Both steps must see the same m_HexRep, since
 * one picks the stored encoding and the other picks the quoting.
 */
package com.welrovex.xdde;

import com.welrovex.system.OMessageAddress;
import com.welrovex.webhost.OPage;
import com.welrovex.webhost.OWebBrowserServiceBroker;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class OXDDEPage extends OPage
{
   /**
    * When true, replies travel as four hex digits per character; when false they go out as
    * script-escaped text.
    */
   boolean m_HexRep = true;
   public void setHexRep ( boolean hexrep ) { m_HexRep = hexrep; }
   
   protected int outputReply ( OWebBrowserServiceBroker broker, OMessageAddress adr, OutputStream reply ) throws Exception
   {
      Hashtable args = broker.getRequestArgs();
      String op = (String) args.get ( "op" );
      if ( op.equals ( "send" )  )
      {
         String hexreq = (String) args.get ( "req" );
         String req = hexToString ( hexreq ); 
         String client = (String) args.get ( "client" );
         String tic = (String) args.get ( "tic" );
         
         try
         {
            // A client URL whose scheme is anything but http or https gets 400 before any output
            // is written.
            if ( !isSafeClientUrl ( client ) )
               return 400;
            String rep = doRequest ( broker, adr, req );
            
            String hexrep = rep;
            if ( m_HexRep )
               hexrep = stringToHex ( rep );            
            
            int token = OXDDEReplyCache.getInstance().putReply ( hexrep );
            
            String url;
            // The token replaces any existing fragment: "p.html" becomes "p.html#7", and
            // "p.html#old" also becomes "p.html#7".
            int pound = client.indexOf ( "#" );
            if ( pound == -1 )
               url = client + "#" + token;
            else
               url = client.substring ( 0, pound + 1 ) + token;

            // escape the client-supplied url for use inside a quoted script string
            url = url.replace ( "\\", "\\\\" ).replace ( "'", "\\'" ).replace ( "<", "\\x3c" );

            OutputStreamWriter writer = new OutputStreamWriter ( reply );
            writer.write ( "<script>" );
               writer.write ( "function onBodyLoad(){");
               writer.write ( "document.location = '" + url + "';" ); 
               writer.write ( "}\n" );
               
            writer.write ( "</script>" );
            
            writer.write ( "<body onload='onBodyLoad();'></body>" );
            writer.flush();
         }
         catch ( Exception e )
         {
            e.printStackTrace();
         }
      }
      else if ( op.equals ( "reply" ) )
      {
         try
         {
            String tok = (String) args.get ( "tok" );
            // getReply removes the entry, so each token can be redeemed once; a repeated or
            // unknown token yields null.
            String hexrep = OXDDEReplyCache.getInstance().getReply ( Integer.parseInt ( tok ) );
            OutputStreamWriter writer = new OutputStreamWriter ( reply );
            if ( m_HexRep )
               writer.write ( "window.parent.onReply('" + hexrep + "');\n" );
            else
            {
               writer.write ( "var a=\"" + escapeScriptString ( hexrep ) + "\";\n" +
                              "window.parent.onReply(a);\n" );
            }               
            writer.flush();
         }
         catch ( Exception e )
         {
            e.printStackTrace();
         }
      }
      // Errors in either branch are printed and still answer 200; an unrecognised op also gets 200
      // with no body.
      return 200;
   }

   /**
    * Looks only at the text before the first '/', '?', '#' or ':'. A colon there ends a scheme,
    * which must be http or https: "javascript:x" is refused, while "/a:b" and "page.html" pass.
    */
   private static boolean isSafeClientUrl ( String url )
   {
      for ( int i = 0; i < url.length(); i++ )
      {
         char c = url.charAt ( i );
         if ( c == '/' || c == '?' || c == '#' ) return true;
         if ( c == ':' )
         {
            String scheme = url.substring ( 0, i );
            return scheme.equalsIgnoreCase ( "http" ) || scheme.equalsIgnoreCase ( "https" );
         }
      }
      return true;
   }

   private static String escapeScriptString ( String s )
   {
      if ( s == null ) return null;
      StringBuffer buf = new StringBuffer();
      int n = s.length();
      for ( int i = 0; i < n; i++ )
      {
         char c = s.charAt ( i );
         if ( c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
              || c < 0x20 || c == 0x2028 || c == 0x2029 )
         {
            // Each listed character becomes a backslash, the letter u and four hex digits; for
            // example '<' (0x3c) gives backslash-u003c.
            String sc = Integer.toString ( c, 16 );
            buf.append ( "\\u" );
            for ( int k = sc.length(); k < 4; k++ ) buf.append ( '0' );
            buf.append ( sc );
         }
         else
            buf.append ( c );
      }
      return buf.toString();
   }

   public static String hexToString ( String hexstring )
   {
      StringBuffer buf = new StringBuffer(); 
      int n = hexstring.length(); 
      for ( int i = 0; i < n; i+=4 ) 
      { 
         // Expects four hex digits per character; a length not divisible by four makes substring
         // throw.
         String hexchar = hexstring.substring(i,i+4); 
         int ichar = Integer.parseInt ( hexchar, 16 ); 
         buf.append((char)ichar); 
      } 
      return buf.toString();
   }
   
   public static String stringToHex(String s){
		 StringBuffer buf = new StringBuffer();
		 int n = s.length();
		 for(int i = 0; i<n; i++){
			int ic = s.charAt(i);
			String sc = Integer.toString(ic,16);
			int sc_len = sc.length();
			// A char is at most 0xffff, so every code is left-padded to exactly four lowercase
			// digits; for example 'A' gives 0041.
			if(sc_len == 1) buf.append("000"+sc);
			else if(sc_len == 2) buf.append("00"+sc);
			else if(sc_len == 3) buf.append("0"+sc);
			else if(sc_len == 4) buf.append(sc);
		 }
		 return buf.toString();
	 }
   
   /**
    * Returns an empty reply here; a subclass can override it to answer the decoded request.
    */
   public String doRequest ( OWebBrowserServiceBroker broker, OMessageAddress adr, String msg ) throws Exception
   {
      return "";
   }
}
