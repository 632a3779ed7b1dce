/*
 * Concrete OStatus with no fields of its own, used in OStatusServer.main for a power event.
 */
package com.welrovex.status;

public class OPowerStatus extends OStatus {

	public OPowerStatus() {
	}

}
