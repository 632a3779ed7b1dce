package com.welrovex.network;

    /**
     * Declares no constants, so an EBackupError field can only ever hold null.
     */
    public enum EBackupError {
        ; //todo: write me
    }
