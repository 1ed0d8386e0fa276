// Stand-in for the Alipay SDK demo's ResultChecker: checks the signature in the secure-pay
// service's answer (resultStatus={..};memo={..};result={..}).
package com.alipay.util;

public class ResultChecker {
    /** Nothing to verify: the answer is not a completed payment or is malformed. */
    public static final int RESULT_INVALID_PARAM = 0;
    /** The answer claims a payment but its signature does not match. */
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    /** The answer claims a payment and its signature matches. */
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    private final String result;

    public ResultChecker(String result) {
        this.result = result;
    }

    public int checkSign() {
        if (result == null) return RESULT_INVALID_PARAM;
        String status = field("resultStatus={", "}");
        if (!MobileSecurePayer.STATUS_PAID.equals(status)) {
            // An unpaid answer carries no payment to vouch for.
            return RESULT_INVALID_PARAM;
        }
        int start = result.indexOf("result={");
        int end = result.lastIndexOf('}');
        if (start < 0 || end < start) return RESULT_CHECK_SIGN_FAILED;
        String body = result.substring(start + "result={".length(), end);
        int typeAt = body.indexOf("&sign_type=");
        int signAt = body.indexOf("&sign=\"");
        if (typeAt < 0 || signAt < 0) return RESULT_CHECK_SIGN_FAILED;
        String content = body.substring(0, typeAt);
        int signEnd = body.indexOf('"', signAt + "&sign=\"".length());
        if (signEnd < 0) return RESULT_CHECK_SIGN_FAILED;
        String sign = body.substring(signAt + "&sign=\"".length(), signEnd);
        return OrderUtil.digest(content).equals(sign)
                ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
    }

    private String field(String open, String close) {
        int s = result.indexOf(open);
        if (s < 0) return null;
        s += open.length();
        int e = result.indexOf(close, s);
        return e < 0 ? null : result.substring(s, e);
    }
}
