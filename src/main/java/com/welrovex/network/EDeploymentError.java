package com.welrovex.network;

    /**
     * Declares no constants, so an EDeploymentError field can only ever hold null.
     */
    public enum EDeploymentError {
        ; // TODO: writeme
    }
