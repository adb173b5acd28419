/*
 * Access rights of a collection: an owner suid and a map from user suid to a rights value. The
 * owner, matched case-insensitively, passes every check. A listed user's result comes from
 * AccessRights applied to the stored value. Anyone else, or everyone when the map is null or
 * empty, is refused. The two fields are stored under "_OWNER" and "_USERS".
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.JSONHashMap;
import com.selrenix.serialization.data.Serializable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SCollectionUserRights implements Serializable {

    private String                    owner;
    private HashMap<String, Integer> users;

    public SCollectionUserRights() {
    }


    /**
     * user and its suid must not be null; a null owner never matches.
     */
    public boolean isOwner( SUser user ){
        if(user.getSuid().equalsIgnoreCase( owner )){
            return true;
        }

        return false;
    }
    /**
     * Checks AccessRights.PERMISSIONS through hasRight, so the owner always passes.
     */
    public boolean hasDefaultRight(SUser user){
        return hasRight(user, AccessRights.PERMISSIONS);
    }
    public boolean canWrite( SUser user) {
        if( isOwner(user) )
            return true;
        // User keys are compared exactly here, unlike the case-insensitive owner match.
        if( users != null && !users.isEmpty() ){
            if(users.containsKey( user.getSuid() )){
                return AccessRights.canUpdate( users.get( user.getSuid() ) );
            }
        }
        return false;
    }
    public boolean hasRight(SUser user,int right){
        if( isOwner(user) )
            return true;
        if( users != null && !users.isEmpty() )
            if(users.containsKey( user.getSuid() ))
                return AccessRights.hasRight( users.get( user.getSuid() ), right );
        return false;
    }

    public boolean canDelete( SUser user ) {
        if( isOwner(user) )
            return true;
        if( users != null && !users.isEmpty() )
        {
            if(users.containsKey( user.getSuid() )){
                return AccessRights.canDelete( users.get( user.getSuid() ) );
            }
        }
        return false;
    }
    public boolean canManage( SUser user ) {
        if( isOwner(user) )
            return true;
        if( users != null && !users.isEmpty() ){
            if(users.containsKey( user.getSuid() ) ){
                return AccessRights.canDelete( users.get( user.getSuid() ) );
            }
        }
        return false;
    }


    public String getOwner()
    {
        return owner;
    }

    /**
     * Returns the live map, so changes by the caller alter these rights.
     */
    public HashMap<String, Integer> getUsers()
    {
        return users;
    }

    @Override
    public HashMap<String, Object> toMap( int version )
    {
        HashMap<String, Object> hm = new HashMap<>();

        hm.put( "_OWNER", owner );
        hm.put( "_USERS", users );

        return hm;
    }

    @Override
    public void fromMap( HashMap<String, Object> data, int version )
    {

        owner = (String)data.get( "_OWNER" );
        JSONObject obj = new JSONObject();
        // A JSONHashMap is used directly, so removing its "_c" key also changes the map the caller
        // passed in; its values are assumed to be Integers.
        if( data.get( "_USERS" ) != null && data.get( "_USERS" ) instanceof JSONHashMap )
        {
            this.users = (HashMap<String, Integer>)data.get( "_USERS" );
            // Klassennamen-Eintrag der Serialisierung entfernen
            List<String> keys = new LinkedList<>( this.users.keySet() );
            // Looping over the copied key list lets the body remove keys without a
            // ConcurrentModificationException from the map's own key set.
            for( String key : keys )
            {
                if( key.equalsIgnoreCase( "_c" ) )
                    this.users.remove( key );
            }
        }
        else
        {
            // Any other value is handed to Serializer.deserialize with JSONHashMap as the target
            // type.
            this.users = (HashMap<String, Integer>)Serializer.deserialize(data.get( "_USERS" ), JSONHashMap.class.getName());
        }
    }
}
