package com.pelmevik.portal;

//
// Different trading frequency types

enum ETradingFrequencyType {
    /**
     * This enum is package-private, so only classes in this package can use it.
     */
    HIGHFREQUENCY,      // Intraday multiple trades, no bankroll, Fii liquidity
    DAYTRADE,           // Intraday trades, limited bankroll
    ACTIVE,            // Active trading, limited bankroll
}
