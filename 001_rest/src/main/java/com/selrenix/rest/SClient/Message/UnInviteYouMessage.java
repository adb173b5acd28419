/*
 * A server message that names a collection by parent and suid. Its constructor stores a fixed type
 * string in message, and getMessageType returns it; getData and setData write and read the two
 * collection fields besides the superclass's.
 */
package com.selrenix.rest.SClient.Message;

import java.util.HashMap;

public class UnInviteYouMessage extends ServerMessage {

    public String ColParent;
    public String ColSuid;

    public UnInviteYouMessage(String pColParent, String pCollSuid, String from){
        message = "UNINVITEYOUMASSAGE";
        ColParent = pColParent;
        ColSuid = pCollSuid;
        this.from=from;
    }

    /**
     * Leaves all fields null until setData fills them.
     */
    public UnInviteYouMessage(){

    }

    public String getMessageType() {
        return message;
    }

    @Override
    public HashMap<String, Object> getData(int v) {
        HashMap<String, Object> data = super.getData(v);
        data.put ("ColParent" ,ColParent);
        data.put ("ColSuid" ,ColSuid);
        return data;
    }

    @Override
    public void setData(HashMap<String,Object> dat,int v){
        super.setData(dat,v);
        String kc = (String) dat.get("KeyClass");
        this.ColParent = (String) dat.get("ColParent");
        this.ColSuid = (String) dat.get("ColSuid");
    }


}
