package com.pelmevik.talib;

/* Mode for different candle setting defaults.
 * Metastock mode will provide backward compatibility whith Metastock.
 */
public enum Compatibility {
    Default,        /* Default mode                          */
    Metastock       /* Metastock compatible mode             */
}
