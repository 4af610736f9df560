/*
 * Holds fixed Long codes as constants; codeAuthAlias refers to the same Long object as codeVerify.
 */
package com.dorvarex.girgir;

public final class ErrorCodes
{

	public static final Long codeCancel = 2147483744L;
	public static final Long codeTimeout = 2147483743L;

	public static final Long codeVerify = 1081087509L;
	public static final Long codeAuth = 1044144755L;

	public static final Long codeAuthAlias = codeVerify;


}
