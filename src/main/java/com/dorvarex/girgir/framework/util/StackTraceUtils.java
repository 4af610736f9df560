/*
 * Turns a stack trace array into text with one element per line, dropping the first three
 * elements.
 */
package com.dorvarex.girgir.framework.util;

public class StackTraceUtils {

    // 格式化堆栈信息
    public static String formatStackTrace(StackTraceElement[] stackTrace) {
        StringBuilder stackTraceStringBuilder = new StringBuilder();
        // 进行堆栈信息格式化，去掉无用信息
        for (int i = 3; i < stackTrace.length; i++) {
            stackTraceStringBuilder.append(stackTrace[i].toString());
            stackTraceStringBuilder.append("\n");
        }

        return stackTraceStringBuilder.toString();
    }

    // 拼接消息与当前堆栈信息，结果未输出
    public static void logWithStack(String tag, String message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuilder msg = new StringBuilder().append(message);
        msg.append(formatStackTrace(stackTrace));
    }
}
