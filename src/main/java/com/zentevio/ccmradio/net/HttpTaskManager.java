/*
 * Creates ApiTask instances bound to one Context, tracks those not yet finished, and relays each
 * result to the task's listener. A task made through createTask reports back via onTaskFinished,
 * which removes it from the list before calling the listener. cancelAll cancels and forgets every
 * tracked task, and finalize calls it when the manager is collected.
 */
package com.zentevio.ccmradio.net;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class HttpTaskManager
{
    private Context context;

    private ArrayList<ApiTask> tasks;

    //---------------------------------------------------------------------------------------------
    public HttpTaskManager( Context context )
    {
        this.context = context;

        tasks = new ArrayList<ApiTask>();
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void finalize()
    {
        cancelAll();
    }

    //---------------------------------------------------------------------------------------------
    public ApiTask createTask( int endpoint , ApiTask.ResponseListener listener )
    {
        // Passing this makes the task report to onTaskFinished rather than to listener directly;
        // the caller still has to add params and execute it.
        ApiTask task = new ApiTask( context , endpoint , listener , this );
        tasks.add( task );
        return task;
    }

    //---------------------------------------------------------------------------------------------
    public void cancelAll()
    {
        for( int n = 0; n < tasks.size(); ++n )
        {
            tasks.get( n ).cancel( true );
        }

        tasks.clear();
    }

    //---------------------------------------------------------------------------------------------
    public void onTaskFinished( ApiTask task , String result )
    {
        int n = tasks.indexOf( task );
        // A task not in the list, such as one dropped by cancelAll, is ignored and its listener is
        // not called.
        if( n >= 0 )
        {
            tasks.remove( n );

            if( task.listener != null )
            {
                try
                {
                    String safeResult = result == null ? "" : result;
                    task.listener.onResult( task , task.endpointId , safeResult );
                } catch( Exception e )
                {
                    // Log.e rejects a null message, so never pass one
                    Log.e( "HttpTaskMgr" , String.valueOf( e.getMessage() ) );
                }
            }
        }
    }

}
