/*
 * Fixed set of file system format names, usable as typed constants.
 */
package com.welrovex.network;

    public enum EFileSystemType {
        WIN32,
        NTFS,
        EXT2,
        EXT3,
        EXT4;
    }
