/*
 * Shows a notice before the tube list and counts confirmations through AppSettings. For the first
 * showings only OK is offered. Once the stored count is above 5 a checkbox appears, and confirming
 * with it ticked stores a flag to hide the popup. OK reports action 1 and back reports action 2.
 */
package com.zentevio.ccmradio.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.config.AppSettings;

public class TubeNoticeDialog extends BaseDialog
{
    int showCount;
    Button okButton;
    CheckBox hideCheckBox;
    boolean noticeHidden = false;

    //---------------------------------------------------------------------------------------------
    public TubeNoticeDialog( final Context context )
    {
        super( context );

        setContentView( R.layout.dialog_tube_notice );

        okButton = (Button) findViewById( R.id.btnOK );
        okButton.setOnClickListener( clickListener );

        showCount = AppSettings.getTubeNoticeCount( context );
        hideCheckBox =  (CheckBox)findViewById( R.id.chkHide );
        // Counts up to 5 hide the checkbox and 6 or more show it, so a count of 5 still hides it.
        if( showCount <= 5 )
        {
            hideCheckBox.setVisibility( View.GONE );
        }
        else
        {
            hideCheckBox.setVisibility( View.VISIBLE );
        }

    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        dismissWithResult( 2 , 0 );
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
                    confirm();
                    break;

                case R.id.btnCancel:
                    dismissWithResult( 2 , 0 );
                    break;

                default:
                    break;
            }
        }
    };

    //---------------------------------------------------------------------------------------------
    void confirm()
    {
        // The count rises only while it is 5 or less, so it stops at 6 and the checkbox stays
        // visible from then on.
        if( showCount <= 5 )
        {
            AppSettings.setTubeNoticeCount( getContext() , showCount + 1 );
        }
        else
        {
            if( hideCheckBox.isChecked() == true )
            {
                AppSettings.setHideTubeNoticePopup( getContext() , true );
            }
        }

        dismissWithResult( 1 , 0 );
    }

}
