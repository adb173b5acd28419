/*
 * Saves a managed document using a DeepCopier and metadata items, reporting failure as
 * DocManagerException.
 */
package com.selrenix.rest.manager;

import com.selrenix.serialization.DeepCopier;
import com.selrenix.serialization.data.Data;

import java.util.Collection;

public interface DocSaver {
    
    void save(ManagedDoc mdoc,DeepCopier exporter,Collection<? extends Data> metaData) throws DocManagerException ;

}
