/*
 * Kinds of power-delivery device; OPowerOutlet stores one in m_PowerDeviceType.
 */
package com.welrovex.network;

    public enum EPowerDeviceType {
        OUTLET,
        POWERSTRIP,
        EXTENSIONCORD,
        ATCSWITCH,
        X10,
        USB;
    }
