package com.obrinor.app.business.pay;

import java.util.Map;

/**
 * The answer of PayTask.payV2. A resultStatus of "9000" means paid; any other status means not
 * paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
