package com.welrovex.network;

    /**
     * Declares no constants, so an EEncryptionType field can only ever hold null.
     */
    public enum EEncryptionType {
        ; //TODO: writeme
    }
