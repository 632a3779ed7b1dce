package com.pelmevik.talib;

/*
 * All library functions return a code indicating
 * if the call succeeded or not.
 */
public enum RetCode {
    /**
     * Success is ordinal 0, and every other value reports a failure.
     */
    Success,
    BadParam,
    OutOfRangeStartIndex,
    OutOfRangeEndIndex,
    AllocErr,
    InternalError
}
