/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.dorvarex.girgir.commonresource.mediapreview

class CivilizationHolder
