/*
 * Immutable single-string holder for levelRuleUrl, with value-based equality.
 */
package com.norvino.zenlara.bean.family

data class RuleUrlBean(
    val levelRuleUrl: String
)
