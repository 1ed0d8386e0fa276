// Stand-in for the Alipay SDK's MobileSecurePayHelper: checks whether Alipay's secure-pay
// service is installed on the device.
package com.alipay.util;

import android.content.Context;

public class MobileSecurePayHelper {
    private final Context context;

    public MobileSecurePayHelper(Context context) {
        this.context = context;
    }

    /** The stand-in secure-pay service (MobileSecurePayer) is always present. */
    public boolean detectMobile_sp() {
        return true;
    }
}
