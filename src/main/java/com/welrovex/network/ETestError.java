package com.welrovex.network;

    /**
     * Declares no constants, so an ETestError field can only ever hold null.
     */
    public enum ETestError {
        ; // TODO: writeme
    }
