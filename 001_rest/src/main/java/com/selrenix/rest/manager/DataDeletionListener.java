/*
 * Callback that receives a managed document, a deletion change set and the affected data, and may
 * throw ManagerException.
 */
package com.selrenix.rest.manager;

import com.selrenix.serialization.ChangeSet;
import com.selrenix.serialization.data.Data;

import java.util.Collection;

public interface DataDeletionListener {

	void datasWillBeDeleted(ManagedDoc document , ChangeSet delete, Collection<? extends Data> deletedData) throws ManagerException;

}
