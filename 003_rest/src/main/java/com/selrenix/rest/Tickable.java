package com.selrenix.rest;

/**
 * Dieses Interface bietet eine Schnittstelle, für Objekte, welche regelmäßig
 * von einem Timer aufgerufen müssen, um zum Beispiel eine Startzeit zu prüfen.
 */
public interface Tickable {


  /**
   * Timertick; by default it refreshes the texts.
   */
  public default void tick() {
    updateTexts();
  }

  /**
   * Sets the texts anew, e.g. after the language changed.
   */
  public default void updateTexts() {
  }

}
