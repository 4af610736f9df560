// Stand-in for the Hydra RPC channel SDK (com.irpcservice): a numeric broadcast group.
package com.irpcservice

data class DigitGroup(val type: Long, val id: Long)
