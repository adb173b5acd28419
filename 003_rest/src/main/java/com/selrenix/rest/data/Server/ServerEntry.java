/*
 * Plain record for one server entry in a ServerList, held in public fields with no logic of its
 * own. ServerList writes each entry out through Serializer.copy and rebuilds it with
 * Serializer.fromJson. The string constants give fixed text for roles and statuses, but nothing
 * here checks that ROLE or STATUS holds one of them.
 */
package com.selrenix.rest.data.Server;

import com.selrenix.rest.data.AutoSeriFuzData;

public class ServerEntry extends AutoSeriFuzData {

    public static final String MASTER = "MASTER";
    public static final String SLAVE = "SLAVE";
    public static final String FAILOVER_SLAVE = "FAILOVER_SLAVE";
    public static final String FAILOVER_MASTER = "FAILOVER_MASTER";
    public static final String OBSERVER = "OBSERVER";
    public static final String ONLINE = "ONLINE";
    public static final String OFFLINE = "OFFLINE";
    public static final String AWAIT = "AWAIT";
    public static final String ASYNCH = "ASYNCH";
    public String ROLE;
    public String ID;
    public String URL;
    public String STATUS;
    public Boolean SAVED_LIST;
    public String pubKey;
    public String SERVER_USER_KEY;
}
