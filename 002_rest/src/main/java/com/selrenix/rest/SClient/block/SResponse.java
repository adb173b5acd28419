package com.selrenix.rest.SClient.block;

import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.progress.RequestTimings;
import com.selrenix.tools.AppLog;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retour de toutes actions suite a une demande HTTP sur un service Un objet spécifique peut hériter de cette classe.
 *
 *
 */
public class SResponse {

        // region Attributs

        /**
         * log
         **/
        public final static Logger LOGGER = LogSetup.getLogger(SResponse.class);

        /**
         * valeur du resultat
         **/
        public static final String KEY_VALUE = "value";
        /**
         * clé du résultat ou acquitement de l'action True ou false, pas d'erreur métier
         **/
        public static final String KEY_RESULT = "result";

        public static final String KEY_SUID = "suid";
        /*
         * Valeur Ok pour result si tout c'est bien déroulé
         */
        public static final String VALUE_OK = "ok";
        /*
         * valeur boolen faux
         */
        public static final String VALUE_FALSE = "false";
        /*
         * clé d'erreur
         */

        public static final String KEY_ERROR = "error";
        /*
         * clé du code d'erreur
         */
        public static final String KEY_ERROR_CODE = "errorCode";
        /*
         * propriété json contenant la réponse
         */
        public JSONObject json;
        /*
         * propriété json de la valeur
         */
        private JSONObject valueObject;
        /**
         * exception catchée sur la requête
         */
        private DataException dataException;
        /**
         * action déclenchant la réponse
         */
        public SAction action;

        /**
         * Timing de la requête.
         */
        public RequestTimings timings;

        // endregion

        // region Setup

        /**
         * Constructeur
         *
         * @param result indique si l'action s'est déroulée normalement
         */
        public SResponse(boolean result) {
                json = new JSONObject();
                putResult(result);
        }

        /**
         * Constructeur
         *
         * @param result indique si l'action s'est déroulée normalement
         */
        public SResponse(SAction action, boolean result) {
                json = new JSONObject();
                putResult(result);
                this.action = action;
        }

        /**
         * Constructeur
         *
         * @param json
         */
        public SResponse(SAction action, JSONObject json) {
                // setJson replaces json entirely and extracts the value object before the action
                // is attached.
                setJson(json);
                this.action = action;
                LOGGER.log(AppLog.INFO, "\n SRESPONSE + {0}", json);
        }

        /**
         * Constructeur
         *
         * @param e exception
         */
        public SResponse(DataException e) {
                json = new JSONObject();
                // The result is marked false before the error message is added, so isOk is false
                // for every response built from an exception.
                putResult(false);
                dataException = e;
                this.putError (e.detail);
                this.putErrorCode (e.code);
        }

        // endregion

        // region Public

        //region Json Object on SResponse

        /**
         * Ecrase toutes les données précédentes par les données de l'objet JSON
         *
         * @param json
         */
        public void setJson(JSONObject json) {
                this.json = json;
                // The value object is rebuilt from the new JSON. If parsing fails, the failure is
                // only logged.
                parseValue();
        }

        /**
         * @return La réponse entière en JSON
         */
        public JSONObject getJson() {
                return json;
        }

        /**
         * @param value Ajout d'une valeur associée
         */
        public void putValue(String value) {
                try {
                        json.put(KEY_VALUE, value);
                } catch (JSONException e) {
                        LOGGER.log(AppLog.ERROR, null, e);
                }
        }

        /**
         * @param value Ajout d'un objet json associé
         */
        public void putValue(JSONObject value) {
                try {
                        json.put(KEY_VALUE, value);
                } catch (JSONException e) {
                        LOGGER.log(AppLog.ERROR, null, e);
                }
        }

        /**
         * @param result Ajout an grand path d'un résultat
         */
        public void putResult(boolean result) {
                try {
                        // The result is stored as the text "ok" or "false", not as a JSON boolean.
                        // isOk accepts either form.
                        if (result) {
                                json.put(KEY_RESULT, VALUE_OK);
                        } else {
                                json.put(KEY_RESULT, VALUE_FALSE);
                        }
                } catch (JSONException e) {
                        LOGGER.log(AppLog.ERROR, null, e);
                }
        }

        /**
         * @param error Ajoute un message d'erreur
         */
        public void putError(String error) {
                try {
                        json.put(KEY_ERROR, error);
                } catch (JSONException e) {
                        LOGGER.log(AppLog.ERROR, null, e);
                }
        }

        /**
         * @param errorCode Ajoute un code d'erreur
         */
        public void putErrorCode(int errorCode) {
                try {
                        json.put(KEY_ERROR_CODE, errorCode);
                } catch (JSONException e) {
                        LOGGER.log(AppLog.ERROR, null, e);
                }
        }

        /**
         * @param key   la clé de la valeur
         * @param value la valeur
         */
        public void put(String key, String value) {
                try {
                        json.put(key, value);
                } catch (JSONException e) {
                        LOGGER.log(AppLog.ERROR, null, e);
                }
        }

