/*
 * URI helpers: the contacts display-photo path, computed once at class load, and an http/https
 * scheme test.
 */
package com.dorvarex.girgir.framework.util;

import android.net.Uri;
import android.provider.ContactsContract;

public class UriUtil {

    public static final String displayPhotoPath = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "display_photo").getPath();

    public static boolean isHttpUri(final Uri uri) {
        final String scheme = UriUtil.getUriScheme(uri);
        // Matching is case-sensitive, and a null uri or scheme gives false.
        return "https".equals(scheme) || "http".equals(scheme);
    }


    public static String getUriScheme(final Uri uri) {
        return (uri == null) ? null : uri.getScheme();
    }
}
