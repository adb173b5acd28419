/*
 * Wraps one JSON reply in accessors for its result, value and error fields. A response is built
 * from server JSON, which also parses the nested "value", from a plain boolean result, or from a
 * ClientException, which records result false plus error text and code. Setters write straight
 * into the shared json object. Readers fall back to false, null, empty text or -1 instead of
 * throwing, and log the JSONException. getException joins a stored exception with the error
 * fields, building one when only the fields are present.
 */
package com.selrenix.rest.SClient.Actions;

import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.connection.ClientException;
import com.selrenix.rest.SClient.timing.RequestTimings;
import com.selrenix.tools.LogLevels;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse
{

	public static final Logger logger		= LogSetup.getLogger(ServerResponse.class);
    public static final String VALUE_KEY	= "value";
    public static final String RESULT_KEY	= "result";
    public static final String SUID_KEY 	= "suid";
    public static final String OK_VALUE		= "ok";
    public static final String FALSE_VALUE	= "false";
    public static final String ERROR_KEY	= "error";
    public static final String ERROR_CODE_KEY 	= "errorCode";
    public JSONObject json;
    /**
     * Parsed form of the "value" entry, set only by setJson through parseValue; setValue and
     * setValueObject change json but not this field.
     */
    private JSONObject valueObject;
    private ClientException exception;

    public ServerAction connection;
    public RequestTimings context;
    
    public ServerResponse(boolean val)
    {
        json	= new JSONObject();
        setResult(val);
    }

    public ServerResponse(ServerAction action,boolean val)
    {
        json	= new JSONObject();
        setResult(val);
        connection=action;
    }


    public ServerResponse(ServerAction action,JSONObject ob)
    {
        setJson(ob);
        connection=action;
        logger.log(LogLevels.DEBUG,"\n SRESPONSE + {0}",ob);
    }

    /**
     * error must not be null, since its errorMessage and errorCode are read at once; the exception
     * is also kept, so getException returns it as is.
     */
    public ServerResponse(ClientException error)
    {
        json		= new JSONObject();
        setResult(false);
        exception = error;
        setError(error.errorMessage);
        setErrorCode(error.errorCode);

    }

    public void setJson(JSONObject jsn)
    {
        json	= jsn;
        parseValue();
    }

    public JSONObject getJson()
    {
        return json;
    }
    public void setValue(String value)
    {
        try
        {
            json.put(VALUE_KEY, value);
        } catch( JSONException ex )
        {
            logger.log(LogLevels.ERROR, null, ex);
        }
    }
    public void setValueObject( JSONObject value )
    {
        try
        {
            json.put(VALUE_KEY, value);
        } catch( JSONException ex )
        {
            logger.log(LogLevels.ERROR, null, ex);
        }
    }
    public void setResult(boolean r)
    {
        try
        {
            if(r)
                json.put(RESULT_KEY, OK_VALUE);
            else
                json.put(RESULT_KEY, FALSE_VALUE);
    	}catch(JSONException ex){
            logger.log(LogLevels.ERROR, null, ex);
    	}
    }
    public void setError(String error)
    {
    	try{
            json.put(ERROR_KEY, error);
    	}catch(JSONException ex){
            logger.log(LogLevels.ERROR, null, ex);
    	}
    }
    public void setErrorCode( int errorCode )
    {
            try
            {
                json.put(ERROR_CODE_KEY, errorCode);
            } catch( JSONException ex )
            {
                logger.log(LogLevels.ERROR, null, ex);
            }
    }
	public void putString(String key,String value)
	{
            try
            {
                json.put(key, value);
            } catch( JSONException ex )
            {
            	logger.log(LogLevels.ERROR, null, ex);
            }
	}
	void putInt(String key,int value)
	{
            try
            {
                json.put(key, value);
            } catch( JSONException ex )
            {
                logger.log(LogLevels.ERROR, null, ex);
            }
	}
    /** Das Ergebnis kann als "ok" oder als Boolean gesendet werden. */
    public boolean isOk()
    {
    	// Traced cases: result "ok" gives true; "false" or Boolean false fails the first test and
    	// getBoolean returns false; Boolean true or "true" reaches the last branch and returns
    	// true. A missing key, or text such as "yes", makes org.json throw, so the whole reply is
    	// logged at debug level and false is returned.
    	try{
            if(json.get(RESULT_KEY).equals(OK_VALUE))
                return true;
            else if (!json.getBoolean(RESULT_KEY))
                return false;
            else 
                return json.getBoolean(RESULT_KEY);
    	}catch(JSONException ex){
            try
            {
                logger.log(LogLevels.DEBUG, "\n OUT " + json.toString(4));
            } catch (JSONException ex1)
            {
                logger.log(LogLevels.DEBUG, null, ex);
            }
            return false;
    	}
    }

    /** The callers' name for isOk. */
    public boolean isSuccess()
    {
        return isOk();
    }

    public String getValue()
    {
        // Reads the "value" key inside the parsed value object, not in json itself: for
        // {"value":{"value":"abc"}} it returns abc. If getString fails, the entry is read as an
        // object and returned as JSON text; when both fail, or no value object exists, null comes
        // back.
        if (valueObject != null && valueObject.has(VALUE_KEY))
        {
                try
                {
                    return valueObject.getString(VALUE_KEY);
                } catch( JSONException ex )
                {
                    logger.log(LogLevels.WARNING, null, ex);
                    try
                    {
                        return valueObject.getJSONObject(VALUE_KEY).toString();
                    } catch( JSONException ex1 )
                    {
                        logger.log(LogLevels.ERROR, null, ex);
                    }
                } 
        }
        return null;
    }

    public JSONObject getValueObject()
    {
        if (valueObject != null)
            return valueObject;
        return null;
    }

	/**
	 * Unlike the typed readers, a missing key or a failed getString is logged at error level and
	 * yields null.
	 */
	public String getString(String id)
	{
		try
                {
			return json.getString(id);
		} catch (JSONException ex)
                {
                    logger.log(LogLevels.ERROR, null, ex);
		}
		return null;
	}
	
	/** "value" kann ein JSON-Objekt oder ein JSON-String sein. */
	private void parseValue() {
		// org.json's get throws for a missing key rather than returning null, so a reply without
		// "value" lands in the catch and leaves valueObject unchanged. A string value is parsed as
		// JSON text; text that is not a JSON object, or a value of another type such as a number,
		// also ends in the catch, logged only at debug level.
		try
                {
                    if (json.get(VALUE_KEY) != null)
                    {
                        Object val = json.get(VALUE_KEY);
                        if (val instanceof JSONObject){
                            valueObject	=(JSONObject)val;
                        }else{
                            valueObject	= new JSONObject((String)json.get(VALUE_KEY));
                        }
                    }
                    
                 } catch (Exception ex)
                {
                     logger.log(LogLevels.DEBUG, null, ex);
                }
	}

	public String getError()
	{
            // A missing "error" key makes get throw, so such replies give empty text here, not
            // null.
            try
            {
                if(json.get(ERROR_KEY)==null)
                    return null;
                return (String)json.get(ERROR_KEY);
            } catch( JSONException ex )
            {
                logger.log(LogLevels.WARNING, null, ex);
            }
            return "";
	}

	public void setException( ClientException exception )
	{
		this.exception = exception;
	} 
	/***gibt die gesetzte ClientException zurück, oder eine aus Fehlertext und Fehlercode
	 * gebildete, wenn die Antwort nicht ok ist; sonst null
	 */
	public ClientException getException()
	{
		// The built exception has code 1 plus the reply's error text and errorCode; it is not
		// stored, so each call makes a new one. With no error key getError yields empty text,
		// which is not null, so a failed reply still produces an exception.
		if(exception==null && !isOk()){
			if(getError()!=null)
				return new ClientException(1,getError(),getErrorCode());
		}
		return exception;
		
	}
	public int getErrorCode(){
		
            // A missing key and a value that getInt cannot convert both end in -1, so -1 also
            // means no usable code.
            try
            {
                if(json.get(ERROR_CODE_KEY)==null)
                    return -1;
                return json.getInt(ERROR_CODE_KEY);
            } catch( JSONException ex )
            {
                logger.log(LogLevels.WARNING, null, ex);
            }
            return -1;
	}
    
}
