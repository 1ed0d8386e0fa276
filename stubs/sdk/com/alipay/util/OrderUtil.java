// Stand-in for the Alipay SDK demo's order helper: checks PartnerConfig, builds the order info
// string and signs it.
package com.alipay.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OrderUtil {
    /** The signature algorithm name; getSignType() returns it as a payment parameter. */
    public static final String SIGN_ALGORITHM = "RSA";

    /** True when PartnerConfig has a non-empty partner and seller. */
    public boolean checkInfo() {
        return notEmpty(PartnerConfig.PARTNER) && notEmpty(PartnerConfig.SELLER);
    }

    /** Order info as key="value" pairs joined by '&'. */
    public String getOrderInfo(String outTradeNo, String subject, String body, String totalFee) {
        return "partner=\"" + PartnerConfig.PARTNER + "\""
                + "&seller=\"" + PartnerConfig.SELLER + "\""
                + "&out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + totalFee + "\"";
    }

    /**
     * The sign-type parameter. The payment screen appends it to the pay info after '&', so it
     * is given in the same key="value" form as the order info.
     */
    public String getSignType() {
        return "sign_type=\"" + SIGN_ALGORITHM + "\"";
    }

    /**
     * A real RSA signature needs the merchant's private key, which the stand-in does not have.
     * This stand-in "signs" with no private key: it returns the Base64 SHA-1 digest of the
     * content. ResultChecker checks results against the same digest.
     */
    public String sign(String signType, String content) {
        return digest(content);
    }

    static String digest(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] d = md.digest(String.valueOf(content).getBytes("UTF-8"));
            return Base64.encodeToString(d, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
