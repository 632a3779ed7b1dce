package com.welrovex.network;

    /**
     * Declares no constants, so an EApplicationError field can only ever hold null.
     */
    public enum EApplicationError
    {
        ;//TODO: writeme
    }
