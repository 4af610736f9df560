/*
 * Writes the dynamic detail page's view and comment outcomes to the app log under one tag, and
 * sends nothing else.
 */
package statistics

import log.LogUtil

/** The dynamic detail page's statistics. */
object DynamicStatistics {

    object Reporter {
        private const val TAG = "DynamicStatistics"

        /**
         * Logs which dynamic was viewed, whose it is, its source and the gender value.
         */
        fun reportView(sourceType: Int, gender: Int, dynamicId: Long, authorUid: Long) {
            LogUtil.info(TAG, "view dynamic $dynamicId of $authorUid from $sourceType, gender $gender")
        }

        fun reportCommentSuccess(type: Int, level: Int, commentId: Long) {
            LogUtil.info(TAG, "comment $commentId posted ($type, $level)")
        }

        /**
         * Unlike a success, a failure logs no comment id.
         */
        fun reportCommentFailure(type: Int, level: Int) {
            LogUtil.info(TAG, "comment failed ($type, $level)")
        }
    }
}
