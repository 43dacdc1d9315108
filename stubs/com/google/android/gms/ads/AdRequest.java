/*
 * STAND-IN for the ad service's request (not served on the package registries): it only carries the
 * test-device ids that ActivityBase adds. No ad is fetched with it.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final List<String> m_testDevices;

    private AdRequest(List<String> testDevices) {
        m_testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> m_testDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            m_testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(m_testDevices);
        }
    }
}
