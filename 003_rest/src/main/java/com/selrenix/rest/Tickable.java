package com.selrenix.rest;

/**
 * Dieses Interface bietet eine Schnittstelle, für Objekte, welche regelmäßig
 * von einem Timer aufgerufen müssen, um zum Beispiel eine Startzeit zu prüfen.
 */
public interface Tickable {


  /**
   * Timertick
   */
  public void tick();

}
