/*
 * Empty final class with no members, declaring a type in the core package.
 */
package com.platform.riskcontrol.sdk.core;

public final class SdkPlaceholder {
}
