/*
 * DataFlavor subclass that labels dragged data with the id of the document it came from, so drop
 * targets can tell whether a drag started in their own document. One shared instance is built when
 * the class loads.
 */
package com.selrenix.rest.gui.DnD;

import java.awt.datatransfer.DataFlavor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ContainerDataFlavor extends DataFlavor {

  static ContainerDataFlavor instance;
  private String containerId;

  static {
    try {
      instance = new ContainerDataFlavor("");
    } catch (ClassNotFoundException ex) {
      Logger.getLogger(ContainerDataFlavor.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  public ContainerDataFlavor(String containerID) throws ClassNotFoundException {
    // The id also becomes the flavor's human-presentable name.
    super(String.class, containerID);
    containerId = containerID;
  }

  public static DataFlavor getInstance() {
    return instance;
  }

  public String getContainerId() {
    return containerId;
  }

}
