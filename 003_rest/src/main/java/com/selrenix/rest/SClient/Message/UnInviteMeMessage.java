/*
 * Server message naming a shared collection by parent and suid. When MessageProcessor receives it,
 * it deletes the sender's rights on parent/suid. toMap and fromMap add ColParent and ColSuid to
 * the inherited fields.
 */
package com.selrenix.rest.SClient.Message;

import java.util.HashMap;

public class UnInviteMeMessage extends ServerMessage {
	public String ColParent;
	public String ColSuid;

	public UnInviteMeMessage(String parentSuid, String suid, String fromUserId) {
		// Every message built this way carries this fixed text in the inherited message field.
		this.message = "UNINVITEMEMASSAGE";
		this.ColParent = parentSuid;
		this.ColSuid = suid;
		this.from = fromUserId;
	}

	public UnInviteMeMessage() {
	}

	public String getMessage() {
		return message;
	}

	@Override
	public HashMap<String, Object> toMap(int version) {
		HashMap<String, Object> ret = super.toMap(version);
		ret.put("ColParent", this.ColParent);
		ret.put("ColSuid", this.ColSuid);
		return ret;
	}

	@Override
	public void fromMap(HashMap<String, Object> data, int version) {
		super.fromMap(data, version);
		// Reads "KeyClass", but the value is not used; only ColParent and ColSuid are restored.
		String KeyClassName = (String) data.get("KeyClass");
		this.ColParent = (String) data.get("ColParent");
		this.ColSuid = (String) data.get("ColSuid");
	}
}
