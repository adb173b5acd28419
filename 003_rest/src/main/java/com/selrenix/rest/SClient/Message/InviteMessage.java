/*
 * Server message that invites a user to a collection, carrying the collection's parent, suid,
 * name, class names, key and sender. Two constructors fill it from an SCollection. toMap and
 * fromMap convert it to and from a key-value map, adding these fields to what the superclass
 * stores.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SDocCollection;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.tools.TextCodec;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InviteMessage extends ServerMessage
{
    public String ColParent;
    public String ColSuid;
    public String name;
    public KeyInterface key;
    public String docClassName;
    public String className;
    public String fromEmail;
    
    public InviteMessage(SCollection data, String fromUserId)
    {
        // Type tag that getMessageType returns.
        message="INVITEMASSAGE";
        this.ColParent=data.parentCollection;
        this.ColSuid=data.suid;
        if (data.getName()!=null)
        {
            try
            {
                // This constructor stores the name as TextCodec text of its UTF-8 bytes, whereas
                // the three-argument constructor stores the plain name; if encoding fails, name
                // stays null.
                this.name=TextCodec.encode(data.getName().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(InviteMessage.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        this.className=data.getClass().getName();
        // docClassName is set only for an SDocCollection whose doc controller and document are
        // both non-null; otherwise it stays null.
        if (data instanceof SDocCollection && ( ((SDocCollection)data).getDocController() !=null) && ( ((SDocCollection)data).getDocController().document!=null) )  
            this.docClassName=((SDocCollection)data).getDocController().document.getClass().getName();
        this.from=fromUserId;
         this.key=data.getKey();
    }
    
    /**
     * Unlike the two-argument form, this one records the sender's email and leaves docClassName
     * null.
     */
    public InviteMessage(SCollection data, String fromUserId, String fromUserEmail)
    {
        message="INVITEMASSAGE";
        this.ColParent=data.parentCollection;
        this.ColSuid=data.suid;
         this.name=data.getName();
         
         this.className=data.getClass().getName();
          this.from=fromUserId;
           this.fromEmail=fromUserEmail;
           this.key=data.getKey();
    }
    
    public InviteMessage() 
    {
    }
    
    public String getMessageType()
    {
        return message;
    }
    
    
    @Override
    public HashMap<String,Object> toMap(int version)
    {
         HashMap<String,Object> ret=super.toMap(version);
        
        
         // These map keys are the ones fromMap reads back, so renaming one on either side breaks
         // round trips.
         ret.put("Key", key);
         ret.put("ColParent", ColParent);
         ret.put("ColSuid", ColSuid);
         ret.put("name", name);
         ret.put("docClassName", docClassName);
         ret.put("className", className); 
         ret.put("fromEmail", fromEmail);
        
        
        return ret;
    }
    
    
    @Override
    public void fromMap(HashMap<String,Object> data,int version)
    {
        super.fromMap(data,version);
        String KeyClassName=(String)data.get("KeyClass");
       
        
         ColParent=(String)data.get("ColParent");
         ColSuid=(String)data.get("ColSuid");
         name=(String)data.get("name");
         
         className=(String)data.get("className"); 
         
         // fromEmail and docClassName are overwritten only when present, so a map without them
         // leaves the current values in place, which are null on a fresh instance.
         if (data.containsKey("fromEmail"))
         fromEmail=(String)data.get("fromEmail");  
         
         if (data.containsKey("docClassName"))
            docClassName=(String)data.get("docClassName");     
         
         key=(KeyInterface)data.get("Key");
      
         
        
    }
}
