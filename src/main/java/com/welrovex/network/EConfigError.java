package com.welrovex.network;

    /**
     * Declares no constants, so an EConfigError field can only ever hold null.
     */
    public enum EConfigError {
        ; // TODO: writeme
    }
