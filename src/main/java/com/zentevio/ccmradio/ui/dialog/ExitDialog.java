/*
 * Shows an exit confirmation that may carry an ad icon, and reports OK as action 1 and cancel as
 * action 2 through BaseDialog. When the ad type is 1 or no ad key is stored, the message and
 * buttons show at once. Otherwise an AdIconLoader starts and a wait view stays up until its
 * onResult callback. That callback reveals the buttons and falls back to the message if loading
 * failed. contentReady blocks the back key and ad taps until one of these two paths has run.
 */
package com.zentevio.ccmradio.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.ads.AdIconLoader;
import com.zentevio.ccmradio.config.ConfigPrefs;

public class ExitDialog extends BaseDialog implements AdIconLoader.LoadListener
{
    boolean closable            = false;
    /**
     * Set once the buttons are shown; until then back and ad taps are ignored.
     */
    boolean contentReady        = false;

    Button okButton;
    Button cancelButton;
    LinearLayout waitLayout;
    LinearLayout contentLayout;
    LinearLayout adLayout;
    LinearLayout buttonLayout;
    TextView messageView;
    AdIconLoader adLoader;

    //---------------------------------------------------------------------------------------------
    public ExitDialog( final Context context )
    {
        super( context );

        setContentView( R.layout.dialog_exit );

        okButton = findViewById( R.id.btnOK );
        okButton.setOnClickListener( clickListener );
        // Hidden until content is ready, so the dialog cannot be closed while the ad is still
        // loading.
        okButton.setVisibility( View.GONE );
        cancelButton = findViewById( R.id.btnCancel );
        cancelButton.setOnClickListener( clickListener );
        cancelButton.setVisibility( View.GONE );

        waitLayout = findViewById( R.id.liWait );
        contentLayout = findViewById( R.id.liContent );
        adLayout = findViewById( R.id.liAd );
        buttonLayout = findViewById( R.id.liButton );

        // Touching outside does not close it; only the buttons and the overridden back key do.
        setCancelable( false );

        messageView = (TextView) findViewById( R.id.tvExitMsg );
        messageView.setVisibility( View.GONE );

        findViewById( R.id.ivImage ).setOnClickListener( clickListener );

        String adKey = ConfigPrefs.getPrefPogKey1( context );
        // Either condition skips the ad, so ad type 1 with a stored key still shows only the
        // message.
        if( ConfigPrefs.getAdType( context ) == 1 || adKey.isEmpty() == true )
        {
            waitLayout.setVisibility( View.GONE );
            okButton.setVisibility( View.VISIBLE );
            cancelButton.setVisibility( View.VISIBLE );
            contentReady = true;

            messageView.setVisibility( View.VISIBLE );
            adLayout.setVisibility( View.GONE );
        }
        else
        {
            adLoader = new AdIconLoader( context , "APP_KEY_PLACEHOLDER" , adKey );
            adLoader.bindViews( adLayout, R.id.ivImage, 0, 0 );
            adLoader.setListener( this );
            adLoader.loadAds();

            // The buttons stay hidden here; onResult is what shows them.
            waitLayout.setVisibility( View.VISIBLE );
            contentLayout.setVisibility( View.VISIBLE );
        }
    }

    @Override
    public void onBackPressed()
    {
        if( contentReady == true )
        {
            super.onBackPressed();
        }
    }

    //---------------------------------------------------------------------------------------------
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View view )
        {
            switch( view.getId() )
            {
                case R.id.btnOK:
                    dismissWithResult( 1 , 0 );
                    break;
                case R.id.btnCancel:
                    dismissWithResult( 2 , 0 );
                    break;

                case R.id.ivImage:
                    requestAd();
                    break;
                default:
                    break;
            }
        }
    };

    //---------------------------------------------------------------------------------------------
    void requestAd()
    {
        if( contentReady == true )
        {
            String pogKey = ConfigPrefs.getPrefPogKey1( getContext() );
            adLoader.reportHit(getContext(), pogKey);
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onResult( boolean success , final AdIconLoader icon )
    {
        // Runs on success and failure alike. On success the ad views bound to adLayout stay
        // visible instead of the message.
        waitLayout.setVisibility( View.GONE );
        okButton.setVisibility( View.VISIBLE );
        cancelButton.setVisibility( View.VISIBLE );
        contentReady = true;

        if( !success )
        {
            messageView.setVisibility( View.VISIBLE );
            adLayout.setVisibility( View.GONE );
        }
    }

}
