/*
 * Fixed set of mount kinds: system, swap, network and web.
 */
package com.welrovex.network;

    public enum EMountType {
        SYSTEM,
        SWAP,
        NETWORK,
        WEB;
    }
