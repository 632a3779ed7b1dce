/*
 * Kinds of power source; OPowerSource records its kind with one of these.
 */
package com.welrovex.network;

    public enum EPowerSourceType {
        OUTLET,
        GENERATOR,
        BATTERY;
    }
