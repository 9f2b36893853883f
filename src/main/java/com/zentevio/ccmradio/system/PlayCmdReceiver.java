/*
 * Empty abstract BroadcastReceiver; subclasses supply all receiving behaviour.
 */
package com.zentevio.ccmradio.system;

import android.content.BroadcastReceiver;

public abstract class PlayCmdReceiver extends BroadcastReceiver
{
}
