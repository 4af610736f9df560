// Stand-in for SVGAPlayer (com.opensource.svgaplayer), which no registry serves: the texts and
// images put into an animation's named slots (kept, not drawn).
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.StaticLayout;
import android.text.TextPaint;
import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {
    private final Map<String, Object> slots = new HashMap<>();

    public void setDynamicText(String text, TextPaint paint, String key) {
        slots.put(key, text);
    }

    public void setDynamicText(StaticLayout layout, String key) {
        slots.put(key, layout.getText());
    }

    public void setDynamicImage(String url, String key) {
        slots.put(key, url);
    }

    public void setDynamicImage(Bitmap bitmap, String key) {
        slots.put(key, bitmap);
    }

    /** Text slots drawn by a provider, keyed by slot. */
    public void setTextLayoutProviders(Map<String, ? extends kotlin.jvm.functions.Function1<SVGASprite, ?>> providers) {
        slots.putAll(providers);
    }

    public Map<String, Object> getSlots() {
        return slots;
    }

    public void clearDynamicObjects() {
        slots.clear();
    }
}
