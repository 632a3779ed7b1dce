package com.pelmevik.talib;

public enum RangeType {
        RealBody,   /* Comparing to the prior real bodies            */
        HighLow,    /* Comparing to the prior full range (high-low)  */
        Shadows     /* Comparing to the prior shadow (upper or lower)*/
    }
