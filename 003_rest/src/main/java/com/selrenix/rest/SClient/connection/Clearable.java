package com.selrenix.rest.SClient.connection;

public interface Clearable {

    // Aufräumen alle daten löschen die verschachtelt sind
    // true wennalles ok war.. false wenn zurück ersetzt werden muss

    public boolean clear();
}
