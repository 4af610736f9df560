package com.dorvarex.girgir.videobeauty.bean;

/**
 * A downloadable beauty file (sticker or filter pack): its id, name, group, where it comes from
 * (url, md5, icon), where it was unpacked (beautyFilePath) and how far it got (fileState).
 */
public class BeautyFileWrapper {

    /** NONE: not fetched; DOWNLAODING/DOWNLODED: zip being/been fetched; DONE: unpacked; FAIL: failed. */
    public enum FileState {
        NONE,
        DOWNLAODING,
        DOWNLODED,
        DONE,
        FAIL
    }

    public int id;
    public String name;
    public int groupId;
    public String url;
    public String md5;
    public String iconUrl;
    public String beautyFilePath;
    public String lutIntensity;
    public FileState fileState = FileState.NONE;

    /** Usable: unpacked and named. */
    public boolean isValid() {
        return fileState == FileState.DONE && name != null;
    }
}
