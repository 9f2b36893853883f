/*
 * Pairs a numeric endpoint id with the URL that ApiTask posts to.
 */
package com.zentevio.ccmradio.net;

public class Endpoint
{
    public int endpointId = 0;
    public String url = "";

    public Endpoint( int id , String u )
    {
        endpointId = id;
        url = u;
    }
}
