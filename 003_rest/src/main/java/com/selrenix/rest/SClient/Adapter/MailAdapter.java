/*
 * Sends mail requests over a server connection. Each public send method fills a string map of mail
 * fields: the recipient both plain and Base64-encoded, the message, an optional alternate message,
 * the subject and an empty CC. sendMailRequest then copies the map onto a ServerAction addressed
 * to "mailAdapter" under the chosen method name, submits it and completes the caller's
 * FutureResult from the response. Message texts come from Messages keys, some formatted with a
 * code, an inviter or a project name, with the footer appended. The adapter registers itself as an
 * interceptor but passes everything through unchanged.
 */
package com.selrenix.rest.SClient.Adapter;

import com.google.common.base.Strings;
import com.selrenix.rest.SClient.Actions.ResponseListener;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.connection.ActionInterceptor;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.TextCodec;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MailAdapter implements ActionInterceptor {

    SClientApi server;
    
    public final static String MAIL_ADAPTER_NAME = "mailAdapter";
    public final static String FEEDBACK_METHOD = "sendFeedBack";
    public final static String EMAIL_VERIFICATION_METHOD = "sendEmailVerification";
    public final static String NEW_PROJECT_METHOD = "sendNewProjectMessage";
    public final static String MAIL_TO_PARAM = "mailTo";
    public final static String MAIL_TO_BASE64_PARAM = "mailToBase64";
    public final static String MAIL_MESSAGE_PARAM = "mailMessage";
    public final static String MAIL_ALTERNATE_MESSAGE_PARAM = "mailAlternateMessage";
    public final static String MAIL_SUBJECT_PARAM = "mailSubject";
    public final static String MAIL_CC_PARAM = "mailCc";

    /**
     * Registration happens in the constructor, so the adapter is in the connection's interceptor
     * chain from the moment it exists, even though both process methods leave actions and
     * responses untouched.
     */
    public MailAdapter(SClientApi argServ) {
        server = argServ;
        server.addInterceptor(this);
    }

    /**
     * Completes futureRes from the single response callback. Success completes with true and
     * whatever exception came with the callback. Failure uses the response's own exception first,
     * then the callback exception, and otherwise a generic ClientException with code 3, so a
     * failed send never completes with a null error.
     */
    private void sendMailRequest(final FutureResult futureRes, String method, HashMap<String, String> params) {
        ServerAction act = new ServerAction(MAIL_ADAPTER_NAME, method);
        // Each map entry becomes one action field, including entries whose value is null, such as
        // the CC field.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            act.setField(entry.getKey(), entry.getValue());
        }
        act.addResponseListener(new ResponseListener() {

            @Override
            public void onResponse(ServerResponse res, ClientException ex) {
                if (res.isOk()) {
                    futureRes.complete(true, ex);
                } else {
                    if (res.getException() != null) {
                        ClientException exception = res.getException();
                        futureRes.complete(false, exception);
                    } else if (ex != null) {
                        futureRes.complete(false,ex);
                    } else
                        futureRes.complete(false,new ClientException(3, "Error",0));
                }
            }
        });
        server.submitAction(act);
    }
    
    public void sendEmailVerification(FutureResult futureResult, String toEmail, String code){
        HashMap<String, String> params = new HashMap<>();
        try {
            // The recipient is sent twice, as UTF-8 Base64 and as plain text. Every Java platform
            // must support UTF-8, so the catch only logs; if it were reached, the Base64 field
            // would be left out.
            params.put(MAIL_TO_BASE64_PARAM, TextCodec.toBase64(toEmail.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(MailAdapter.class.getName()).log(Level.SEVERE, null, ex);
        }
        params.put(MAIL_TO_PARAM, toEmail);
        // The alternate message is the fixed text plus the footer. The main message has the
        // verification code inserted into its template, e.g. code 4711 is formatted into the
        // "_EmailUeberuefungNachricht" text and followed by the footer.
        params.put(MAIL_ALTERNATE_MESSAGE_PARAM, Messages.get("EmailUeberuefungNachricht2") + Messages.get("EmailFooter"));
        params.put(MAIL_MESSAGE_PARAM, Messages.formatPlain("_EmailUeberuefungNachricht",code) + Messages.get("EmailFooter"));
        params.put(MAIL_SUBJECT_PARAM, Messages.get("EmailUeberuefungSubject"));
        params.put(MAIL_CC_PARAM, null);
        sendMailRequest(futureResult,EMAIL_VERIFICATION_METHOD, params);
    }
    
    /**
     * Builds an invitation for a recipient without an account. It uses the same server method as
     * sendProjectInviteExisting and differs only in the message and subject templates, which
     * receive the inviter and the project name; no alternate message is set.
     */
    public void sendProjectInvite(FutureResult futureResult, String toEmail, String from, String projectName){
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put(MAIL_TO_BASE64_PARAM, TextCodec.toBase64(toEmail.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(MailAdapter.class.getName()).log(Level.SEVERE, null, ex);
        }
        params.put(MAIL_TO_PARAM, toEmail);
        params.put(MAIL_MESSAGE_PARAM, Messages.formatPlain("_EmailInviteToFuzAsNewUser", from,projectName) + Messages.get("EmailFooter"));
        params.put(MAIL_SUBJECT_PARAM, Messages.formatPlain("_EmailInviteAsNewUserProjectSubject",from));
        params.put(MAIL_CC_PARAM, null);
        sendMailRequest(futureResult, NEW_PROJECT_METHOD, params);
    }
    
    /**
     * Same request as sendProjectInvite, for recipients who already have an account, using the
     * plain project-invitation templates instead.
     */
    public void sendProjectInviteExisting(FutureResult futureResult, String toEmail, String from, String projectName) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put(MAIL_TO_BASE64_PARAM, TextCodec.toBase64(toEmail.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(MailAdapter.class.getName()).log(Level.SEVERE, null, ex);
        }
        params.put(MAIL_TO_PARAM, toEmail);
        params.put(MAIL_MESSAGE_PARAM, Messages.formatPlain("_EmailInviteToProject", from, projectName) + Messages.get("EmailFooter"));
        params.put(MAIL_SUBJECT_PARAM, Messages.formatPlain("_EmailInviteProjectSubject",from));
        params.put(MAIL_CC_PARAM, null);
        sendMailRequest(futureResult, NEW_PROJECT_METHOD, params);
    }
    
    /**
     * Sends the feedback text to a fixed recipient and uses the sender string, possibly prefixed,
     * as the subject.
     */
    public void sendFeedback(FutureResult futureResult, String from, String message) {
        // "mailToBase64","mailTo","mailMessage","mailSubject","mailCc"
        String toEmail = "feedback@mail.example";

        HashMap<String, String> params = new HashMap<>();
        try {
            params.put(MAIL_TO_BASE64_PARAM, TextCodec.toBase64(toEmail.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(MailAdapter.class.getName()).log(Level.SEVERE, null, ex);
        }
        params.put(MAIL_TO_PARAM, toEmail);
        params.put(MAIL_MESSAGE_PARAM, message);

        // nullToEmpty keeps the prefix check from failing on a null sender. A sender "user42"
        // becomes "Feedback from: user42", a string already starting with "Autolog from:" is kept
        // as it is, and a null sender yields "Feedback from: null".
        if(!Strings.nullToEmpty(from).startsWith("Autolog from:")){
            from = "Feedback from: " + from;
        }
        params.put(MAIL_SUBJECT_PARAM, from);
        params.put(MAIL_CC_PARAM, null);
        
        sendMailRequest(futureResult, FEEDBACK_METHOD, params);
    }

    /**
     * Both interceptor hooks return their argument unchanged.
     */
    @Override
    public ServerAction process(ServerAction in) throws ClientException {
        return in;
    }

    @Override
    public ServerResponse process(ServerResponse r) throws ClientException {
        return r;
    }

}
