package com.dorvarex.girgir.framework.setting

/** The server environment the app talks to; [value] is the number it is stored under. */
enum class Env(val value: Int) {
    PRODUCT(1),
    TEST(2),
    DEV(3)
}
