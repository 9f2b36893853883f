// Stand-in for the YouTube player library (not served here): the activity that hosts the player.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
