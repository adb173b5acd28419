package com.selrenix.rest.UserFiles;

import com.selrenix.rest.data.FuzData;
import com.selrenix.tools.TextCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Definiert die Eigenschaften und Methoden für allgemeine Daten für Dateien
 * eines Benutzers
 *
 */
public class UserFile extends FuzData {

    public boolean hasChanges;
    public String name;

    /**
     * Übernimmt die Daten der UserFile aus einer HashMap.
     *
     * @param hashMap - Map mit den Daten der Unterklasse/Superklasse
     * @param version - Versions-Nr. der FuzData
     */
    @Override
    public void setData(HashMap<String, Object> hashMap, int version) {
        super.setData(hashMap, version);
        // "hasChanges" must be present with a value; a missing or null value fails when unboxed to
        // boolean.
        hasChanges = (boolean) hashMap.get("hasChanges");
        name = (String) hashMap.get("name");
    }

    /**
     * @return Liefert den Namen der Datei
     */
    public String getName() {
        // Null passes through unchanged; otherwise the name is returned through TextCodec.encode,
        // while getData stores the field unencoded.
        if (this.name != null) {
            return TextCodec.encode(name);
        } else {
            return this.name;
        }

    }

    /**
     * @param name Setzt den Namen der Datei
     */
    public void setName(String name) {
        // The name is kept in decoded form and null is stored directly. If the encoding exception
        // occurs, it is only logged and the previous name stays.
        if (name != null) {
            try {
                this.name = TextCodec.decode(name.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(UserFile.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            this.name = name;
        }

    }

    /**
     * Legt die Datenfelder dar
     *
     * @param fuzDataVersionNumber - Versions-Nr. der FuzData
     * @return HashMap mit den Daten der FuzData
     */
    @Override
    public HashMap<String, Object> getData(int fuzDataVersionNumber) {
        HashMap<String, Object> retData = super.getData(fuzDataVersionNumber);
        retData.put("hasChanges", hasChanges);
        retData.put("name", this.name);
        return retData;
    }

    @Override
    public ArrayList<String> getPublicElements() {
        ArrayList<String> retArray = super.getPublicElements();
        // "_c" and "name" are exposed in addition to the superclass's public elements.
        retArray.add("_c");
        retArray.add("name");
        return retArray;
    }

}
