package com.albera.common;

/**
 * Davidon-Fletcher-Powell local minimiser named by OGlobalOptimizer's m_DFPMin field. The
 * optimizer polishes its sets with OLocalOptimizer and calls nothing on this one.
 */
public class ODFPMin
{
}
