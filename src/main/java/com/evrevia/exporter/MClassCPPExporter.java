/*
 * Subclass of MClassExporter that declares no members of its own.
 */
package com.evrevia.exporter;

public class MClassCPPExporter extends MClassExporter{

}
