package com.selrenix.rest.gui.selection;

import com.selrenix.serialization.data.Data;

/**
 * Maps data to selection positions and back.
 */
public interface SelectionDataModel {

	/**
	 * Get the index of the parameter in the selection model. 
	 */
	public int indexOf(Data data);

	/**
	 * Get the data at the given index.
	 */
	public Data getData(int index);

}
