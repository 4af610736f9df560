/*
 * Collects a sample rate and a channel count through setters that return the same instance, so
 * calls can be chained.
 */
package tv.athena.live.component.business.broadcasting.accessibility.audio

class Builder(playerTag: String) {
    private var sampleRate = 0
    private var channels = 0
    fun rate(rate: Int): Builder {
        sampleRate = rate
        return this
    }

    fun channels(channels: Int): Builder {
        this.channels = channels
        return this
    }

}
