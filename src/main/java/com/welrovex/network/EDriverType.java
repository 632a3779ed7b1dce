package com.welrovex.network;

    /**
     * Declares no constants, so an EDriverType field can only ever hold null.
     */
    public enum EDriverType {
        ;// TODO: writeme
    }
