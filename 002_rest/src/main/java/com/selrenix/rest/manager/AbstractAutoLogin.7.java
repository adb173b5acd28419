package com.selrenix.rest.manager;

import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Adapter.SharingAdapter;
import com.selrenix.rest.SClient.api.DataException;
import com.selrenix.rest.SClient.api.ResultCallback;
import com.selrenix.rest.SClient.api.UserCallback;
import com.selrenix.rest.gui.icon.IconLog;
import com.selrenix.rest.gui.icon.Node2;
import com.selrenix.rest.gui.icon.ProgressDialog;
import com.selrenix.rest.lang.Translations;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.ByteCodec;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public abstract class AbstractAutoLogin implements ServerApi {

  public long getDelay() {
    return getContext().getSession().getTimeoutMillis();
  }

  protected void onDocumentLoaded(Document d) {
    // hook for subclasses; does nothing by default.
  }

  /**
   * Asks for an email, then looks up that user, fetches the collection and shares it with them.
   * The method returns once the dialog is shown; every later step runs in nested callbacks, each
   * ending in p.complete or p.setMessage.
   */
  public void shareDocument(final Window w, final String collectionName, final String contextCollection, final String documentName) {
    String email = askForEmail(w, documentName);
    if (email == null) {
      // cancelled.
      return;
    }

    final Node2 p = new Node2("Sharing Document", 2000L);
    p.setProgress(0, "Preparing");
    ProgressDialog dlg = new ProgressDialog(w, p, true, true);
    dlg.setVisible(true);

    // The email goes through the platform default charset before encoding; the encoded form is
    // what gets logged and passed to lookupUser.
    byte[] em = email.getBytes();
    String encoded = ByteCodec.encode(em);
    Logger.getLogger(IconLog.class.getName()).log(Level.INFO, "\n share " + encoded);
    getService().lookupUser(new UserCallback() {

      @Override
      public void onLookup(final String result, Exception e) {

        p.setProgress(0.2f, "User has been found");
        Logger.getLogger(IconLog.class.getName()).log(Level.INFO, "\n share " + result);
        if (result == null) {
          String message = "";
          if (e != null) {
            message += e.getLocalizedMessage();
          }
          p.setCaller(AbstractAutoLogin.class);
          p.setMessage("Could not find user with email " + message);
          return;
        }
        // Runs only after a user was found; the lookup result, not the typed email, is what
        // shareCollection receives.
        AbstractAutoLogin.this.fetchCollection(new SCollection.SCollectionCallback() {
          @Override
          public void onCollection(SCollection c, Exception e) {
            p.setProgress(0.6f, "Sharing document");
            if (c != null) {

              try {
                getService().shareCollection(new ResultCallback() {
                  public void handleResult(Boolean success, Exception ex) {
                    if (success) {
                      p.complete("File has been shared with the user.");
                    } else {
                      p.setCaller(AbstractAutoLogin.class);
                      if (ex != null) {
                        p.setMessage("File could not be shared with the user. " + ex.getMessage());
                      } else {
                        p.setMessage("File could not be shared with the user.");
                      }
                    }
                  }

                  @Override
                  public void onResult(Object o, Exception ex) {
                    // The result is expected to be a Boolean; any other type fails the cast.
                    handleResult((Boolean) o, ex);
                  }
                }, c, result, SharingAdapter.getInstance());
              } catch (DataException ex) {
                Logger.getLogger(IconLog.class.getName()).log(Level.SEVERE, null, ex);
                p.setCaller(AbstractAutoLogin.class);
                p.setMessage("File could not be shared with the user. " + ex.getMessage());
                return;
              }
            } else {
              // The callback may report a null collection without an exception, so both cases need
              // a message.
              if (e != null) {
                String message = e.getMessage();
                p.setMessage("File could not be shared with the user. " + message);
              } else {
                p.setMessage("File could not be shared with the user. ");
              }
            }
          }
        }, collectionName, contextCollection, SCollection.class.getName());
      }
    }, encoded);
  }

  /**
   * Returns the typed text, or null when the dialog ends with anything but Share. An empty field
   * yields "", not null.
   */
  protected String askForEmail(Window w, String documentName) {
    JTextField email = new JTextField(20);
    JTextField field = new JTextField(20);
    field.setEditable(false);
    field.setText(documentName);
    String[] options = {"Share", Translations.translate("Abbrechen")};
    int answer = AquaDialogs.showOptionDialog(w,
            new Object[]{new JLabel("Document:"), field, new JLabel("User Email:"), email},
            "", JOptionPane.DEFAULT_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
    // OK_OPTION is 0, the index of "Share" in options; closing the dialog gives -1.
    if (answer == JOptionPane.OK_OPTION) {
      return email.getText();
    } else {
      return null;
    }
  }
}
