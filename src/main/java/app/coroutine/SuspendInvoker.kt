/*
 * Calls a suspending one-argument function from a suspend context and returns its result
 * unchanged.
 */
package app.coroutine

suspend fun invokeSuspended(function: suspend (Any?) -> Any?, value: Any?): Any? = function(value)
