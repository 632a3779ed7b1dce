/*
 * Interface exporter base type, declaring no fields or methods at all.
 */
package com.evrevia.exporter;

public class MInterfaceExporter{

}
