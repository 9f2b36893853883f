/*
 * Parses the notice reply through ServerResponse.read, which calls readFields only after res_code
 * has been read. parse returns null when the JSON is bad or res_code is missing. A missing text or
 * url leaves an empty string, because optString returns "".
 */
package com.zentevio.ccmradio.config;

import org.json.JSONObject;

/**
 * line_notice.php's reply: the notice text and the url it links to.
 */
public class NoticeResponse extends ServerResponse
{
    public String text = "";
    public String url = "";

    public static NoticeResponse parse(String json)
    {
        NoticeResponse r = new NoticeResponse();
        return r.read(json) ? r : null;
    }

    @Override
    void readFields(JSONObject obj)
    {
        text = obj.optString("text");
        url = obj.optString("url");
    }
}
