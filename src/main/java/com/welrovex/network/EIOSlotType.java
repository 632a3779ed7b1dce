package com.welrovex.network;

/**
 * Declares no constants, so OIOSlot.m_IOSlotType can only ever hold null.
 */
public enum EIOSlotType {
        ; // TODO: writeme
    }
