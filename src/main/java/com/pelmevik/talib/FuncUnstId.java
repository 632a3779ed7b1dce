package com.pelmevik.talib;

/* Functions with an unstable period.
 */
public enum FuncUnstId {
    Adx,            /* ADX                     */
    Adxr,           /* ADXR                    */
    Atr,            /* Average True Range      */
    Cmo,            /* Chande Momentum Oscillator*/
    Dx,             /* DX                      */
    Ema,            /* Exponential Moving Average*/
    HtDcPeriod,     /* Hilbert Transform DC Period */
    HtDcPhase,      /* Hilbert Transform DC Phase  */
    HtPhasor,       /* Hilbert Transform Phasor    */
    HtSine,         /* Hilbert Trensform Sine Wave */
    HtTrendline,    /* Hilbert Transform Trendline */
    HtTrendMode,    /* Hilbert Transform Mode      */
    Kama,           /* Kaufman Adaptive Moving Average */
    Mama,           /* Mesa Adaptive Moving Average */
    Mfi,            /* Money Flow Index             */
    MinusDI,        /* MinusDI                      */
    MinusDM,        /* MinusDM                      */
    Natr,           /* NATR                         */
    PlusDI,         /* Plus DI                      */
    PlusDM,         /* Plus DM                      */
    Rsi,            /* Relative Strength Index      */
    StochRsi,       /* Stochastic RSI               */
    T3,             /* T3                           */
    /**
     * All and None are not functions. All has ordinal 23, the count of entries above it, so new
     * functions belong above All.
     */
    All,            /* All of the above functions   */
    None            /* none                         */
}
