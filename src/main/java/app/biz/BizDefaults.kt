/*
 * An empty singleton object with no fields or methods.
 */
package app.biz

object BizDefaults {

}
