package com.pelmevik.portal;

//
// Order status type
public enum EOrderStatus {
    /**
     * An order ends either COMPLETED or CANCELLED.
     */
    CREATED,      // created
    INPROGRESS,   // In exchange working
    COMPLETED,    // completed successfully
    CANCELLED,    // Cancelled successfully
}
