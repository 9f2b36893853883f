/*
 * Full-screen dialog base that turns every way of closing into one callback carrying an action
 * code and a selection. Subclasses call dismissWithResult. The dismissed flag makes the dialog
 * close and the listener fire at most once, even if a button and the back key both trigger.
 */
package com.zentevio.ccmradio.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zentevio.ccmradio.R;

public class BaseDialog extends Dialog
{
    public interface DismissListener
    {
        void onResult( BaseDialog dlg, int action, int selected );
    }

    protected DismissListener listener = null;
    protected boolean dismissed = false;

    //---------------------------------------------------------------------------------------------
    public BaseDialog( final Context context )
    {
        super( context , R.style.FullScreenDialogTheme );

    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        // Back is reported as action 2, the same code the subclasses use for cancel or close.
        dismissWithResult( 2 , 0 );
    }

    //---------------------------------------------------------------------------------------------
    public void dismissWithResult( int action , int selected )
    {
        if( !dismissed )
        {
            dismissed = true;
            dismiss();

            if( listener != null )
            {
                listener.onResult( this , action , selected );
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    public void setListener( DismissListener resultListener )
    {
        listener = resultListener;
    }
}
