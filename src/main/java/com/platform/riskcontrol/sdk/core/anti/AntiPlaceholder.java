package com.platform.riskcontrol.sdk.core.anti;

/**
 * Class with no members, so it carries no state or behavior.
 */
public class AntiPlaceholder {
}
