/*
 * Declares an empty singleton object with no members or state.
 */
package util.observable

object SharedInstance
