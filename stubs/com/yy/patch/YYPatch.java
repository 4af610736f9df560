// Stand-in for the native bsdiff patcher of the update library (a native library no registry
// serves): it builds no file and answers failure, so an update falls back to the whole package.
package com.yy.patch;

public final class YYPatch {
    private YYPatch() {
    }

    public static int patch(String oldPath, String newPath, String patchPath) {
        return -1;
    }
}
