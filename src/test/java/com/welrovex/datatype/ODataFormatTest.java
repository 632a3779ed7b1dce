package com.welrovex.datatype;

import static org.junit.jupiter.api.Assertions.*;

import com.welrovex.system.DateTime;
import com.welrovex.system.Duration;
import com.welrovex.xml.ODOM;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class ODataFormatTest {

    @Test
    void aPartNamingARegisteredFormatLeavesTheRegisteredOneAsItWas() throws Exception {
        ODataTypeManager manager = ODataTypeManager.getSystemInstance();
        ODataFormat registered = manager.getDataFormat("BooleanFormat");
        Object name = registered.getPartName();
        ODOM dom = new ODOM();
        dom.load("<format name='pair'><parts><part name='flag' format='BooleanFormat'/></parts></format>");
        OCompoundFormat compound = new OCompoundFormat(manager, "CompoundFormat");
        compound.setElement(dom.newCursor());
        assertEquals("flag", compound.m_Parts[0].getPartName());
        assertSame(registered, manager.getDataFormat("BooleanFormat"));
        assertEquals(name, registered.getPartName());
    }

    @Test
    void aDateBuiltFromItsPartsComparesWithADateTime() throws Exception {
        ODateTimeType type = new ODateTimeType("DateTime");
        ODateDataParts parts = new ODateDataParts();
        parts.m_Calendar = java.util.Calendar.getInstance();
        Object unwrapped = type.unwrap(parts);
        assertTrue(type.applyLogicalOperator(ODataType.GTEQ, unwrapped, new DateTime(new java.util.Date(0))));
    }

    @Test
    void aDayTimeDurationRefusesYears() {
        assertThrows(ParseException.class, () -> new Duration("P1Y", Duration.XTYPE_DAYTIMEDURATION));
    }
}
