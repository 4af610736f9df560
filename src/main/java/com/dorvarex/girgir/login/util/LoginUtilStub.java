/*
 * Declares an empty class with no fields or methods.
 */
package com.dorvarex.girgir.login.util;

public class LoginUtilStub {
}
