/*
 * Two blocking HTTP helpers over HttpURLConnection that report failure through their return value
 * instead of throwing. postForm URL-encodes ContentValues into a form body, POSTs it and returns
 * the response body as one string, or an empty string on a non-200 status or any exception.
 * downloadFile streams a URL into a local file and returns true when at least the advertised
 * content length was written.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.ContentValues;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpUtil {

    public static String postForm(String url, ContentValues values, int timeOut) {

        String result = "";


        try {
            Set<Map.Entry<String, Object>> valueSet = values.valueSet();
            Iterator<Map.Entry<String, Object>> itr = valueSet.iterator();

            int idx = 0;
            String param = "";

            while(itr.hasNext()) {
                Map.Entry<String, Object> item = itr.next();

                // Only the value is URL-encoded, the key goes in as is; values "x y" and 1 under
                // keys a and b give a=x+y&b=1. Pairs follow the set's iteration order, and a null
                // value throws here, so the caller gets "".
                String s = item.getKey() + "=" + URLEncoder.encode(item.getValue().toString(), "utf-8");
                if (idx != 0)
                    s = "&" + s;
                param += s;

                idx++;
            }


            URL objUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) objUrl.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(timeOut);

            // With no parameters the request is sent with an empty body and no output stream is
            // opened.
            if (param.length() > 0) {        // 파라미터가 있으면 문자열로 전송
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                os.write(param.getBytes());
                os.flush();
                os.close();
            }

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                String recvBuffer = null;

                // readLine strips line breaks, so a multi-line response comes back joined without
                // separators.
                while((recvBuffer = reader.readLine()) != null) {
                    stringBuffer.append(recvBuffer);
                }

                reader.close();

                result = stringBuffer.toString();
            }

        } catch (Exception e) {
            Log.e("XwNet", "httpDownPost() exception : " + e.getMessage());
        }

        return result;
    }

    // 파일을 다운로드 하는 함수
    public static boolean downloadFile(String this_url, String savefilePath) {

        boolean result = false;

        try {
            // Only spaces are escaped, as %20; other characters reach URL unchanged.
            this_url = this_url.replaceAll(" ", "%20");

            URL url = new URL(this_url);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

            httpConn.connect();

            // getContentLength gives -1 when the server sends no length, and then the size check
            // below passes for any completed stream, even an empty one.
            int lengthOfFile = httpConn.getContentLength();

            InputStream is = httpConn.getInputStream();
            OutputStream os = new FileOutputStream(savefilePath);

            byte[] buffer = new byte[4096];
            int fileSize = 0;

            while (true) {
                int read = is.read(buffer);
                if (read < 0)
                    break;

                os.write(buffer, 0, read);
                fileSize += read;
            }

            os.flush();

            os.close();
            is.close();

            if (fileSize >= lengthOfFile) {
                result = true;
            }
        } catch (Exception e) {
            // An error status thrown by getInputStream, a bad URL or a file that cannot be opened
            // all end here as false.
            Log.d("XwNet", "download exception : " + e.getMessage());
            result = false;
        }

        return result;
    }
}
