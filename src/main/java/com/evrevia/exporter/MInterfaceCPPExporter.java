/*
 * Subclass of MInterfaceExporter that declares no members of its own.
 */
package com.evrevia.exporter;

public class MInterfaceCPPExporter extends MInterfaceExporter{

}
