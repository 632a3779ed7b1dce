/*
 * Marker type with no methods, passed to ITrader.init as context.
 */
package com.alvodor.common;

public interface ITraderMLContext 
{
}
