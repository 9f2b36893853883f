/*
 * Shows a non-cancelable dialog with a looping loading animation while the RefCounter base class
 * has holders. onFirstAcquire builds and shows the dialog, and onLastRelease stops the animation
 * and dismisses it. A back press runs the base class's listener when one is set. Otherwise it
 * falls back to the default Dialog behaviour, which does not close a non-cancelable dialog.
 */
package com.zentevio.ccmradio.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.xwlib.RefCounter;

public class WaitDialog extends RefCounter
{
    Dialog dialog;
    Animation loadingAnimation;
    ImageView loadingIcon;
    
    @Override
    protected void onFirstAcquire(Context cx)
    {
        if (dialog == null)
        {
            try {
                dialog = new Dialog(cx, R.style.WaitDialogTheme) {
                    @Override
                    public void onBackPressed()
                    {
                        if (WaitDialog.this.listener != null)
                            WaitDialog.this.listener.run();
                        else
                            super.onBackPressed();
                    }
                };
                dialog.setContentView(R.layout.dialog_wait);
                dialog.setCancelable(false);
                
                loadingIcon = (ImageView) dialog.findViewById(R.id.ivLoading);
                dialog.show();
                
                loadingAnimation = AnimationUtils.loadAnimation(cx, R.anim.wait_play);
                // INFINITE keeps the icon spinning until onLastRelease cancels it.
                loadingAnimation.setRepeatCount(Animation.INFINITE);
                loadingIcon.startAnimation(loadingAnimation);
            }
            catch (Exception e) { }
        }
    }
    
    @Override
    protected void onLastRelease()
    {
        if (dialog != null)
        {
            try {
                loadingAnimation.cancel();
                dialog.dismiss();
            }
            catch (Exception e) { }
            
            // Both fields are cleared even when dismiss throws, so the next first acquire builds a
            // fresh dialog.
            loadingAnimation = null;
            dialog = null;
        }
    }

}
