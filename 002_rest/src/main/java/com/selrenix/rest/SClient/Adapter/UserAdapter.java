package com.selrenix.rest.SClient.Adapter;
import com.selrenix.rest.SClient.Message.Message;
import com.selrenix.rest.SClient.Message.MessageProcessor;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.User.UserSpecs;
import com.selrenix.rest.SClient.api.DataException;
import com.selrenix.rest.SClient.api.ResultCallback2;
import com.selrenix.rest.SClient.api.ServerApi;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/***
 * Clients should communicate with the server using this class.
 */
public class UserAdapter extends RestBasicUserAdapter{

  
  public static interface BooleanCallback 
  {
	  boolean onResult(boolean eventName);
  }

  public static final String USERS_PATH = "users";
  public static final String USERS_BASE = "users";

  private com.selrenix.rest.SClient.block.SAction sAction;
  
  public static final String USER_ACTION = "userAction";

  public static final String LOGIN_USER = "loginUser";
  public static final String LOGOUT_USER = "logoutUser";
  public static final String CREATE_USER = "createUser";
  public static final String DELETE_USER = "deleteUser";
  public static final String REGISTER_USER = "registerUser";
  public static final String RESET_PASSWORD = "resetPassword";
  public static final String UPDATE_USER = "updateUser";
  public static final String GRANT_RIGHTS = "grandRights";
  public static final String UPDATE_RIGHTS = "updateRights";
  public static final String DELETE_RIGHTS = "deleteRights";
  public static final String GET_USER_SPECS = "getUserSpecs";
  public static final String GET_USER_ID = "getUserId";
  public static final String SEND_MESSAGE = "sendMessage";
  public static final String GET_USER = "getUser";
  public static final String GET_USER_FILE = "getUserFile";

  public static final int RETRY_LIMIT = 4;

  private volatile SUser currentUser;

  public boolean loggingOut = false;

  private HashMap<String,UserSpecs> userSpecs;
  private MessageProcessor messageProcessor;

  private CopyOnWriteArrayList<ConnectionListener> listeners;
  protected int retryCount;

  public volatile ConnectionListener.ConnectionState connectionState;

  public BooleanCallback booleanCallback = null;
  
  public UserAdapter(ServerApi api) {
    this(api,"test");
  }

  public UserAdapter(ServerApi api,String name) {
    super(api,name);
    this.userSpecs = new HashMap<>();
    messageProcessor = new MessageProcessor(this);
    this.listeners = new CopyOnWriteArrayList<>();
    retryCount = 0;
    this.connectionState = ConnectionListener.ConnectionState.LoggedOut;
  }

  public UserAdapter(ServerApi api, TrustedServerList trusted) {
    super(api,trusted);
    this.userSpecs = new HashMap<>();
    messageProcessor = new MessageProcessor(this);
    this.listeners = new CopyOnWriteArrayList<>();
    retryCount = 0;
    this.connectionState = ConnectionListener.ConnectionState.LoggedOut;
  }

  public void setMessageProcessor(MessageProcessor p) {
    this.messageProcessor = p;
  }

  @Override
  public boolean isLoggedIn() {
    // Login status comes from the server session, not from whether a current user is set.
    return server.getSession().isActive();
  }

  /**
   * Returns null when there is no current user or it has no key bound.
   */
  public KeyBound findKeyBound() {
    if(currentUser!=null && currentUser.getKeyBound()!=null)return currentUser.getKeyBound();
    else return null;
  }

  public boolean addListener(ConnectionListener l) {
    // A listener already present is not added again, and false is returned.
    if(!this.listeners.contains(l)) return this.listeners.add(l);
    else return false;
  }

  public boolean removeListener(ConnectionListener l) {
    return this.listeners.remove(l);
  }

  /**
   * The field is written at once, but listeners are told later on the Swing event thread, each
   * with the state captured here, so a listener may run after the field has changed again.
   */
  private void setConnectionState(ConnectionListener.ConnectionState state) {
	this.connectionState = state;
	SwingUtilities.invokeLater(()-> { 
		listeners.forEach((l) -> {
			l.onConnectionStateChanged(this,state);
		});
	});
  }

  private void fireBeforeLogout() {
	  // The list is copy-on-write, so listeners added or removed during this loop do not disturb
	  // it.
	  for(ConnectionListener l : this.listeners) {
		  // Each listener's failure is logged and skipped so one bad listener cannot stop the
		  // others or block the logout.
		  try {
			l.beforeLogout(this);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "FireBeforeLogout",e);
		}
	  }
  }

  public SUser getCurrentUser() {
    return this.currentUser;
  }

  /**
   * When sync is true, listeners get neither the before-logout call nor the LoggedOut state
   * change. A null sync throws on unboxing.
   */
  private void logoutInternal(Boolean sync) {
	  if (!sync)
		  fireBeforeLogout();
    // A failed server logout is only logged, and local cleanup goes on regardless.
    try {
      if(this.currentUser!=null ) {
        this.currentUser.logout(server);
      }
    } catch (DataException ex) {
      Logger.getLogger(UserAdapter.class.getName()).log(
              Level.SEVERE, null, ex);
    }
    if(this.messageProcessor!=null)this.messageProcessor.close();
    this.loggingOut = false;
    if(this.messageProcessor!=null) this.messageProcessor.close();
    if (this.currentUser!=null)
    this.currentUser.dispose();
    // The user is cleared only after the server logout and dispose have used it.
    this.currentUser = null;
    if (!sync) {
	    this.setConnectionState(ConnectionListener.ConnectionState.LoggedOut);
    }
  }

  public boolean login() {
    return this.login((ResultCallback2) null);
  }

  public boolean login(ResultCallback2 callback) {
    return this.connect(false,callback);
  }
}
