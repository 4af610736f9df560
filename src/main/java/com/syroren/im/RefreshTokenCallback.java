/*
 * Completion for a token refresh that reports the outcome to RequestTracker under a fixed name
 * with the token field, and on failure first runs HMR's refresh-failure handling.
 */
package com.syroren.im;

import com.syroren.im._internals.utility.RequestTracker;

final class RefreshTokenCallback implements HMR.Completion {
    public long token;

    @Override
    public void onSuccess() {
        RequestTracker.reportSuccess("HMRRefreshToken", token);
    }

    @Override
    public void onFailed(Error error) {
        HMR.handleRefreshTokenFailure();
        RequestTracker.reportFailure("HMRRefreshToken", token, error);
    }
}
