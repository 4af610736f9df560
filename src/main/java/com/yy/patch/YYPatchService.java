/*
 * Runs a binary patch in the background. startPatch packs an old file path, an output path and a
 * patch file path into an intent and starts this IntentService. onHandleIntent runs on the
 * service's worker thread: it checks that both inputs exist, removes any earlier output, calls
 * YYPatch.patch and broadcasts the outcome. Callers learn the result only from the
 * ACTION_PATCH_BROADCAST broadcast, whose ARGUMENT_RESULT extra is 0 on success and -1 otherwise,
 * so a receiver for that action must be registered before a patch is started.
 */
package com.yy.patch;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.util.FileUtils2;

public class YYPatchService extends IntentService {

    /**
     * Private action and extra keys that carry the three paths from startPatch to onHandleIntent.
     */
    private static final String ACTION_PATCH    = "action_patch_service";
    private static final String ARGUMENT_OLD  = "argument_old";
    private static final String ARGUMENT_PATCH  = "argument_patch";
    private static final String ARGUMENT_NEW  = "argument_new";

    /**
     * Public so receivers can filter for the result broadcast and read its integer extra.
     */
    public static final String ACTION_PATCH_BROADCAST    = "action_patch_broadcast";
    public static final String ARGUMENT_RESULT  = "argument_result";

    /**
     * Mind the argument order: old path, then output path, then patch path; a null context returns
     * without starting anything.
     */
    public static void startPatch(Context context, String oldFilePath, String newFilePath, String patchFilePatch) {
        new StringBuilder().append("patch():").append(context).append(" oldFilePath:").append(oldFilePath)
                .append(" newFilePath:").append(newFilePath).append(" patchFilePatch:").append(patchFilePatch);
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, YYPatchService.class);
        intent.setAction(ACTION_PATCH);
        intent.putExtra(ARGUMENT_OLD, oldFilePath);
        intent.putExtra(ARGUMENT_NEW, newFilePath);
        intent.putExtra(ARGUMENT_PATCH, patchFilePatch);

        new StringBuilder().append("patch():").append(oldFilePath);
        context.startService(intent);
    }

    public YYPatchService() {
        super(YYPatchService.class.getSimpleName());
    }


    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!ACTION_PATCH.equals(action)) {
            return;
        }
        String oldPath = intent.getStringExtra(ARGUMENT_OLD);
        String newPath = intent.getStringExtra(ARGUMENT_NEW);
        String patchPath = intent.getStringExtra(ARGUMENT_PATCH);
        // If either input is missing, the work ends here with no broadcast, so a listener waiting
        // for a result hears nothing.
        if (!FileUtils2.fileExists(oldPath) || ! FileUtils2.fileExists(patchPath)) {
            return;
        }

        // Clears any earlier output so the patch writes a fresh file.
        if (FileUtils2.fileExists(newPath)) {
            FileUtils2.deleteFile(newPath);
        }

        boolean success = false;
        long start = System.currentTimeMillis();
        try {
            // Only a return value of 0 counts as success; any other value, or a thrown exception,
            // leads to the -1 broadcast.
            success = YYPatch.patch(oldPath, newPath, patchPath) == 0;
            new StringBuilder().append("time of patch(bsdiff):").append(System.currentTimeMillis() - start);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 reports success, -1 reports failure
        notifyPatchResult(success ? 0 : -1);
        System.gc();
    }

    public final void notifyPatchResult(int result) {
        new StringBuilder().append("notifyPatchResult: code: ").append(result);
        Intent it = new Intent(ACTION_PATCH_BROADCAST);
        it.putExtra(ARGUMENT_RESULT, result);
        sendBroadcast(it);
    }
}
