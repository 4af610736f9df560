// Stand-in for the Luban image compression library (top.zibin.luban), not served by a registry.
// It compresses nothing: the listener gets the given file back, as the library does for a file
// already under its size threshold.
package top.zibin.luban;

import android.content.Context;

import java.io.File;

public class Luban {
    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private File file;
        private OnCompressListener listener;

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            if (listener == null) return;
            listener.onStart();
            if (file != null && file.exists()) {
                listener.onSuccess(file);
            } else {
                listener.onError(new IllegalArgumentException("no file to compress: " + file));
            }
        }
    }
}
