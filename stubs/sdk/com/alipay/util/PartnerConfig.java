// Stand-in for the Alipay SDK's PartnerConfig: the merchant's partner id and seller account.
// STAND-IN VALUES ONLY: these are placeholders, not real Alipay accounts, and no keys are kept
// here. A real build puts the merchant's own values in this file.
package com.alipay.util;

public final class PartnerConfig {
    /** Stand-in placeholder partner id (not a real Alipay partner). */
    public static final String PARTNER = "STAND-IN-PARTNER-ID";
    /** Stand-in placeholder seller account (not a real Alipay account). */
    public static final String SELLER = "stand-in-seller@example.invalid";

    private PartnerConfig() {
    }
}
