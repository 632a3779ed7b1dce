/*
 * Lifecycle states of a process, stored in OProcess.m_ProcessState.
 */
package com.welrovex.network;

    public enum EProcessState {
        PENDING,
        STARTING,
        RUNNING,
        STOPPING,
        STOPPED,
        ABORTED;
    }
