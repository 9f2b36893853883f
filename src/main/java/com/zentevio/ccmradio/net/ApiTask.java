/*
 * Sends form-encoded POST requests to a fixed table of server endpoints, either as an AsyncTask or
 * through static helpers that run on the caller's thread. A task is built with an endpoint id, and
 * addParam adds form pairs before execute. In the background, runRequest looks the id up in
 * ENDPOINTS and posts the common values plus the added pairs. The reply string comes back on the
 * main thread to deliverResult. It goes to the owning HttpTaskManager when one was given,
 * otherwise straight to the ResponseListener.
 */
package com.zentevio.ccmradio.net;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.xwlib.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ApiTask extends AsyncTask
{
    /**
     * Maps each endpoint id to its URL. fetchEndpoint scans it in order and uses the first match,
     * so an id not in the table sends nothing and yields an empty result.
     */
    private static Endpoint ENDPOINTS[] =
            {
                    new Endpoint( 1 ,  "http://api.radio.example/app/login/login.php" ),
                    new Endpoint( 2 ,  "http://api.radio.example/app/login/heartbeat.php" ),
                    new Endpoint( 3 , "http://api.radio.example/app/login/line_notice.php" ),
                    new Endpoint( 4 ,  "http://api.radio.example/app/login/hit_count.php" ),
                    new Endpoint( 5 , "http://api.radio.example/app/tube/get_list.php" ),
                    new Endpoint( 6 , "http://api.radio.example/app/tube/link_hit.php" ),
            };

    /**
     * Holds one form field supplied by the caller, kept in insertion order in params and copied
     * into the request by post.
     */
    public class ApiParam
    {
        public String key = "";
        public String value = "";

        public ApiParam( String k , String v )
        {
            key = k;
            value = v;
        }
    }

    Context context;
    int endpointId;
    ResponseListener listener;
    /**
     * Held weakly so a pending task does not keep its manager alive; if the manager has been
     * collected, deliverResult drops the result.
     */
    WeakReference<HttpTaskManager> listenerRef;

    /**
     * Filled by addParam before execute and read on the background thread by post.
     */
    ArrayList<ApiParam> params = new ArrayList<>();

    @Override
    protected Object doInBackground( Object[] urls )
    {
        // The arguments given to execute are passed on but not used; the target comes from
        // endpointId.
        return runRequest( urls );
    }

    @Override
    protected void onPostExecute( Object result )
    {
        // Runs on the main thread. The cast holds because runRequest always returns a String.
        deliverResult( (String) result );
    }

    /**
     * When mgr is given, results go through the manager, which then calls l itself; when mgr is
     * null, l is called directly.
     */
    public ApiTask( Context c , int endpoint , ResponseListener l , HttpTaskManager mgr )
    {
        context = c;
        endpointId = endpoint;
        listener = l;

        if( mgr != null )
        {
            listenerRef = new WeakReference<>( mgr );
        }
    }

    //---------------------------------------------------------------------------------------------
    public void addParam( String key , String value )
    {
        ApiParam p = new ApiParam( key , value );
        params.add( p );
    }

    //---------------------------------------------------------------------------------------------
    public void addParam( String key , int value )
    {
        // Stored as decimal text, so 42 becomes "42".
        ApiParam p = new ApiParam( key , Integer.toString( value ) );
        params.add( p );
    }

    //---------------------------------------------------------------------------------------------
    public String post( String url )
    {
        // This local shadows the params field, hence this.params in the loop. Common values go in
        // first, so a caller pair with the same key, such as "version", replaces them because
        // ContentValues.put overwrites.
        ContentValues params = new ContentValues();
        addCommonValues( context , params );

        for( int n = 0; n < this.params.size(); ++n )
        {
            ApiParam p = this.params.get( n );
            params.put( p.key , p.value );
        }

        return postValues( url , params );
    }

    //---------------------------------------------------------------------------------------------
    public String fetchEndpoint( int endpointId )
    {
        // Stays empty when no entry matches endpointId.
        String result = "";
        for( int n = 0; n < ENDPOINTS.length; ++n )
        {
            if( ENDPOINTS[n].endpointId == endpointId )
            {
                result = post( ENDPOINTS[n].url );
                break;
            }
        }

        return result;
    }

    //---------------------------------------------------------------------------------------------
    public static String sendHeartbeat( Context context )
    {
        ContentValues params = new ContentValues();
        addCommonValues( context , params );

        String url = "http://api.radio.example/app/login/heartbeat.php";

        // Calls HttpUtil.postForm directly, so unlike postValues any exception or null reply
        // passes to the caller unchanged.
        return HttpUtil.postForm( url , params , 10000 );
    }

    //---------------------------------------------------------------------------------------------
    public static String fetchList( Context context , String updateKey )
    {
        ContentValues params = new ContentValues();
        addCommonValues( context , params );
        // Sent as given, not passed through AppUtils.encode as user_key is.
        params.put( "update_key" , updateKey );

        String url = "http://api.radio.example/app/tube/get_list.php";
        return postValues( url , params );
    }

    //---------------------------------------------------------------------------------------------
    public static String sendLinkHit( Context context , int id , int type )
    {
        ContentValues params = new ContentValues();
        addCommonValues( context , params );
        params.put( "id" , id );
        params.put( "type" , type );

        String url = "http://api.radio.example/app/tube/link_hit.php";
        return postValues( url , params );
    }

    //---------------------------------------------------------------------------------------------
    protected String runRequest( Object... urls )
    {
        // A task cancelled before its background work starts sends nothing and yields an empty
        // string.
        if( isCancelled() )
        {
            return "";
        }

        String result = "";
        // Any exception from the request is dropped and the result stays empty, so callers see an
        // empty string for both a failure and an empty reply.
        try
        {
            result = fetchEndpoint( this.endpointId );
        } catch( Exception e )
        {
        }

        return result;
    }

    //---------------------------------------------------------------------------------------------
    protected void deliverResult( String result )
    {
        // A cancelled task reports nothing, so neither the manager nor the listener is called.
        if( !isCancelled() )
        {
            // The manager path takes precedence. The manager removes the task from its list and
            // calls listener itself, which is why the listener branch is an else.
            if( listenerRef != null )
            {
                HttpTaskManager mgr = listenerRef.get();
                if( mgr != null )
                {
                    mgr.onTaskFinished( this , result );
                }
            }
            else if( listener != null )
            {
                try
                {
                    // Listeners always receive a non-null string.
                    String safeResult = result == null ? "" : result;
                    listener.onResult( this , endpointId , safeResult );
                } catch( Exception e )
                {
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    public static void addCommonValues( Context context , ContentValues values )
    {
        // Added to every request: the two keys go through AppUtils.encode, and the version code is
        // sent as decimal text.
        values.put( "app_key" , AppUtils.encode( "APP_KEY_PLACEHOLDER" ) );
        values.put( "user_key" , AppUtils.encode( AppSettings.getUserKey( context ) ) );
        values.put( "version" , Integer.toString( AppUtils.getVersionCode( context ) ) );
    }

    //---------------------------------------------------------------------------------------------
    public static String postValues( String url , ContentValues values )
    {
        // Starts empty, so a thrown exception and a null reply both end as an empty string; 10000
        // is passed as postForm's timeout argument.
        String result = "";

        try
        {
            result = HttpUtil.postForm( url , values , 10000 );
        } catch( Exception e )
        {
        }

        if( result == null )
        {
            result = "";
        }

        return result;
    }

    /**
     * Called on the main thread with the task, its endpoint id and the reply, which is never null.
     */
    public interface ResponseListener
    {
        public void onResult( ApiTask task , int endpoint , String result );
    }
}
