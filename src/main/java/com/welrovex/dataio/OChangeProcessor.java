/*
 * Fetches pending changes from a remote change-log service and passes each new one to an
 * IChangeHandler. run first gathers the handler's change-log schemas through getChangeLogSchemas,
 * which fetches each schema URL once and caches it in OChangeProcessingCenter. It then sends those
 * schemas in a web call and parses the XML reply. Each top-level reply element is wrapped in an
 * OChange and converted by the handler. The result goes to onChange unless the center already
 * holds a change with the same key.
 */
package com.welrovex.dataio;

import com.belbera.activetick.OTypeCoder;
import com.welrovex.webcall.OWebCall;
import com.welrovex.webhost.OURLOpener;
import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;

public class OChangeProcessor {

    private IChangeHandler m_ChangeHandler;

    public OChangeProcessor(IChangeHandler changehandler) {
        m_ChangeHandler = changehandler;
    }

    public void run() throws Exception {
        OGetChangeLogsWebCallRequest request = new OGetChangeLogsWebCallRequest();
        request.m_ChangeLogSchemas = getChangeLogSchemas();
        
        OGetChangeLogsWebCallReply reply = (OGetChangeLogsWebCallReply) OWebCall.invoke("changelog.example",
                                                                                        "com.welrovex.dataio.OGetChangeLogsWebCallAgent",
                                                                                        request);
        System.out.println(reply.m_ChangesXML);
        
        ArrayList<OChange> changelist = new ArrayList<OChange>();
        ODOM changesdom = new ODOM();
        changesdom.load(reply.m_ChangesXML);
        
        XMLCursor changecursor = changesdom.newCursor();
        XMLCursor child = changecursor.getChild(0);
        
        while(!child.isNull()) {
            
            if(child.isElement()) {
                OChange change = new OChange();
                // Stores a clone because child keeps moving to the next sibling.
                change.setXMLCursor(child.newClone());
                changelist.add(change);
            }
            
            child.gotoNextSibling();
        }
        
        ArrayList<IChange> appchangelist = new ArrayList<IChange>();
        for(OChange change : changelist) {
            // The handler decides which raw changes matter; a null result drops that change.
            IChange appchange = m_ChangeHandler.onMakeChange(change);
            if(appchange != null) {
                appchangelist.add(appchange);
            }
        }
        
        for(IChange change : appchangelist) {
            
            // The key is recorded before onChange runs, so a change whose onChange throws still
            // counts as processed afterwards. Two changes with the same key in one batch yield
            // only one onChange call.
            if(!this.isChangeProcessed(change)) {
                OChangeProcessingCenter.getInstance().putChange(change.getKey(), change);
                m_ChangeHandler.onChange(change);
            }
        }
    }

    public String getChangeLogSchemas() throws Exception {
        int num_changelogs = m_ChangeHandler.getChangeLogCount();
        String[] schemas = new String[num_changelogs];
        for(int i=0; i<num_changelogs; i++) {
            String schemaurl = m_ChangeHandler.getChangeLogSchemaURL(i);
            
            // A cache hit skips the network fetch; the cache lasts as long as the singleton.
            String schema = OChangeProcessingCenter.getInstance()
                                .getChangeLogSchema(schemaurl);
            
            if(schema == null) {
                schema = OTypeCoder.toString(OURLOpener.openURL(this,new URL(schemaurl)));
                OChangeProcessingCenter.getInstance()
                    .putChangeLogSchema(schemaurl,schema);
            }
            
            schemas[i] = schema;
        }
        
        Writer xmlwriter = new StringWriter();
        xmlwriter.write("<ChangeLogSchemas>\r\n");
        // This second pass pairs schema i with change-log URL i, and both are written as is. With
        // zero change logs the result is only an empty ChangeLogSchemas element.
        for(int i=0; i<num_changelogs; i++) {
            xmlwriter.write("<ChangeLogSchema Source=\"");
            xmlwriter.write(m_ChangeHandler.getChangeLogURL(i));
            xmlwriter.write("\">\r\n");
            xmlwriter.write(schemas[i]);
            xmlwriter.write("</ChangeLogSchema>\r\n");
        }
        xmlwriter.write("</ChangeLogSchemas>\r\n");
        
        System.out.println(xmlwriter.toString());
        
        return xmlwriter.toString();
    }
    
    private boolean isChangeProcessed(IChange change) {
        IChange alreadychange = OChangeProcessingCenter.getInstance()
                                        .getChange(change.getKey());
        if(alreadychange != null) {
            return true;
        }
        
        return false;
    }
}
