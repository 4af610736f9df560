// Stand-in for the IM cloud SDK (com.syroren.im): the error its completions report.
package com.syroren.im;

public class Error {
    public final int code;
    /** The same code under the name some callers use. */
    public final int 娬;
    public final String desc;
    public java.util.Map<String, String> extraInfo;

    public Error(int code, String desc) {
        this.code = code;
        this.娬 = code;
        this.desc = desc;
    }

    public Error(int code, String desc, java.util.Map<String, String> extraInfo) {
        this(code, desc);
        this.extraInfo = extraInfo;
    }

    public Error(String desc) {
        this(-1, desc);
    }

    /** The description under the name some callers use. */
    public String get忹() {
        return desc;
    }

    /** The extra info under the name some callers use. */
    public java.util.Map<String, String> get弐() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", desc=" + desc + (extraInfo == null ? "" : ", extra=" + extraInfo) + "}";
    }
}
