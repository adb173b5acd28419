package com.selrenix.rest.gui.icon;

import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.validation.PasswordConverter;
import com.selrenix.rest.gui.validation.ViewException;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.rest.manager.DocManager;
import com.selrenix.rest.manager.ManagedDoc;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Dialog für den Open/SaveAs Dialog
 */
public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {


	/**
	 * DummyTest
	 */
	public static void main(final String[] args) {
		// Swing components must be created on the event dispatch thread, so the whole demo runs
		// there.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// The look and feel is set before any component is created so the dialog picks
					// it up; on failure the error is logged and the default look and feel stays.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (ClassNotFoundException e1) {
					Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, e1);
				} catch (InstantiationException e1) {
					Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, e1);
				} catch (IllegalAccessException e1) {
					Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, e1);
				} catch (UnsupportedLookAndFeelException e1) {
					Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, e1);
				}
				
				try {
					new ViewManager() {
						@Override
						public void onDocument(ManagedDoc doc) {

						}
					};
					new DocManager<>();
					ServerManager autoLogin = new ServerManager.NullServerManager(
							new TrustedServerList("http://203.0.113.10:85/", "FuzzlecheckServer")
							);
					PasswordConverter passwordConverter = new PasswordConverter();
					autoLogin.getSession().login(new ResultCallback2() {
						@Override
						public void callback(Object o1, Exception e1) {
							onLogin((Boolean)o1, e1);
						}

						public void onLogin(Boolean success, Exception ex) {
							// The dialog is built only inside the login callback, after the
							// session reports success.
							if (success) {
								new AbstractFileDialog(null,autoLogin.getUser(),autoLogin.getSession(), FileAction.SAVE, null) {

									@Override
									public void open(UserFileIndexEntry entry,
											SyncListener listener) {
										System.out.println("Open "+entry.getName()+" und "+entry.getPath());
										listener.addCallback(new Callback() {

											@Override
											public void onResult(SyncListener obj,
													double progress, String message) {
												// The listener registers the dialog class only while
												// it is still active.
												if (obj.isActive()) {
													obj.register(AbstractFileDialog.class);
												}
											}
										});
									}

									@Override
									public void save(String filename,
											SyncListener listener) {
										throw new UnsupportedOperationException("Not supported yet.");
									}

									@Override
									public void create(String filename,
											SyncListener listener) {
									}

									@Override
									public void delete(UserFileIndexEntry entry,
											SyncListener listener) {
									}

									@Override
									public void onClose() {
										super.onClose();
										// The session is marked invalid before System.exit, since
										// nothing after the exit call would run.
										autoLogin.getSession().setValid(false,null);
										System.exit(-1);										
									}

								}.setVisible(true);
							} else {
								Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, "Cant Login", ex);
							}
						}
					}, "tester", passwordConverter.convert("<password>"));
				} catch (ViewException c1) {
					// Only a ViewException thrown while setting up is caught here; a failed login
					// arrives through the callback and is logged there instead.
					Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.SEVERE, null, c1);
				}
			}
		});
	}

	public enum FileAction {
		OPEN, NEW, SAVE;
	}

	public interface Session {
		void login(String cutsceneName, String screenplayName, String userName, Long timeStamp);

		String getToken();

		boolean isValid(UserFileIndexEntry index);

		String lookup(String user);
	}
	
}
