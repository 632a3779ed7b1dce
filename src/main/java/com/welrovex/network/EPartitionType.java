/*
 * Partition kinds: primary, extended and logical, as in disk partition tables.
 */
package com.welrovex.network;

    public enum EPartitionType {
        PRIMARY,
        EXTENDED,
        LOGICAL;
    }
