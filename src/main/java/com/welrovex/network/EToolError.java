/*
 * Error and warning codes for tool output. Names ending in WARNING are warnings and the rest are
 * errors, by naming alone.
 */
package com.welrovex.network;

    public enum EToolError {        
        NOT_IMPLEMENTED_ERROR,
        DEPRECATED_ERROR,
        UNSUPPORTED_INPUT_ERROR,
        UNSUPPORTED_OUTPUT_ERROR,
        UNEXPECTED_ERROR,
        PLANNED_BUT_STILL_UNSUPPORTED_ERROR,
        UNDOCUMENTED_ERROR,
        MUTATION_WARNING,
        NAME_AMBIGUITY_WARNING,
        NAMING_CONVENTION_VIOLATION_WARNING;
    }
