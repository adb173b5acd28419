/*
 * Message that carries two flags, server origin and consumed, on top of SimpleMessage, and can be
 * sealed for one user key. encrypt serializes the message, keeps the keys from getPlainKeys
 * readable in an envelope, and encrypts the rest with a fresh AES key, which is itself encrypted
 * with the user's key. decrypt reverses this and merges the readable keys back. Both handle only
 * UserKeySSL keys and return null for any other key.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.crypt.CryptException;
import com.selrenix.rest.crypt.GibberishKey;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.serialization.Serializer;
import com.selrenix.tools.TextCodec;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends SimpleMessage
{
    
    public boolean isServerMessage;
    
    public boolean isConsumed;
 
    public Message(String message)
    {
        this.message=message;
    }
    
    public Message() 
    {
    }
    
    
    @Override
    public HashMap<String,Object> toMap(int version)
    {
        HashMap<String,Object> ret=super.toMap(version);
        ret.put("isServerMessage",isServerMessage);
        ret.put("isConsumed",isConsumed);
        return ret;
    }
    
    
    @Override
    public void fromMap(HashMap<String,Object> data,int version)
    {
        super.fromMap(data,version);
         // The casts unbox, so data must hold both keys with boolean values; otherwise a
         // NullPointerException or ClassCastException follows.
         isServerMessage=(boolean)data.get("isServerMessage");
         isConsumed=(boolean)data.get("isConsumed");
        
    }
    
    
    
    @Override
    public JSONObject encrypt(KeyInterface k,boolean forHashing,int argVersion)  throws DataException 
    { 

        if (k instanceof UserKeySSL)
        {
            UserKeySSL userKey=(UserKeySSL)k;
        
            try 
            { 
                // random AES key encrypts the body, the user key encrypts the AES key
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                // A new 256-bit key is generated on every call and travels only in encrypted form,
                // in the crypt field.
                kgen.init(256);
                SecretKey skey = kgen.generateKey();
                String cryptKey=TextCodec.encode(skey.getEncoded());
                GibberishKey gibberish=new GibberishKey(cryptKey);
               
                JSONObject data= (JSONObject)Serializer.serialize(this, true);
                JSONObject envelope=new JSONObject();
                // Plain keys move from the serialized body into the envelope and are removed from
                // the body, so they are sent readable and not encrypted; suid is exempt and stays
                // inside the encrypted body.
                for (String el:this.getPlainKeys())
                {
                    if (data.has(el) && !el.equalsIgnoreCase("suid"))
                    {
                        envelope.put(el, data.get(el));
                        data.remove(el);
                    }
                }
                
                String encryptedMessage=gibberish.encrypt(data.toString());
                String encryptedCryptKey=userKey.encrypt(cryptKey);
                // The envelope ends up as the plain keys plus value, the encrypted body, and
                // crypt, the encrypted AES key text.
                envelope.put("value", encryptedMessage);
                envelope.put("crypt", encryptedCryptKey);
               
               
                
                return envelope;
            }
            catch (JSONException ex) 
            {
                throw new JsonDataException(ex);
            }
            catch (NoSuchAlgorithmException ex) 
            {
               throw new DataException(ex);
            }
        }
        else
            return null;
     } 
  
      @Override
      public ArrayList<String> getPlainKeys()
    {
        // isConsumed is added to the parent's plain keys, so the consumed flag stays readable in
        // the envelope without the key.
        ArrayList<String> keys=super.getPlainKeys();
        keys.add("isConsumed");
        return keys;
    }
      
      
    @Override
    public JSONObject decrypt(JSONObject data, KeyInterface k,int version) throws CryptException 
    {

        if (k instanceof UserKeySSL)
        {
             
            try 
            {
                UserKeySSL userKey=(UserKeySSL)k;
                // Expects the envelope that encrypt produces, with string fields value and crypt;
                // a missing field raises JSONException, which is reported as CryptException.
                String value=(String)data.get("value");
                String encryptedKey=(String)data.get("crypt");
                String  cryptKey=userKey.decrypt(encryptedKey);
                GibberishKey gibberish=new GibberishKey(cryptKey);             
                JSONObject plain=new JSONObject(gibberish.decrypt(value));
                // Readable keys from the envelope are copied over the decrypted body, so on a
                // clash the envelope value wins.
                for (String el:this.getPlainKeys())
                {
                    if (data.has(el))
                        plain.put(el,data.get(el));
                }
                return plain;
            } 
            catch (JSONException ex) 
            {
                throw new CryptException(ex); 
            }
        }
        return null;
    }
   
  
}
