/*
 * Asks about a review and reports the choice through BaseDialog: OK as action 1, review as action
 * 11, close as action 2. Back also yields 2 via BaseDialog.onBackPressed.
 */
package com.zentevio.ccmradio.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zentevio.ccmradio.R;

public class ReviewDialog extends BaseDialog
{
    public ReviewDialog( final Context context )
    {
        super( context );

        setContentView( R.layout.dialog_review );

        ((Button)findViewById( R.id.btnOK )).setOnClickListener( clickListener );
        ((Button)findViewById( R.id.btnReview )).setOnClickListener( clickListener );
        ((Button)findViewById( R.id.btnClose )).setOnClickListener( clickListener );

        // Only the three buttons and the back key close it, each with its own action code.
        setCancelable( false );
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
                case R.id.btnReview:
                    // 11 sets the review choice apart from plain OK and close.
                    dismissWithResult( 11 , 0 );
                    break;
                case R.id.btnClose:
                    dismissWithResult( 2 , 0 );
                    break;

                default:
                    break;
            }
        }
    };
}
