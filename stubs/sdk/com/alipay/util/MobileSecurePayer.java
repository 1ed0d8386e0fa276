// Stand-in for the Alipay SDK's MobileSecurePayer: hands the signed order to the secure-pay
// service and posts its answer to the caller's Handler as
// resultStatus={CODE};memo={TEXT};result={CONTENT}.
// The stand-in takes no money, so by default it answers "not paid" (6001, cancelled by user).
// A test may switch it to answering "paid" (9000) through setAnswerPaidForTest.
package com.alipay.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {
    public static final String STATUS_PAID = "9000";
    public static final String STATUS_CANCELLED = "6001";

    private static volatile boolean answerPaidForTest = false;

    /** For tests only: make pay() answer paid (true) or unpaid (false, the default). */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaidForTest = paid;
    }

    public boolean pay(String info, Handler handler, int what, Activity activity) {
        if (info == null || handler == null) return false;
        final String result;
        if (answerPaidForTest) {
            // The paid answer carries the order content back with a stand-in signature that
            // ResultChecker can verify.
            int signAt = info.indexOf("&sign=");
            String order = signAt >= 0 ? info.substring(0, signAt) : info;
            String content = order + "&success=\"true\"";
            result = "resultStatus={" + STATUS_PAID + "};memo={支付成功};result={" + content
                    + "&sign_type=\"" + OrderUtil.SIGN_ALGORITHM + "\""
                    + "&sign=\"" + OrderUtil.digest(content) + "\"}";
        } else {
            result = "resultStatus={" + STATUS_CANCELLED + "};memo={用户中途取消，订单未支付};result={}";
        }
        Message msg = handler.obtainMessage(what, result);
        handler.sendMessage(msg);
        return true;
    }
}
