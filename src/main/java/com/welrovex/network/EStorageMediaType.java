/*
 * Kinds of storage media: disks, flash cards, optical discs and virtual disk images. Ordinals
 * follow declaration order, so inserting a constant shifts every later one.
 */
package com.welrovex.network;

    public enum EStorageMediaType
    {
        IDE_HDD,
        SATA_HDD,
        SSD,
        CF,
        SD,
        JUMPDRIVE,
        CDR,        
        CDRW,
        DVD_PLUS_R,
        DVD_MINUS_R,
        DVDRW,
        DVD_PLUS_R_DL,
        DVD_MINUS_R_DL,
        DVDRW_DL,
        BLURAY,
        BLURAY_DL,
        VDI,
        VMDK;
    }
