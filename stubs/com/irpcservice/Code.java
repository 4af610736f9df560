// Stand-in for the Hydra RPC channel SDK (com.irpcservice): a failure code and its description.
package com.irpcservice;

public class Code {
    private final String desc;
    private final int value;

    public Code(String desc, int value) {
        this.desc = desc;
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Code{value=" + value + ", desc=" + desc + "}";
    }
}
