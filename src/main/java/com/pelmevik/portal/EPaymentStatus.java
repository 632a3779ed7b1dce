/*
 * Stages of a payment, from initiation to completion or rejection.
 */
package com.pelmevik.portal;

public enum EPaymentStatus {
    INITIATED,
    INPROGRESS,
    COMPLETED,
    REJECTED
}
