/*
 * Starts and stops the live timer and registers ObserTimeListener tick observers.
 */
package tv.athena.live.component.business.broadcasting.accessibility.time


interface ITimerApi {
    fun startTimer()

    fun stopTimer()

    fun addObserTimeListener(listener: ObserTimeListener)
}
