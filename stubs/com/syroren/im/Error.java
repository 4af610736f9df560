// Stand-in for the IM cloud SDK (com.syroren.im): the error its completions report.
package com.syroren.im;

public class Error {
    public final int code;
    public final String desc;
    public java.util.Map<String, String> extraInfo;

    public Error(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Error(int code, String desc, java.util.Map<String, String> extraInfo) {
        this(code, desc);
        this.extraInfo = extraInfo;
    }

    public Error(String desc) {
        this(-1, desc);
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", desc=" + desc + (extraInfo == null ? "" : ", extra=" + extraInfo) + "}";
    }
}
