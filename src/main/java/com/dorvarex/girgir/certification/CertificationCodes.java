/*
 * Holds two fixed Long codes; codeLoginAlias refers to the same Long object as codeRegister.
 */
package com.dorvarex.girgir.certification;

public final class CertificationCodes {

    public static final Long codeRegister = 1081087509L;
    public static final Long codeLogin = 1044144755L;

    public static final Long codeLoginAlias = codeRegister;
}
