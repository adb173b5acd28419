/*
 * Gives drag sources the dragged DataFile and its owning document's id.
 */
package com.selrenix.rest.gui.DnD;

import com.selrenix.rest.data.media.DataFile;

public interface DataFileHolder {
  public DataFile getDataFile();

  public String getDocumentId();
}
