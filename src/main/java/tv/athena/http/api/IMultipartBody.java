package tv.athena.http.api;

import java.io.File;

/** A file sent as one part of a multipart request. */
public interface IMultipartBody {
    String getName();

    String getFileName();

    String getMimeType();

    File getFile();
}
