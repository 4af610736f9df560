/*
 * Completion for a token refresh that reports the outcome to RequestTracker with the token field
 * and then forwards it to an optional caller completion. On failure, HMR's refresh-failure
 * handling runs before the report and the forwarding.
 */
package com.syroren.im;

import com.syroren.im._internals.utility.RequestTracker;

final class RefreshTokenWithCompletion implements HMR.Completion {
    public long token;
    public HMR.Completion completion;

    @Override
    public void onSuccess() {
        RequestTracker.reportSuccess("HMRRefreshTokenWithCompletion", token);
        if (completion != null) {
            completion.onSuccess();
        }
    }

    @Override
    public void onFailed(Error error) {
        HMR.handleRefreshTokenFailure();
        RequestTracker.reportFailure("HMRRefreshTokenWithCompletion", token, error);
        if (completion != null) {
            completion.onFailed(error);
        }
    }
}
