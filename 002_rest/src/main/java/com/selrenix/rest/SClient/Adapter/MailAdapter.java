/*
 * Builds and sends outgoing emails as server actions under the "mailAdapter" adapter name. Each
 * public send method fills a string map with recipient, plain and Base64 forms, body, subject and
 * an empty cc entry, then hands it to sendMail. sendMail copies the map into an SAction, attaches
 * a callback that turns the server reply into a single success flag plus error, and executes the
 * action through the shared ServerApi. The adapter also registers itself as that api's listener,
 * and its hooks return actions and responses unchanged.
 */
package com.selrenix.rest.SClient.Adapter;

import com.google.common.base.Strings;
import com.selrenix.rest.SClient.block.BlockCallback;
import com.selrenix.rest.SClient.block.SAction;
import com.selrenix.rest.SClient.block.SResponse;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.Listener;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.texts.MailTexts;
import com.selrenix.tools.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MailAdapter implements Listener {

        /**
         * Shared by every send method; set once in the constructor, so it is null only if null was
         * passed.
         */
        ServerApi serverApi;
        
        public static final String ADAPTER_NAME = "mailAdapter";
	public static final String FEEDBACK_ACTION="sendFeedBack";
	public static final String EMAIL_VERIFICATION_ACTION="sendEmailVerification";

	public static final String NEW_PROJECT_MESSAGE_ACTION="sendNewProjectMessage";

	/**
	 * Parameter keys sent to the server; every send method sets all five of them except the
	 * alternate message, which only the verification mail sets.
	 */
	public static final String MAIL_TO = "mailTo";
	public static final String MAIL_TO_BASE64 = "mailToBase64";
	public static final String MAIL_MESSAGE = "mailMessage";
	public static final String MAIL_ALTERNATE_MESSAGE = "mailAlternateMessage";
	public static final String MAIL_SUBJECT = "mailSubject";
	public static final String MAIL_CC = "mailCc";

	// ===========================================================================
	// Constructor
	public MailAdapter(ServerApi serverApi) {
            this.serverApi = serverApi;
            // Registering here means the api holds this adapter as its listener as soon as it is
            // constructed.
            this.serverApi.setListener(this);
        }
    
        // ===========================================================================
	// Send Mail:
	private void sendMail(final ResultCallback2 callback, String actionType, HashMap<String, String> emailParams){
            // The action type picks the server-side handler; both invite methods share
            // NEW_PROJECT_MESSAGE_ACTION and differ only in texts.
            SAction action = new SAction(ADAPTER_NAME, actionType);
            // Every entry is copied as is, including the null cc value, so the map's iteration
            // order decides the order of parameters.
            for( Map.Entry<String, String> entry: emailParams.entrySet()){
                action.addParameter(entry.getKey(), entry.getValue());
            }
            action.setCallback(new BlockCallback(){

                @Override
                public void handle(SResponse response, DataException error) {
                    // The checks run in precedence order: a successful response wins even if an
                    // error object is also present, then the response's own error, then the error
                    // passed to the callback, then a generic fallback.
                    if(response.isSuccess()==true){
                        callback.onComplete(true, error);
                    }
                    else if(response.getError()!=null){
                        DataException newEx = response.getError();
                        callback.onComplete(false, newEx);
                    }
                    else if(error!=null){
                        callback.onComplete(false, error);
                    }
                    else{
                        // Reached when the response is not successful and neither the response nor
                        // the call carried an error, so the caller always receives some non-null
                        // exception on failure.
                        callback.onComplete(false, new DataException(3, "Error", 0));
                    }
                }
                
            });
            this.serverApi.execute(action);
        } 

	// ===========================================================================
	// send email verification:
	public void sendEmailVerification(final ResultCallback2 callback, String userEmail, String userId) {
		HashMap<String, String> emailParams;
		emailParams = new HashMap<>();
		try {
			// If encoding throws, the exception is only logged and the map simply lacks the Base64
			// recipient, while the mail is still sent.
			emailParams.put(MAIL_TO_BASE64, ByteCodec.encode(userEmail.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(MailAdapter.class.getName()).log(Level.SEVERE, null, ex);
		}
		emailParams.put(MAIL_TO, userEmail);
		// The alternate body, a second form of the message, is only set for the verification mail
		// and ends with the same footer as the main body.
		emailParams.put(MAIL_ALTERNATE_MESSAGE, MailTexts.getText("EmailUeberuefungNachricht2") + MailTexts.getText("EmailFooter"));
		emailParams.put(
			MAIL_MESSAGE, 
                                MailTexts.getText(
                                    "_EmailUeberuefungNachricht", 
                                    userId) + MailTexts.getText("EmailFooter"));
 		emailParams.put(MAIL_SUBJECT, MailTexts.getText("EmailUeberuefungSubject"));
		// The cc key is always present with a null value rather than left out.
		emailParams.put(MAIL_CC, null);

		sendMail(callback, EMAIL_VERIFICATION_ACTION, emailParams);

	}
	// ===========================================================================
	// send Invite Message as New User:
	public void sendInviteAsNewUser(final ResultCallback2 callback, String invitatorEmail, String projectName, String invitatorName) {

		HashMap<String, String> emailParams;
		emailParams = new HashMap<>();
		try {
			emailParams.put(MAIL_TO_BASE64, ByteCodec.encode(invitatorEmail.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(MailAdapter.class.getName()).log(Level.SEVERE, null, ex);
		}
		// The parameter named invitatorEmail is the address the mail is sent to.
		emailParams.put(MAIL_TO, invitatorEmail);
                emailParams.put(
                        MAIL_MESSAGE, 
                        MailTexts.getText(
                                "_EmailInviteToFuzAsNewUser", 
                                projectName, 
                                invitatorName) + MailTexts.getText("EmailFooter"));
	
 		emailParams.put(
                        MAIL_SUBJECT, 
                        MailTexts.getText(
                                "_EmailInviteAsNewUserProjectSubject", 
                                projectName));
		
                emailParams.put(MAIL_CC, null);

		// New-user invites use the same action as project invites; only the text keys differ.
		sendMail(callback,NEW_PROJECT_MESSAGE_ACTION, emailParams);


	}
	// ===========================================================================
	// send Invite Message:
	public void sendInviteToProject(final ResultCallback2 callback, String invitatorEmail, String projectName, String invitatorName) {

		HashMap<String, String> emailParams;
		emailParams = new HashMap<>();
		try {
			// Same encoding step as in the other methods; on failure the Base64 recipient is
			// missing but the send goes ahead.
			emailParams.put(MAIL_TO_BASE64, ByteCodec.encode(invitatorEmail.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(MailAdapter.class.getName()).log(Level.SEVERE, null, ex);
		}
		emailParams.put(MAIL_TO, invitatorEmail);
                emailParams.put(
                        MAIL_MESSAGE, 
                        MailTexts.getText(
                                "_EmailInviteToProject", 
                                projectName, 
                                invitatorName) + MailTexts.getText("EmailFooter"));
	
 		emailParams.put(
                        MAIL_SUBJECT, 
                        MailTexts.getText(
                                "_EmailInviteProjectSubject", 
                                projectName));
		
                emailParams.put(MAIL_CC, null);

		sendMail(callback,NEW_PROJECT_MESSAGE_ACTION, emailParams);


	}

	// ===========================================================================
	// send feedback:
	public void sendFeedback(final ResultCallback2 callback, String email, String text) {
		// Feedback always goes to this fixed address; the caller's email is used only in the
		// subject.
		String supportEmail = "feedback@support.example";
		HashMap<String, String> emailParams;
		emailParams = new HashMap<>();
				try {
			emailParams.put(MAIL_TO_BASE64, ByteCodec.encode(supportEmail.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(MailAdapter.class.getName()).log(Level.SEVERE, null, ex);
		}
		emailParams.put(MAIL_TO, supportEmail);
		emailParams.put(MAIL_MESSAGE, text);
		if (!Strings.nullToEmpty(email).startsWith("Autolog from:")){
			email = "Feedback from: " + email;
		}
		emailParams.put(MAIL_SUBJECT, email);
		emailParams.put(MAIL_CC, null);

		sendMail(callback,FEEDBACK_ACTION, emailParams);
	}


	//============================================================================
        @Override
        public SAction onAction(SAction action) throws DataException {
            // Pass-through hook: the action goes on unchanged.
            return action;
        }

        @Override
        public SResponse onResponse(SResponse response) throws DataException {
            // Pass-through hook: the response goes on unchanged, so all result handling stays in
            // the callback built by sendMail.
            return response;
        }

    }
