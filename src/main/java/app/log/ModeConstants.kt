/*
 * Singleton of five mutable Int values that start at 1 through 5; any code may reassign them.
 */
package app.log

object ModeConstants {
    var modeOne = 1
    var modeTwo = 2
    var modeThree = 3
    var modeFour = 4
    var modeFive = 5
}
