/*
 * Lists the instrument kinds, from stocks and bonds to foreign exchange.
 */
package com.pelmevik.portal;

//
// Different instrument types

public enum EInstrumentType {
    STOCK,
    BOND,
    OPTION,
    FUTURE,
    COMMODITY,
    FOREX,
    EFT,
}
