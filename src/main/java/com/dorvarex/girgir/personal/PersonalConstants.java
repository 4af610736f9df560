/*
 * Declares an empty final class in the personal package, with no members.
 */
package com.dorvarex.girgir.personal;

public final class PersonalConstants {
}
