package com.selrenix.rest.manager;

import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.callback.ResultCallback;
import com.selrenix.rest.SClient.callback.ResultCallback2;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.icon.Node2;
import com.selrenix.rest.gui.files.UserFilesPanel;
import com.selrenix.serialization.data.Document;
import java.awt.Window;
import javax.swing.SwingUtilities;

/**
 * Subclasses supply the login and registration flows. The dialogs and name lookups here rely on
 * isAvailable() and canShowWindow().
 */
public abstract class AbstractAutoLogin implements ServerApi {

    protected ClientFactory clientFactory;
    /**
     * Static, so every instance shares one adapter, and assigning it through any instance replaces
     * it for all.
     */
    protected static UserAdapter userAdapter;

    public abstract void startLogin(final String userNameP, final String passwordP, Window window);

    public String getUserName() {
        // Unlike getUserCollection, this does not check getBasicAdapter() for null once
        // isAvailable() holds.
        return (isAvailable()) ? userAdapter.getBasicAdapter().getUser() : null;
    }

    public UserFilesCollection getUserCollection() {

        // The checks short-circuit left to right, so the adapter and collection are only read once
        // the earlier ones pass. Null is returned if any check fails.
        return (isAvailable() && canShowWindow() && userAdapter.getBasicAdapter() != null && userAdapter.getBasicAdapter().userCollection != null) ? userAdapter.getBasicAdapter().userCollection : null;
    }


    // Logs in through the server API, resets the client factory and, if asked, restarts the login on the EDT.
    public void onLoginFinished(final boolean success, final Window window) {
        getServerApi().login(new ResultCallback2<Boolean>() {
            @Override
            public void onResult(Boolean result, Exception error) {
                // Runs whether the login succeeded or failed; the callback's result and error are
                // ignored.
                clientFactory.reset();
                // Queued on the Swing event thread, because startLogin takes a Window, whichever
                // thread delivers the callback.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // This is the flag passed to onLoginFinished, not the server's login
                        // result.
                        if (success) {

                            startLogin(null, null, window);
                        }
                    }
                });


            }
        });

    }

    public void showOpenDialog(Window window) {

        // If either check fails, the method returns without showing anything.
        if (isAvailable() && canShowWindow()) {
            // The collection is read through getServerApi() and is not null-checked, unlike in
            // getUserCollection.
            ViewManager.showDialog(window, new UserFilesPanel(window, getServerApi().getBasicAdapter().userCollection, getServerApi(), UserFilesPanel.Mode.OPEN, null) {
                @Override
                public void onEntryOpen(UserFileIndexEntry entry, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void onEntryChange(UserFileIndexEntry entry, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void onNameChange(String name, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void onNameSubmit(String name, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }
            });


        }
    }

    public void showSaveDialog(Window window, Document doc, String name, ResultCallback<ManagedOnlineDoc, Exception> callback) {


        if (isAvailable() && canShowWindow()) {


            ViewManager.showDialog(window, new UserFilesPanel(window, getServerApi().getBasicAdapter().userCollection, getServerApi(), UserFilesPanel.Mode.SAVE, null) {
                @Override
                public void onEntryOpen(UserFileIndexEntry entry, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }


                @Override
                public void onEntryChange(UserFileIndexEntry entry, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void onNameChange(String name, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void onNameSubmit(String name, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }
            });


        }


    }

    public void showNewDialog(Window window) {
        if (isAvailable() && canShowWindow()) {
            ViewManager.showDialog(window, new UserFilesPanel(window, getServerApi().getBasicAdapter().userCollection, getServerApi(), UserFilesPanel.Mode.NEW, null) {
                @Override
                public void onEntryOpen(UserFileIndexEntry entry, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void onEntryChange(UserFileIndexEntry entry, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void onNameChange(String name, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }

                @Override
                public void onNameSubmit(String name, Node2 k1) {
                    throw new UnsupportedOperationException("Not supported yet.");
                }
            });
        }
    }

    public String getDisplayName() {

        // Gives a single space rather than null when unavailable. When available it can still be
        // null, since getUserName is passed through unchanged.
        return (isAvailable()) ? getUserName() : " ";
    }

    public abstract void startRegistration(String userName, String password, Window window);

}
