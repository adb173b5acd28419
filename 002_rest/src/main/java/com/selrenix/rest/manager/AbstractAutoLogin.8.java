package com.selrenix.rest.manager;

import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SDocCollection;
import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.net.Callback;
import com.selrenix.rest.SClient.net.ResponseListener;
import com.selrenix.rest.SClient.net.ServerException;
import com.selrenix.rest.crypt.DocKey;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.doccontroller.DocControllerException;
import com.selrenix.rest.gui.progress.DefaultProgressMonitor;
import com.selrenix.rest.gui.progress.ProgressDialog;
import com.selrenix.rest.gui.progress.ProgressMonitor;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.errors.AbortedException;
import com.selrenix.tools.errors.CancelledException;
import com.selrenix.ui.swing.dialog.InputDialog;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The response listener and user adapter are static, so every instance shares them.
 */
public abstract class AbstractAutoLogin implements ServerApi {

    protected static ResponseListener responseListener;
    protected static UserAdapter userAdapter;

    /**
     * Saves the document to the server. The outcome goes only to the callback, never as a return
     * value. A null name makes the user be asked for one.
     */
    public void saveDocument(Callback callback, Window parent, Document d, String docName, ProgressMonitor h) {
        if (isConnected() && isUserLoggedIn()) {
            if (docName == null) {
                docName = InputDialog.askString("Choose a document name!", "New Document");
            }
            // A null here means the prompt returned no name. The save stops before the document or
            // keyring is touched.
            if (docName == null) {
                callback.onResult(false, new DocControllerException("docName is null"));
                return;
            } else {
                // The name is set and the document prepared before the keyring check, so the
                // document is changed even when the save is then refused.
                d.setName(docName);
                prepareDocument(d);

                ProgressMonitor head;
                // A monitor passed in by the caller gets the same 20000 timeout. Otherwise a
                // monitor with its own progress dialog is created.
                if (h != null) {
                    head = h.withTimeout(20000L);
                } else {
                    head = new DefaultProgressMonitor(Messages.getText("ProjektSpeichernProzess"), 20000L);
                    new ProgressDialog(parent, (DefaultProgressMonitor) head, true, true).setVisible(true);
                }

                head.start(0.0, Messages.getText("ProjektVorbereitenProzess"));

                // The key carries only the document id. Both the keyring lookup and the rollback
                // find it by that id.
                DocKey key = new DocKey();
                key.setDocumentId(d.getId());

                // the key is only added when the keyring does not hold this document id yet
                if (AbstractAutoLogin.userAdapter.getKeyring().addKey(key)) {
                    // The keyring holding the new key is stored before any upload, and the upload
                    // starts only once that store reports success.
                    AbstractAutoLogin.userAdapter.saveKeyring(new Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean saved, Exception e) {
                            if (saved) {
                                // The key is read back from the keyring by document id, and that
                                // stored entry, not the local key object, is what the upload uses.
                                KeyInterface keyPW = AbstractAutoLogin.userAdapter.getKeyring().getKey(d.getId());
                                try {
                                    SDocCollection.saveCollection(
                                            new SCollection.Callback() {
                                        @Override
                                        public void onResult(SCollection collection, Exception exception) {
                                            // A null collection means the upload failed. The
                                            // exception from this callback is what gets reported
                                            // after the rollback.
                                            if (collection != null) {
                                                collection.update();
                                                head.complete("The document has been successfully saved on the server.");
                                                callback.onResult(true, null);
                                            } else {
                                                // roll the new key back out of the keyring and store it again
                                                AbstractAutoLogin.userAdapter.getKeyring().removeKey(key.getDocumentId());
                                                AbstractAutoLogin.userAdapter.saveKeyring(new Callback<Boolean>() {
                                                    @Override
                                                    public void onResult(Boolean parm, Exception exception1) {
                                                        // an aborted keyring save or server error 6090 counts as a cancel
                                                        if ((exception1 instanceof AbortedException)
                                                                || (exception instanceof ServerException)
                                                                && ((ServerException) exception).code == 6090) {
                                                            if (head != null) {
                                                                head.setTitle(AbstractAutoLogin.class);
                                                                head.setMessage("Cancelled");
                                                                callback.onResult(false, new CancelledException());
                                                            }
                                                        } else {
                                                            if (head != null) {
                                                                head.setTitle(AbstractAutoLogin.class);
                                                                head.setMessage("The document has been successfully saved on the server: " + exception.getMessage());
                                                            }
                                                            callback.onResult(false, new DocControllerException(exception));
                                                            Logger.getLogger(AbstractAutoLogin.class.getName()).log(Level.WARNING, "Cant save Online", exception);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    },
                                            AbstractAutoLogin.responseListener,
                                            AbstractAutoLogin.this.getSession().getServer(),
                                            d.getId(), d, keyPW, head);

                                } catch (Exception ex) {
                                    if (head != null) {
                                        head.setMessage(Messages.getText("Eskannonlinenichtgespeichertwerden: ") + ex.getMessage());
                                        head.setTitle(AbstractAutoLogin.class);
                                    }
                                    callback.onResult(false, new DocControllerException(ex));
                                    Logger.getLogger(AbstractAutoLogin.class.getName()).log(Level.SEVERE, "Cant save Online", ex);
                                }
                            } else {

                                // The keyring could not be stored. The exception may be null, so
                                // its message is only read when present.
                                if (head != null) {
                                    head.setMessage("The document has been successfully saved on the server: " + (e != null ? e.getMessage() : ""));
                                    head.setTitle(AbstractAutoLogin.class);
                                }
                                callback.onResult(false, new DocControllerException(e));
                                Logger.getLogger(AbstractAutoLogin.class.getName()).log(Level.SEVERE, "Cant save Online", e);
                            }
                        }
                    });
                    // The result arrives later through the nested callbacks, so the method returns
                    // here without reporting anything.
                    return;
                }
                // addKey returned false, so this document id already has a key. Nothing is
                // uploaded and the keyring is not stored again.
                callback.onResult(false, new DocControllerException(Messages.getText("SchluesselbundEnth\u00e4ltBereitsID")));
                return;
            }
        } else {
            // Saving needs both a connection and a logged-in user.
            callback.onResult(false, new DocControllerException(Messages.getText("EsIstKeinBenutzerEingeloggt")));
        }
    }

}
