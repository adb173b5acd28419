package com.selrenix.rest.manager;

import com.selrenix.rest.SClient.Adapter.MailAdapter;
import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.connection.ResponseListener;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.crypt.DocKey;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.tools.thread.AsyncRunner;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractAutoLogin implements ServerApi {

    public final static String TAG = "ServerManager";
 	protected static transient AbstractAutoLogin instance;
    private boolean initialized = false;
    protected boolean autoLoginEnabled = true;
    public static Level logLevel = Level.INFO;
    
    protected static ResponseListener responseListener;
    protected static UserAdapter userAdapter;
    
    protected final static Logger LOGGER = com.selrenix.rest.SClient.logging.LogFactory.getLogger(AbstractAutoLogin.class);
    protected static TrustedServerList serverList = new TrustedServerList("http://server1.nordlicht.example/", "test");
    protected ClientFactory clientFactory;
    public String anonymousName = "ANONYM";
    private static final DocKey DOC_KEY = new DocKey("5Vm+MGbNx0+iLqs4f/zYTji6FcUcX4ifAnJPDeH7ork=");
    private static final String PERSIST_USER_DATA = "PersistUData";
    
    private MailAdapter mailAdapter =null;

	private String userName = null;
    
	protected AbstractAutoLogin(final TrustedServerList serverList) {
        // Only one instance may ever exist; a second construction throws before the client factory
        // or any other state is set up.
        if (instance != null) {
            throw new UnsupportedOperationException("Es existiert bereits eine Instanz vom ServerManager");
        }
        initClientFactory();
        // The singleton is published before initialize runs, so it is already set while the server
        // list loads.
        instance = this;
        // With a null list the object stays uninitialized until initialize is called separately.
        if ( serverList != null) {
            initialize(serverList);
        }
    }
    
	/**
	 * 
	 * Initialisierungen, die erst zu einem geeigneten Zeitpunkt ausgeführt werden sollen
	 * 
	 * 
	 */
	public AbstractAutoLogin init() {
	    
	    // Later calls keep the existing adapter, which holds the responseListener that was current
	    // on the first call.
	    if ( mailAdapter == null) {
	        mailAdapter = new MailAdapter( responseListener);
	    }
	    return this;
	}

    public MailAdapter getMailAdapter() {
        if ( mailAdapter ==null) {
            init();
        }
        return mailAdapter;
    }

    public static AbstractAutoLogin create(final TrustedServerList serverList) {
    	return new ErrorLoggingDialogs(serverList);
    }
  
    
    protected void initClientFactory() {
        clientFactory = ClientFactory.create("Nordlicht",TAG);
       
    }
    
    public void initialize(final TrustedServerList serverList) {
        // This writes the shared static field, so the new list replaces it for every instance and
        // caller.
        this.serverList = serverList;
        loadServerList();
        // The flag is set only after loadServerList returns without throwing, and before the login
        // check is scheduled.
        this.initialized = true;
        scheduleLoginCheck();
    }
    
    
   

    
    public UserAdapter getUserAdapter() {
        return userAdapter;
    }
    

    
    
   
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    protected static final long SESSION_TIMEOUT = 30 * 60 * 1000l;
    protected static final int MAX_RETRIES = 5;


    

    




    
    
    protected static final String LOGIN_CHECK = "loginCheck";
    
    

    





  

    

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    protected static final long DAY_MILLIS = 86400000L;
    protected static final int MAX_ATTEMPTS = 5;

    
    
    
    

    

    
    protected static final String ACCESS_CHECK = "accessUserAdapterCheck";
    


  
    

    
    DocChangeListener docChangeListener = new DocChangeListener() {
        
        @Override
        public void docChanged(DocController2 doc) {
            
            // The task runs off the notifying thread, and with a null callback its result is not
            // reported back.
            AsyncRunner.run(() -> DocChangeTask.create((ResultCallback2) null));
        }
    };
  
  
    private final String PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----\n" + 
            "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApbfH6l9BIpRdqCgDWpl/\n" + 
            "OqnBt/HUq3/FqnTXOx53jwXxt9Mil0XkMWyCCXheXWi2tdK/VF9U4wsIMU6e9CJv\n" + 
            "r4JBxKFOxiAcp9jwWLUYt2mYSCjp/gWRcXjsGTWPF/TQUnVOe+Fyqydb0xVKUDVL\n" + 
            "WW7WKfmyqxat1zgyKmoCMaA+IJbF3TxZk1jORFW3ZUIwZbJ8XT+EEWhyPhkiWOnB\n" + 
            "1mFunO2ECu1ZWRhLlThJ0GBkK2HJyNf7NZ3+oAja3127SQYg/w1uTJXwzgAGtdwn\n" + 
            "AmqBMd5S4zqItd9U0A0WhyxQUYRR2n1L4ar/2IJepOtxlCc6edorTpRMQ7QutTh5\n" + 
            "xWmCYXCRs15CYAIY3WOhyJORxOIlfcUhnRqO+uGObFQUgshqqSDn0g9Imy2NLT0v\n" + 
            "P0gnVXRc+k01e74PeJO4md7PvTGLn2Mudy/f3X588S2vzYvyHEPxize3dDzxQTe9\n" + 
            "XhIMnHM2aTyFMuKFnmqH67MYOO1m8k3LA0LVwKZrphpxWosUaE036MrioF2KJfne\n" + 
            "Qd2fpjZM8uLGdRKN/Ngb/CUNK0vJecGtgvi5k3CrIHbCgVN12i/b/8KB9czH1nWT\n" + 
            "RR8tL55dxy5H20m8M6UbuXLV42l8finSA0rfAB9q6FfhWCBjVfaNVrdjBMJ7WNaf\n" + 
            "n08FU0FOkAu6Ew7hgxhsE9sCAwEAAQ==\n" + 
            "-----END PUBLIC KEY-----" ;

    private UserKeySSL userKeySSL;
    public UserKeySSL getUserKeySSL() {
        // Created on first use, with the public key set before it is handed out; later calls
        // return the same object.
        if ( userKeySSL==null) {
            userKeySSL = new UserKeySSL(false);
            
            userKeySSL.setPublicKey(PUBLIC_KEY);
        }
        return userKeySSL;
	}

}
