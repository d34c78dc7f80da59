package app.scenario

/**
 * A set of notification messages; populate appends this scenario's messages to a list. Kotlin
 * form of Scenario.java, whose populate(list, continuation) is this suspend function as Java sees it.
 */
abstract class Scenario {
    @JvmField val messages = ArrayList<PushMessage>()

    abstract suspend fun populate(list: ArrayList<PushMessage>)

    suspend fun getMessages(): ArrayList<PushMessage> = ScenarioCollector(this).collect()
}
