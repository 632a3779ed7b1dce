/*
 * Kinds of storage device, split by internal or external attachment and drive type.
 */
package com.welrovex.network;

    public enum EStorageDeviceType
    {
        INTERNAL_IDE,
        EXTENRAL_IDE,
        INTERNAL_SATA,
        EXTERNAL_SATA,
        CDROM,
        DVDROM,
        DVDRW,
        BLUERAYRW,
        NAS;
    }
