package com.welrovex.network;

    /**
     * Declares no constants, so an ESpotErrorType field can only ever hold null.
     */
    public enum ESpotErrorType {
        ; //TODO: writeme
    }
