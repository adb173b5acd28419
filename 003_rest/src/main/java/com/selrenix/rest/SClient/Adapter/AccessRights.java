/*
 * Defines access rights as single-bit flags that combine with bitwise OR into one int, and tests
 * such an int for a given right; for example, readUpdateRights() gives 1|2 = 3 and allRights()
 * gives 15.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.logging.LogSetup;

import java.util.logging.Logger;

public class AccessRights 
{
    public static Logger LOG=LogSetup.getLogger(AccessRights.class);
    
    public static int READ=1;
    public static int UPDATE=2;
    public static int DELETE=4;
    public static int PERMISSIONS=8;
    
    /**
     * ALL_RIGHTS and RIGHT_NAMES are parallel, so the name at index i belongs to the flag at index
     * i.
     */
    public static int[] ALL_RIGHTS={READ,UPDATE,DELETE,PERMISSIONS};
    
    public static String[] RIGHT_NAMES={"read","update","delete","permissions"};
    
    public static int allRights()
    {
        return AccessRights.READ | AccessRights.UPDATE| AccessRights.DELETE | AccessRights.PERMISSIONS;
    }
    
    public static int readRight()
    {
        return READ;
    }
    
    public static int readUpdateRights()
    {
        return READ | UPDATE;
    }
    
    /**
     * True when any bit of right is set in rights, so hasRight(3, DELETE) computes 3&4 = 0 and
     * returns false.
     */
    public static boolean hasRight(int rights,int right)
    {
        if ((rights & right)>0)
             return true;
        return false;
    }
    
    
    public static boolean canRead(int rights)
    {
        return hasRight(rights,READ);
    }
    
    public static boolean canUpdate(int rights)
    {
        return hasRight(rights,UPDATE);
    }
    
     public static boolean canDelete(int rights)
    {
        return hasRight(rights,DELETE);
    }
    
}
