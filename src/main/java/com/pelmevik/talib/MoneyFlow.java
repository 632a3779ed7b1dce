package com.pelmevik.talib;

/* Internally used by the Money Flow Index */

class MoneyFlow {
    /**
     * The default constructor leaves both sums at 0.0.
     */
    public double positive;
    public double negative;

    public MoneyFlow() {

    }
}
