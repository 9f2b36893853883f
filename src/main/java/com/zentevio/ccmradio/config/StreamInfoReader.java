/*
 * Used once per instance: build it with the stream URL, call read, then getTitle and
 * shouldContinue report what that read found. read blocks on the network for up to the 5 s connect
 * and read timeouts, so it belongs off the main thread. The connection is closed in the finally
 * block on every path. A stream without icy-metaint leaves the title unchanged.
 */
package com.zentevio.ccmradio.config;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a stream's in-band (ICY) metadata: asks for it with Icy-MetaData: 1, skips icy-metaint bytes
 * of audio and reads the one metadata block that follows.
 */
public class StreamInfoReader
{
    /**
     * The match is non-greedy, so the title ends at the first "';"; a title that contains that
     * sequence is cut there.
     */
    static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    URL url;
    int metaInt = 0;
    String title = "";

    public StreamInfoReader(URL url)
    {
        this.url = url;
    }

    public void read() throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("Icy-MetaData", "1");
        conn.setRequestProperty("User-Agent", AppUtils.getUserAgent(""));
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            // Reading a header sends the request. The value is 0 when the header is missing or not
            // a number, and that case returns early.
            metaInt = conn.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0) return;

            DataInputStream in = new DataInputStream(conn.getInputStream());
            // Per the ICY format, after every metaInt audio bytes there is one length byte and
            // then that many 16-byte units of text. For example, a length byte of 3 means 48 bytes
            // follow, and 0 means an empty block.
            in.skipBytes(metaInt);
            byte[] meta = new byte[in.readUnsignedByte() * 16];
            in.readFully(meta);

            // The block may be padded with zero bytes; find only needs to locate the StreamTitle
            // part somewhere inside it.
            Matcher m = STREAM_TITLE.matcher(new String(meta, StandardCharsets.UTF_8));
            if (m.find()) title = m.group(1);
        }
        finally {
            conn.disconnect();
        }
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Polling is worth going on while the stream sends metadata, even when this block had no
     * title.
     */
    public boolean shouldContinue()
    {
        return metaInt > 0;
    }
}
