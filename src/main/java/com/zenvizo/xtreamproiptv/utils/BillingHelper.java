package com.zenvizo.xtreamproiptv.utils;

/**
 * Stand-in for the billing service: the app holds no purchase flow, so the license is never
 * premium.
 */
public final class BillingHelper {
    private BillingHelper() {
    }

    public static final class LicenseState {
        private static boolean premium;

        private LicenseState() {
        }

        public static boolean isPremium() {
            return premium;
        }
    }
}
