// Stand-in for the ad service's request (not served here); it carries the test device ids.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    final List<String> testDevices;

    AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String testDeviceId) {
            testDevices.add(testDeviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
