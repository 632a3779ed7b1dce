/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelmevik.common;

public class OTradingProgramExpressionContext
{
}
