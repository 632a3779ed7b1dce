/*
 * Declares a public class with no members.
 */
package com.lantero.cimple;

public class OILProgramImporter
{
}
