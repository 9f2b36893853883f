package com.zentevio.ccmradio;

import com.zentevio.ccmradio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void mainStarts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + a);
    }
}
