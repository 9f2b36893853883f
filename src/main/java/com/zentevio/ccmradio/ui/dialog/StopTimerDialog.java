/*
 * Lets the user pick a stop-timer length or cancel a running one, storing the end time as epoch
 * millis through AppSettings. Picking one of seven preset lengths stores now plus that many
 * minutes and closes with action 1. The stop button stores 0 and closes with action 2. When a
 * future end time is already stored, a TimerHandler ticks once a second on the main thread to show
 * the remaining m:ss. closeWithResult removes pending ticks so none fire after closing.
 */
package com.zentevio.ccmradio.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;

public class StopTimerDialog extends BaseDialog
{
    private static final String TAG = StopTimerDialog.class.getSimpleName();

    TextView timeViews[];
    TextView remainView;
    Button stopButton;
    /**
     * Preset lengths in minutes; index n matches timeViews[n] and the tvTime id numbered n+1 in
     * the click switch.
     */
    int minuteOptions[];
    int selectedIndex = 0;
    int selectedMinutes = 0;

    /**
     * Stored end time in epoch millis, or 0 when no timer is running; refreshRemaining and the
     * handler count down to it.
     */
    long endTimeMillis = 0;
    /**
     * Created only when a timer is running at open; null otherwise and after closing.
     */
    TimerHandler timer = null;

    //---------------------------------------------------------------------------------------------
    public StopTimerDialog( final Context context )
    {
        super( context );

        setContentView( R.layout.dialog_stop_time );

        String textMin = context.getResources().getString( R.string.timer_minute );

        minuteOptions = new int[7];
        minuteOptions[0] = 10;
        minuteOptions[1] = 15;
        minuteOptions[2] = 30;
        minuteOptions[3] = 45;
        minuteOptions[4] = 60;
        minuteOptions[5] = 90;
        minuteOptions[6] = 120;

        timeViews = new TextView[7];
        timeViews[0] = (TextView)findViewById( R.id.tvTime1 );
        timeViews[1] = (TextView)findViewById( R.id.tvTime2 );
        timeViews[2] = (TextView)findViewById( R.id.tvTime3 );
        timeViews[3] = (TextView)findViewById( R.id.tvTime4 );
        timeViews[4] = (TextView)findViewById( R.id.tvTime5 );
        timeViews[5] = (TextView)findViewById( R.id.tvTime6 );
        timeViews[6] = (TextView)findViewById( R.id.tvTime7 );

        for( int n = 0; n < minuteOptions.length; ++n )
        {
            // Each label is the number plus the localized minute word, such as 45 followed by
            // timer_minute.
            String txt = Integer.toString( minuteOptions[n] ) + " " + textMin;
            timeViews[n].setText( txt );

            timeViews[n].setOnClickListener( clickListener );
        }

        stopButton = (Button)findViewById( R.id.btnStopTimer );
        remainView = (TextView)findViewById( R.id.tvRemainTime );
        findViewById( R.id.btnCancel ).setOnClickListener( clickListener );

        endTimeMillis = AppSettings.getReservedStopTime( context );
        // A past end time counts as no timer, so the stop button and remaining time stay hidden.
        if( endTimeMillis < AppUtils.currentTimeMillis() )
        {
            endTimeMillis = 0;
        }

        if( endTimeMillis > 0 )
        {
            stopButton.setVisibility( View.VISIBLE );
            remainView.setVisibility( View.VISIBLE );

            stopButton.setOnClickListener( clickListener );

            timer = new TimerHandler();
            // Draws the remaining time at once so the view is not blank until the first tick a
            // second later.
            refreshRemaining();
            timer.sendEmptyMessageDelayed( 0 , 1000 );
        }
        else
        {
            stopButton.setVisibility( View.GONE );
            remainView.setVisibility( View.GONE );
        }


        refreshRemaining();
    }

    //---------------------------------------------------------------------------------------------
    void closeWithResult( int result )
    {
        // The listener has already run by the time queued ticks are removed; removing them stops
        // the handler from rescheduling itself after the dialog is gone.
        dismissWithResult( result , 0 );

        if( timer != null )
        {
            timer.removeMessages( 0 );
            timer = null;
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        closeWithResult( 2 );
    }

    //---------------------------------------------------------------------------------------------
    void selectMinutes( int n )
    {
        // n is 0 to 6 from the click switch, so index 2 gives 30 minutes.
        selectedMinutes = minuteOptions[n];
        startTimer( selectedMinutes );

        closeWithResult( 1 );
    }

    //---------------------------------------------------------------------------------------------
    void startTimer( int minutes )
    {
        if( minutes > 0 )
        {
            long millis = AppUtils.currentTimeMillis();
            // For 30 minutes this adds 30*60*1000 = 1,800,000 ms to now; the minute math is int,
            // then added to the long.
            millis = millis + (minutes * 60) * 1000;

            AppSettings.setReservedStopTime( getContext() , millis );
        }
    }

    //---------------------------------------------------------------------------------------------
    void stopTimer()
    {
        // 0 means no reserved stop, which the constructor also reads back as no timer.
        AppSettings.setReservedStopTime( getContext() , 0L );

        closeWithResult( 2 );
    }

    //---------------------------------------------------------------------------------------------
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View view )
        {
            switch( view.getId() )
            {
                case R.id.tvTime1:
                    selectMinutes( 0 );
                    break;
                case R.id.tvTime2:
                    selectMinutes( 1 );
                    break;
                case R.id.tvTime3:
                    selectMinutes( 2 );
                    break;
                case R.id.tvTime4:
                    selectMinutes( 3 );
                    break;
                case R.id.tvTime5:
                    selectMinutes( 4 );
                    break;
                case R.id.tvTime6:
                    selectMinutes( 5 );
                    break;
                case R.id.tvTime7:
                    selectMinutes( 6 );
                    break;

                case R.id.btnStopTimer:
                    stopTimer();
                    break;

                case R.id.btnCancel:
                    closeWithResult( 2 );
                    break;

                default:
                    break;
            }

        }

    };

    //---------------------------------------------------------------------------------------------
    void refreshRemaining()
    {
        long now = AppUtils.currentTimeMillis();

        // Nothing is drawn once the end has passed. For example, 125000 ms left gives 125 seconds,
        // shown as 2:05.
        if( now <= endTimeMillis )
        {
            long diff = endTimeMillis - now;
            int seconds = (int)diff / 1000;
            int minutes = seconds / 60;
            seconds = seconds % 60;

            String txt = String.format( "%d:%02d" , minutes , seconds );
            remainView.setText( txt );
        }
    }

    //---------------------------------------------------------------------------------------------
    void onTimeUp()
    {
        endTimeMillis = 0;
        // Ends the once-a-second loop. The text is set to 0:00 here because refreshRemaining draws
        // nothing past the end.
        timer.removeMessages( 0 );
        remainView.setText( "0:00" );
    }

    //---------------------------------------------------------------------------------------------
    class TimerHandler extends Handler
    {
        /**
         * Each tick either ends the countdown or redraws and queues the next tick 1000 ms later,
         * so at most one message is pending at a time.
         */
        @Override
        public void handleMessage( Message msg )
        {

            long now = AppUtils.currentTimeMillis();

            if( endTimeMillis <= now )
            {
                onTimeUp();
            }
            else
            {
                refreshRemaining();

                timer.sendEmptyMessageDelayed( 0 , 1000 );
            }
        }
    }

}
