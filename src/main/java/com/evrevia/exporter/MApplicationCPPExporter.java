/*
 * Subclass of MApplicationExporter that declares no members of its own.
 */
package com.evrevia.exporter;

public class MApplicationCPPExporter extends MApplicationExporter{

}
