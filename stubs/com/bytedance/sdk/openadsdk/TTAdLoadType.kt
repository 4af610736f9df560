// Stand-in for the CSJ (Pangle) ad SDK's load type enum: no ad SDK is served; only the names callers use.
package com.bytedance.sdk.openadsdk

enum class TTAdLoadType {
    UNKNOWN,
    LOAD,
    PRELOAD
}
