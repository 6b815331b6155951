/*
 * Holds per-format ad debug flags in two maps. A format that was never set reads as enabled and
 * not loading, and the setters overwrite any stored value. AdFormat gives each format a stable
 * integer code from 1 to 3 for conversion in both directions, and fromInt throws
 * IllegalArgumentException for any other number.
 */
package com.ixvotix.core.debug;

import java.util.HashMap;
import java.util.Map;

public class AdNetworkDebugSettings {
    private Map<AdFormat, Boolean> m_enabled = new HashMap<>();
    private Map<AdFormat, Boolean> m_loading = new HashMap<>();

    public boolean isFormatEnabled(AdFormat format) {
        if (!m_enabled.containsKey(format)) {
            return true;
        }
        return m_enabled.get(format);
    }

    public boolean isFormatLoading(AdFormat format) {
        if (!m_loading.containsKey(format)) {
            return false;
        }
        return m_loading.get(format);
    }

    public void setFormatEnabled(AdFormat format, boolean value) {
        m_enabled.put(format, value);
    }

    public void setFormatLoading(AdFormat format, boolean value) {
        m_loading.put(format, value);
    }

    public enum AdFormat {
        InterstitialAd(1),
        NativeBanner(2),
        RegularBanner(3);

        /**
         * Code returned by toInt. fromInt's switch must be kept in step with these values when a
         * format is added.
         */
        private int m_value;

        AdFormat(int value) {
            m_value = value;
        }

        public static AdFormat fromInt(int value) {
            switch (value) {
                case 1: return InterstitialAd;
                case 2: return NativeBanner;
                case 3: return RegularBanner;
            }
            throw new IllegalArgumentException();
        }

        public int toInt() { return m_value; }
    }
}
