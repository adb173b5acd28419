/*
 * Immutable bundle of server-trust and encryption choices, with four presets that range from no
 * encryption and no trust to trusted servers with a minimum level of two.
 */
package com.selrenix.rest.SClient.Adapter;

public class SecuritySettings 
{
    public final boolean onlyUseTrustedServer;
     public final int trustedServerMin;
     public final boolean encryptAnonymCommunication;
 	 public final boolean encryptUserCommunication;
         
         /**
          * Null for the two trusted presets; the two weaker presets carry warning text.
          */
         public final String warningMessage;
         
         
         
         /**
          * Presets climb in strictness: UNSECURE turns everything off, UNTRUSTED encrypts both
          * anonymous and user traffic, and TRUSTED and STRICT also require trusted servers at
          * minimum 1 and 2.
          */
         public static SecuritySettings UNSECURE=new SecuritySettings(false,0,false,false," -- UNSECURE SECURITY SETTINGS !!! -- ");
         
         public static SecuritySettings UNTRUSTED=new SecuritySettings(false,0,true,true,"UNTRUSTED SECURITY SETTINGS !");
         
         public static SecuritySettings TRUSTED=new SecuritySettings(true,1,true,true,null);
         
         public static SecuritySettings STRICT=new SecuritySettings(true,2,true,true,null);
         
         
         public SecuritySettings( boolean argOnlyUseTrustedServer, int argTrustedServerMin, boolean argEncryptAnonymCommunication,boolean argEncryptUserCommunication, String warningMessage) 
         {
            this.onlyUseTrustedServer = argOnlyUseTrustedServer;
            this.trustedServerMin = argTrustedServerMin;
            this.encryptAnonymCommunication = argEncryptAnonymCommunication;
            this.encryptUserCommunication = argEncryptUserCommunication;
            this.warningMessage=warningMessage;
         }         
         
}
