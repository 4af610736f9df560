/*
 * Carries one feedback report from the caller to the feedback service. Instances come only from
 * Builder, which requires the sender's guid, app id and message and takes the other fields through
 * optional setters. LogFlushTask reads these fields to build the upload request and calls the
 * status listener as the upload goes on.
 */
package tv.athena.feedback.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One feedback report: who sends it, the text, the attached pictures and log files, and who is
 * told how the upload goes.
 */
public class FeedbackData {

    /** Told how the report's upload goes; each method has a no-op default. */
    public interface FeedbackStatusListener {
        /**
         * LogFlushTask reports NO_LOG when no log file could be packed, and UPLOAD_FAILED when a
         * packed report did not get response code 0.
         */
        enum FailReason {
            NETWORK_ERROR,
            UPLOAD_FAILED,
            NO_LOG
        }

        default void onSubmitting() {
        }

        default void onSubmitFinished(boolean suc) {
        }

        default void onProgressChange(int progress) {
        }

        default void onComplete() {
        }

        default void onFailure(FailReason failReason) {
        }
    }

    /**
     * These required fields are fixed at construction, and the Builder does not reject null for
     * them.
     */
    public final String guid;
    public final long appId;
    public final String feedbackMsg;
    public List<String> attachments = new ArrayList<>();
    public String hdid;
    public String extraInfo;
    public List<File> logFiles = new ArrayList<>();
    public String title;
    public String version;
    public FeedbackStatusListener statusListener;

    /**
     * Takes the builder's list objects as they are, so two reports built from one Builder share
     * the same attachment list and the same log-file list.
     */
    private FeedbackData(Builder builder) {
        guid = builder.guid;
        appId = builder.appId;
        feedbackMsg = builder.feedbackMsg;
        attachments = builder.attachments;
        hdid = builder.hdid;
        extraInfo = builder.extraInfo;
        logFiles = builder.logFiles;
        title = builder.title;
        version = builder.version;
        statusListener = builder.statusListener;
    }

    public static class Builder {
        private final String guid;
        private final long appId;
        private final String feedbackMsg;
        private List<String> attachments = new ArrayList<>();
        private String hdid;
        private String extraInfo;
        private List<File> logFiles = new ArrayList<>();
        private String title;
        private String version;
        private FeedbackStatusListener statusListener;

        public Builder(String guid, long appId, String feedbackMsg) {
            this.guid = guid;
            this.appId = appId;
            this.feedbackMsg = feedbackMsg;
        }

        public Builder attachments(List<String> attachments) {
            // Copies the given list, so later edits by the caller do not reach the report; a null
            // list throws NullPointerException.
            this.attachments = new ArrayList<>(attachments);
            return this;
        }

        public Builder hdid(String hdid) {
            this.hdid = hdid;
            return this;
        }

        public Builder extraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder logFiles(List<File> logFiles) {
            // Copies the list in the same way as attachments; LogFlushTask later skips any entry
            // that is not an existing file.
            this.logFiles = new ArrayList<>(logFiles);
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder statusListener(FeedbackStatusListener statusListener) {
            this.statusListener = statusListener;
            return this;
        }

        public FeedbackData build() {
            return new FeedbackData(this);
        }
    }
}
