/*
 * Merges one file from three versions (base, current and dev) into srcnode, returning an
 * OCheckStatus with any warning or error. A change in dev over a file that another sync client
 * holds locked raises a warning. Depending on which versions exist and how their times compare
 * with base, the newer side is copied, or a conflict or bad time is reported. A zero-length result
 * is deleted.
 */
package com.welrovex.procedure;

public class OCheckProcedure {

	private OCheckStatus processFile(
		String syncclient,
		OTreeNode basenode, OTreeNode baselock,
		OTreeNode currentnode, OTreeNode currentlock,
		OTreeNode devnode, OTreeNode devlock,
        	OTreeNode srcnode) {

		OCheckStatus status = new OCheckStatus();

		// The base lock is checked first; the current lock below is consulted only when base has
		// no lock. A lock whose text is empty or equals syncclient raises no warning.
		if (basenode.exists() && devnode.exists() && devnode.getLastModified() > basenode.getLastModified() && baselock.exists()) {
			//the basenode is locked
			String locker = baselock.m_Factory.getNodeContentAsText(baselock);
			if (!locker.equals("") && !locker.equals(syncclient)) {
				//locked by another syncclient, a warning is necessary
				status.setWarning(OCheckStatus.WARNING_MODIFYING_LOCKED_FILE);
			}
		}

		if (basenode.exists() && currentnode.exists() && devnode.exists() && devnode.getLastModified() > basenode.getLastModified() && !baselock.exists() && currentlock.exists()) {
			//the basenode is not locked
			//but the currentnode is locked
			String locker = currentlock.m_Factory.getNodeContentAsText(currentlock);
			if (!locker.equals("") && !locker.equals(syncclient)) {
				//locked by another syncclient, a warning is necessary
				status.setWarning(OCheckStatus.WARNING_MODIFYING_LOCKED_FILE);
			}
		}

		int exist_count = 0;
		if (basenode.exists())		exist_count++;
		if (currentnode.exists())	exist_count++;
		if (devnode.exists())		exist_count++;

		if (exist_count == 3) {

			// With base 100, current 100 and dev 150, only dev changed and is copied. With current
			// 150 and dev 160 both changed, this is a conflict. If all three times are equal, no
			// branch applies.
			if (basenode.getLastModified() == currentnode.getLastModified() && devnode.getLastModified() > basenode.getLastModified()) {
				srcnode.copyFrom(devnode);
			}
			else
			if (basenode.getLastModified() == devnode.getLastModified() && currentnode.getLastModified() > basenode.getLastModified()) {
				srcnode.copyFrom(currentnode);
			}
			else
			if (currentnode.getLastModified() > basenode.getLastModified() && devnode.getLastModified() > basenode.getLastModified()) {
				status.setError(OCheckStatus.ERROR_MODIFICATION_CONFLICT);
			}
			else
			if (currentnode.getLastModified() < basenode.getLastModified() || devnode.getLastModified() < basenode.getLastModified()) {
				status.setError(OCheckStatus.ERROR_INVALID_LAST_MODIFIED);
			}

			if (srcnode.getLength() == 0)	srcnode.delete();
		}
		// Here base and dev exist when current is missing, and base and current exist when dev is
		// missing. The side that is newer than base is copied.
		if (exist_count == 2) {

			if (!basenode.exists() && currentnode.exists() && devnode.exists()) {
				//creation conflict
				status.setError(OCheckStatus.ERROR_CREATION_CONFLICT);
			}
			else
			if (!currentnode.exists() && devnode.getLastModified() > basenode.getLastModified()) {
				srcnode.copyFrom(devnode);
			}
			else
			if (!currentnode.exists() && devnode.getLastModified() < basenode.getLastModified()) {
				status.setError(OCheckStatus.ERROR_INVALID_LAST_MODIFIED);
			}
			else
			if (!devnode.exists() && currentnode.getLastModified() > basenode.getLastModified()) {
				srcnode.copyFrom(currentnode);
			}
			else
			if (!devnode.exists() && currentnode.getLastModified() < basenode.getLastModified()) {
				status.setError(OCheckStatus.ERROR_INVALID_LAST_MODIFIED);
			}

			if (srcnode.getLength() == 0)	srcnode.delete();
		}
		// With only one version present, that version is copied as is, with no time check.
		if (exist_count == 1) {

			if (basenode.exists()) {
				srcnode.copyFrom(basenode);
			}
			else
			if (currentnode.exists()) {
				srcnode.copyFrom(currentnode);
			}
			else
			if (devnode.exists()) {
				srcnode.copyFrom(devnode);
			}

			if (srcnode.getLength() == 0)	srcnode.delete();
		}
		return status;
	}
}
