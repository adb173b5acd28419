package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.serialization.SerialHelper;
import com.selrenix.serialization.data.JSONHashMap;
import com.selrenix.serialization.data.Serializable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Bezeichnet die Rechte einer Collection für Users. Dazu gehört ein Owner (darf alles) und
 * HashMap von Usern und deren Rechten.
 *
 */
public class SCollectionUserRights implements Serializable {

    private String owner;                //Owner der Collection
    private HashMap<String, Integer> users; //Hashmap mit UserName, int Rechte


    /**
     * Ist der User Owner der Collection?
     *
     * @param user
     * @return
     */
    public boolean isOwner(SUser user) {
        // The owner name is compared ignoring case, while the users map below is looked up by
        // exact name. A null owner never matches, so every user then goes through the map.
        if (user.getName().equalsIgnoreCase(owner)) {
            return true;
        }
        return false;
    }


    /**
     * Hat der User den Recht für diese Collection (default rights wenn user zugriff hat)
     *
     * @param user
     * @return
     */
    public boolean hasRight(SUser user) {
        // This checks against Rights.DEFAULT_RIGHT; the owner passes without a map entry.
        return hasRight(user, Rights.DEFAULT_RIGHT);
    }


    /**
     * Hat der User Zugriff (mindestens die niedrigste Rechtestufe) für diese Collection
     *
     * @param user
     * @return
     */
    public boolean hasAccess(SUser user) {
        // The owner passes every check here whatever the users map holds.
        if (isOwner(user)) {
            return true;
        }
        // A null map, an empty map or a missing name all mean no access.
        if (users != null && !users.isEmpty() && users.containsKey(user.getName())) {
            return Rights.hasAccess(users.get(user.getName()));
        }
        return false;
    }


    /**
     * Hat der User mindestend diese höhe Rechtestufe für diese Collection
     *
     * @param user
     * @param required_right
     * @return
     */
    public boolean hasRight(SUser user, int required_right) {
        if (isOwner(user)) {
            return true;
        }
        if (users != null && !users.isEmpty() && users.containsKey(user.getName())) {
            return Rights.hasRight(users.get(user.getName()), required_right);
        }
        return false;
    }


    /**
     * Darf der User Daten schreiben für diese Collection?
     *
     * @param user
     * @return
     */
    public boolean canWrite(SUser user) {
        if (isOwner(user)) {
            return true;
        }
        if (users != null && !users.isEmpty() && users.containsKey(user.getName())) {
            return Rights.canWrite(users.get(user.getName()));
        }
        return false;
    }


    /**
     * Darf der User Daten lesen für diese Collection?
     *
     * @param user
     * @return
     */
    public boolean canRead(SUser user) {
        if (isOwner(user)) {
            return true;
        }
        if (users != null && !users.isEmpty() && users.containsKey(user.getName())) {
            return Rights.canRead(users.get(user.getName()));
        }
        return false;
    }


    public String getOwner() {
        return owner;
    }


    /**
     * This returns the live map, so changes made by callers reach this object.
     */
    public HashMap<String, Integer> getUsers() {
        return users;
    }


    //---------------[ Serialisierungstools für DataAdapter ]--------------------------------



    @Override
    public HashMap<String, Object> getData(int version) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("_OWNER", owner);
        // setData reads the same "_OWNER" and "_USERS" keys back.
        data.put("_USERS", users);
        return data;
    }


    @Override
    public void setData(HashMap<String, Object> data, int version) {

        owner = (String) data.get("_OWNER");
        JSONObject jo = new JSONObject();
        // A JSONHashMap is used as it stands. Keys equal to "_c" in any case are then removed, so
        // they never count as user names.
        if(data.get("_USERS") != null && data.get("_USERS") instanceof JSONHashMap) {
            users = (HashMap)data.get("_USERS");
            // Keys are collected first and removed afterwards, because removing while iterating
            // keySet throws ConcurrentModificationException.
            List<String> delKeys = new LinkedList<String>();
            for(String entry : users.keySet()){
                if(entry.equalsIgnoreCase("_c")){
                    delKeys.add(entry);
                }
            }
            for(String collision : delKeys){
                users.remove(collision);
            }
        }else{
            // Any other form, including a missing value, goes through SerialHelper.
            users = (HashMap<String, Integer>) SerialHelper.deserialize(data.get("_USERS"),JSONHashMap.class.getName());
        }

    }

}
