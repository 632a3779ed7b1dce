package com.welrovex.datatype;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OArrayListTypeTest {

    @Test
    void aMissingListEqualsOnlyAMissingList() {
        OArrayListType type = new OArrayListType("StringArray");
        ArrayList list = new ArrayList(List.of("a"));
        assertFalse(type.applyLogicalOperator(ODataType.EQ, null, list));
        assertTrue(type.applyLogicalOperator(ODataType.NEQ, list, null));
        assertTrue(type.applyLogicalOperator(ODataType.EQ, null, null));
        assertTrue(type.applyLogicalOperator(ODataType.EQ, list, new ArrayList(List.of("a"))));
    }
}
