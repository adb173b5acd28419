/*
 * Carries an invitation to a shared collection as a server message. The constructors copy the
 * collection's parent, suid, name, class name and key, plus the sender fields. getData and setData
 * move those fields to and from a string-keyed map, layered on top of the parent's map under
 * matching keys.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SDocCollection;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.tools.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InviteMessage extends ServerMessage {

	public String ColParent;
	public String ColSuid;
	public String name;
	public String className;
	public String docClassName;
	public KeyInterface k;
    public String fromEmail;
	

	/**
	 * The name is stored as the ByteCodec encoding of its UTF-8 bytes, not as plain text; if that
	 * encoding throws, the error is only logged and name stays null. docClassName is filled only
	 * for an SDocCollection whose document holder and document are both non-null.
	 */
	public InviteMessage(SCollection c, String from) {
		super();
		message = "INVITEMASSAGE";
		this.ColParent = c.parentCollection;
		this.ColSuid = c.suid;
		if (c.getName() != null) {
            try {
                this.name = ByteCodec.encode(c.getName().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(InviteMessage.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
		this.className = c.getClass().getName();
		if (c instanceof SDocCollection) {
			if (((SDocCollection) c).getDocumentHolder() != null) {
				if (((SDocCollection) c).getDocumentHolder().document != null) {
					docClassName = ((SDocCollection) c).getDocumentHolder()
							.document.getClass().getName();
				}
			}
		}
		this.from = from;
		this.k = c.getKey();

	}
    
    /**
     * Unlike the two-argument constructor, this one stores the collection name unencoded, sets
     * fromEmail, and never fills docClassName.
     */
    public InviteMessage(SCollection c, String from,String fromEmail) {
		super();
		message = "INVITEMASSAGE";
		this.ColParent = c.parentCollection;
		this.ColSuid = c.suid;
		this.name=c.getName();
		this.className = c.getClass().getName();
		this.from = from;
        this.fromEmail=fromEmail;
		this.k = c.getKey();

	}

	public InviteMessage() {
		super();
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public HashMap<String, Object> getData(int mode) {
		// The keys written here are the ones setData reads back, so renaming one side breaks the
		// round trip.
		HashMap<String, Object> tmp = super.getData(mode);
		tmp.put("Key", k);
		tmp.put("ColParent", ColParent);
		tmp.put("ColSuid", ColSuid);
		tmp.put("name", name);
		tmp.put("docClassName", (docClassName));
		tmp.put("className", className);
        tmp.put("fromEmail", fromEmail);

		return tmp;
	}

	@Override
	public void setData(HashMap<String, Object> data, int mode) {
		super.setData(data, mode);
		String keyClass = (String) data.get("KeyClass");
		ColParent = (String) data.get("ColParent");
		ColSuid = (String) data.get("ColSuid");
		name = (String) data.get("name");
		className = (String) data.get("className");
		// fromEmail and docClassName are only overwritten when present, so a map without them
		// keeps this object's earlier values.
		if (data.containsKey("fromEmail")) {
			fromEmail = (String) data.get("fromEmail");
		}
		if (data.containsKey("docClassName")) {
			docClassName = (String) data.get("docClassName");
		}
		k = (KeyInterface) data.get("Key");
	}

}