        /**
         * @param key   la clé de la valeur
         * @param value la valeur
         */
        void put(String key, int value) {
                try {
                        json.put(key, value);
                } catch (JSONException e) {
                        LOGGER.log(AppLog.ERROR, null, e);
                }
        }

        //endregion

        /**
         * @return Indique si la réponse est un succes
         */
        public boolean isOk() {
                try {
                        // org.json's get throws when "result" is missing, so a response without it
                        // goes to the catch and counts as failed. The string "ok" is checked
                        // before getBoolean because getBoolean would throw on it.
                        if (json.get(KEY_RESULT).equals(SResponse.VALUE_OK)) {
                                return true;
                        }
                        // getBoolean accepts a Boolean or the text "true"/"false" in any case. The
                        // string "false" written by putResult returns false here, while any other
                        // text such as "ko" throws and is logged.
                        if (json.getBoolean(KEY_RESULT)) {
                                return json.getBoolean(KEY_RESULT);
                        }

                } catch (JSONException e) {

                        try {
                                // Logs the whole response indented by 4 so a failed response can
                                // be read in the log.
                                LOGGER.log(AppLog.INFO, "\n OUT " + json.toString(4));
                        } catch (JSONException e1) {
                                LOGGER.log(AppLog.INFO, null, e);
                        }
                }
                return false;

        }

        /**
         * @return récupère la valeur associée, soit par KEY_VALUE, soit unique
         */
        public String getValue() {
                // This reads "value" inside the already extracted value object, so it looks two
                // levels deep. For example, {"value":{"value":"x"}} gives "x".
                if (valueObject != null && valueObject.has(KEY_VALUE)) {
                        try {
                                return valueObject.getString(KEY_VALUE);
                        } catch (JSONException e) {

                                LOGGER.log(AppLog.WARNING, null, e);
                                // If the nested value cannot be read as a string, its JSON text is
                                // returned instead. If both reads fail, the result is null.
                                try {
                                        return valueObject.getJSONObject(KEY_VALUE).toString();
                                } catch (JSONException e1) {

                                        LOGGER.log(AppLog.ERROR, null, e);
                                }
                        }
                }
                return null;

        }

        /**
         * @return récupère l'objet json de la valeur associée, ou null
         */
        public JSONObject getValueObject() {
                if (valueObject != null) {
                        return valueObject;
                }
                return null;
        }

        /**
         * récupère la valeur string associée a une clé
         *
         * @param key
         * @return
         */
        public String getString(String key) {
                try {
                        return json.getString(key);
                } catch (JSONException e) {

                        LOGGER.log(AppLog.ERROR, null, e);
                        return null;
                }
        }

        /**
         * Extrait la valeur associée
         */
        private void parseValue() {
                valueObject = null;
                try {
                        Object value = null;
                        // A missing "value" key throws here, so valueObject stays null.
                        if (json.get(KEY_VALUE) != null) {
                                value = json.get(KEY_VALUE);
                                if (value instanceof JSONObject) {
                                        valueObject = (JSONObject) value;
                                } else {
                                        // A string value is parsed as JSON object text. Text that
                                        // is not an object, or a value of another type, throws and
                                        // is only logged at INFO.
                                        valueObject = new JSONObject((String) json.get(KEY_VALUE));
                                }
                        }
                } catch (Exception e) {
                        LOGGER.log(AppLog.INFO, null, e);
                }
        }

        /**
         * @return Récupère le message d'erreur, ou une chaîne vide s'il ne peut être lu
         */
        public String getError() {
                try {
                        // org.json's get throws on a missing key, so the catch below is the path
                        // that returns "". Only a stored value that is not a String would fail the
                        // cast and escape this method.
                        if (json.get(KEY_ERROR) == null) {
                                return null;
                        } else {
                                return (String) json.get(KEY_ERROR);

                        }

                } catch (JSONException e) {
                        LOGGER.log(AppLog.WARNING, null, e);
                        return "";
                }
        }

        /**
         * Ajout d'une exception à la réponse
         *
         * @param e
         */
        public void setDataException(DataException e) {
                this.dataException = e;
        }

        /**
         * @return l'exception  ou null si pas d'excecption
         */
        public DataException getDataException() {
                // When no exception was stored and the response is not ok, one is built from the
                // JSON with 1 as its first argument. getError returns "" rather than null when
                // "error" is missing, so this also fires then. For example, {"result":"false"}
                // gives DataException(1, "", -1).
                if (dataException==null && this.isOk()==false && this.getError()!=null){
                        return new DataException(1, getError(), getErrorCode());
                }else{
                return dataException;
                        }
        }

        /**
         * @return code d'erreur -1 si pas doné
         */
        public int getErrorCode() {
                try {
                        // A missing "errorCode" throws and is caught below, so -1 covers both an
                        // absent and an unreadable code.
                        if (json.get(KEY_ERROR_CODE) == null) {
                                return -1;
                        } else {
                                return json.getInt(KEY_ERROR_CODE);
                        }

                } catch (JSONException e) {
                        LOGGER.log(AppLog.WARNING, null, e);
                        return -1;
                }
        }
}
