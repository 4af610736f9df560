// Stand-in for the crash reporting SDK (com.yy.sdk.crashreport), which no registry serves: the
// settings are kept; no crash is collected or sent.
package com.yy.sdk.crashreport;

public final class CrashReport {
    private CrashReport() {
    }

    public static class CrashReportBuilder {
        private String crashUrl;
        private String anrUrl;
        private String feedbackUrl;
        private String dauUrl;

        public CrashReportBuilder setCrashUrl(String url) {
            crashUrl = url;
            return this;
        }

        public CrashReportBuilder setAnrUrl(String url) {
            anrUrl = url;
            return this;
        }

        public CrashReportBuilder setFeedbackUrl(String url) {
            feedbackUrl = url;
            return this;
        }

        public CrashReportBuilder setDauUrl(String url) {
            dauUrl = url;
            return this;
        }
    }
}
