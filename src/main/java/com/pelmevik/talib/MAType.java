package com.pelmevik.talib;

/**
 * Ordinals run from Sma at 0 to T3 at 8, and reordering changes any value kept as an ordinal.
 */
public enum MAType {
        Sma,    /* Simple Moving Average */
        Ema,    /* Exponential Moving Average */
        Wma,    /* Weighted Moving Average */
        Dema,   /* Double Exponential Moving Average */
        Tema,   /* Triple Exponential Moving Average */
        Trima,  /* Triangular Moving Average */
        Kama,   /* Kaufman Adaptive Moving Average */
        Mama,   /* MESA Adaptive Moving Average */
        T3      /* Triple Exponential Moving Average (T3) */
    }
