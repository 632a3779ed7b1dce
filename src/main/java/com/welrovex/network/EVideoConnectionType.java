package com.welrovex.network;

    /**
     * Declares no constants, so an EVideoConnectionType field can only ever hold null.
     */
    public enum EVideoConnectionType {
        ; // TODO: writeme
    }
