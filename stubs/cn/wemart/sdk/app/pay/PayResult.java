// Stand-in for the Wemart SDK's PayResult: reads the status out of an Alipay answer
// (resultStatus={..};memo={..};result={..}).
package cn.wemart.sdk.app.pay;

public class PayResult {

    private String mResultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                String value = part.substring("resultStatus=".length());
                if (value.startsWith("{") && value.endsWith("}")) {
                    value = value.substring(1, value.length() - 1);
                }
                mResultStatus = value;
            }
        }
    }

    public String getResultStatus() {
        return mResultStatus;
    }
}
