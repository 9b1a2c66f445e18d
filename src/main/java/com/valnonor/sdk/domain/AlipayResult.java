package com.valnonor.sdk.domain;

import java.util.Map;

/**
 * The map PayTask.payV2 answers; "9000" in resultStatus means paid.
 */
public class AlipayResult {
    private String resultStatus;

    public AlipayResult(Map<String, String> result) {
        if (result != null) {
            resultStatus = result.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
