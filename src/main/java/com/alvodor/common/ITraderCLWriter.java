/*
 * Marker type with no methods, passed to ITrader.writeTraderCL.
 */
package com.alvodor.common;

public interface ITraderCLWriter 
{
}
