/*
 * Four states a recording can be in: initial, recording, released or error.
 */
package com.dorvarex.girgir.mediaservice.api

enum class AudioRecordState {
    INITIAL,
    RECORDING,
    RELEASED,
    ERROR
}
