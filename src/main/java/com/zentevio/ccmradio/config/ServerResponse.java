/*
 * Base of the API replies. parse, and each subclass's own parse, creates an instance and calls
 * read. read fills the common fields and then the readFields hook that subclasses override. Any
 * exception along the way, including one thrown from readFields, makes read return false, and the
 * parse methods then return null.
 */
package com.zentevio.ccmradio.config;

import org.json.JSONObject;

/**
 * The API's plain reply: res_code (0 is success) and res_msg.
 */
public class ServerResponse
{
    public int resultCode = -1;
    public String message = "";

    /**
     * Null when the reply is not JSON or lacks res_code.
     */
    public static ServerResponse parse(String json)
    {
        ServerResponse r = new ServerResponse();
        return r.read(json) ? r : null;
    }

    boolean read(String json)
    {
        try {
            JSONObject obj = new JSONObject(json);
            // getInt throws when res_code is missing or cannot be read as an int, and that is what
            // marks the reply invalid. res_msg is optional and defaults to "".
            resultCode = obj.getInt("res_code");
            message = obj.optString("res_msg");
            readFields(obj);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    void readFields(JSONObject obj)
    {
    }
}
