// Stand-in for the photo picker of the vendor's UI library (com.yy.simpleui.photo): the picked or
// cropped photo's Uri in a result intent.
package com.yy.simpleui.photo;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class UPhoto {
    public static Uri getOutput(Intent data) {
        if (data == null) return null;
        Uri output = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return output != null ? output : data.getData();
    }
}
