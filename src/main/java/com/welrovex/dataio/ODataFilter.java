/*
 * Builds data filters from an XML spec. newFilter picks the filter class from the spec's javaclass
 * attribute and hands the instance the spec cursor; the base class's selects accepts every map.
 */
package com.welrovex.dataio;

import com.welrovex.xml.ODOM;
import com.welrovex.xml.XMLCursor;

import java.util.HashMap;

public class ODataFilter {

    XMLCursor m_FilterSpecCursor;
    
    public ODataFilter() {
        
    }
    
    public static ODataFilter newFilter(String filterspec) throws Exception {
        ODOM filterdom = new ODOM();
        filterdom.load(filterspec);
        XMLCursor filterspeccursor = filterdom.newCursor();
        String javaclass = filterspeccursor.getAttributeStringValue("javaclass");
        ODataFilter filter = null;
        if(javaclass==null) {
            filter = new ODataFilter();
        } else {
            // The named class must have a no-argument constructor and extend ODataFilter,
            // otherwise the reflective call or the cast throws.
            filter = (ODataFilter) Class.forName(javaclass).newInstance();
        }
        
        filter.setSpec(filterspeccursor);
        
        return filter;
    }
    
    public void setSpec(XMLCursor filterspec_cursor) throws Exception {
        m_FilterSpecCursor = filterspec_cursor;
    }
    
    public boolean selects(HashMap datamap) {
        return true;
    }
}
