/*
 * Turns protocol messages into JSON text and back with org.json. Each parse method builds a fresh
 * JSONObject from the whole string on every call and reads one key. Any JSONException, whether
 * from bad JSON or a missing key, prints its stack trace and becomes null or false. Each build
 * method puts the cmd value from MessageKeys plus its fields and returns the serialized object, or
 * null if org.json rejects a put. Keys come out in whatever order JSONObject chooses.
 */
package app.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class MirrorMessageCodec
{
    public String tag;

    public MirrorMessageCodec()
    {
        this.tag = "TvMirrorMsg";
    }


    /**
     * Returns null both for text that is not a JSON object and for an object without a cmd entry,
     * so a null result does not tell the two apart.
     */
    public String parseCmd(String jsonStr)
    {
        String cmd = null;

        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);
            cmd = jsonObject.getString("cmd");
        }
        catch (JSONException e)
        {
            e.printStackTrace();

            cmd = null;
        }

        return cmd;
    }

    /**
     * Re-parses the whole string each time, so reading several fields of one message parses it
     * once per field.
     */
    public String parseField(String jsonStr, String key)
    {
        String value = null;

        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);

            value = jsonObject.getString(key);

        }
        catch (JSONException e)
        {
            e.printStackTrace();

            value = null;
        }

        return value;
    }

    /**
     * A missing key, bad JSON and a stored false all give false, so callers cannot tell them
     * apart.
     */
    public boolean parseBoolean(String jsonStr, String key)
    {
        boolean value = false;
        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);
            value = jsonObject.getBoolean(key);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return value;
    }


    public String buildQueryMirrorSrvCmd()
    {
        JSONObject object = null;

        try
        {
            object = new JSONObject();

            object.put(MessageKeys.cmdKey, MessageKeys.queryMirrorSrvCmdKey);

            return object.toString();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            object = null;
        }

        return null;
    }

    /**
     * Produces, for example, {"cmd":"start-mirror-cmd","pincode":"1234","cli-id":"AB12CD"}. A null
     * pinCode or cliId removes that key instead of writing a JSON null.
     */
    public String buildStartMirrorCmd(String pinCode, String cliId)
    {
        JSONObject object = null;

        try
        {
            object = new JSONObject();

            object.put(MessageKeys.cmdKey, MessageKeys.startMirrorCmdKey);
            object.put(MessageKeys.pincodeKey, pinCode);
            object.put(MessageKeys.cliIdKey, cliId);

            return object.toString();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            object = null;
        }

        return null;
    }

    /**
     * The session id goes under the key spelled ssession-id, and the cmd value is heart_beat.
     */
    public String buildHeartBeat(String sessionId)
    {
        JSONObject object = null;

        try
        {
            object = new JSONObject();

            object.put(MessageKeys.cmdKey, MessageKeys.heartBeatKey);
            object.put(MessageKeys.sessionIdKey, sessionId);

            return object.toString();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            object = null;
        }

        return null;
    }

    public String buildStopMirrorCmd(String sessionId)
    {
        JSONObject object = null;

        try
        {
            object = new JSONObject();

            object.put(MessageKeys.cmdKey, MessageKeys.stopMirrorCmdKey);
            object.put(MessageKeys.sessionIdKey, sessionId);

            return object.toString();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            object = null;
        }

        return null;
    }
}
