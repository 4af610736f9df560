/*
 * Gives the app's log facade the name Logger for the Logging package.
 */
package Logging

typealias Logger = app.log.LogFacade
