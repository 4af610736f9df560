// Stand-in for SVGAPlayer (com.opensource.svgaplayer), which no registry serves: "decodes" an
// animation by answering, on the main thread, with an empty SVGAVideoEntity (nothing is read or
// fetched).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    private void answer(String source, ParseCompletion callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(new SVGAVideoEntity(source)));
        }
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        answer("assets/" + name, callback);
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        answer(String.valueOf(url), callback);
    }
}
