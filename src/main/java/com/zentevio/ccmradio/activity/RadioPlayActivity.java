/*
 * Shows the activity_radio_play layout and nothing more; the class holds no state or playback
 * logic.
 */
package com.zentevio.ccmradio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zentevio.ccmradio.R;

public class RadioPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_play);
    }
}
