/*
 * Hands scenario.messages to populate to be filled, then returns scenario.messages.
 */
package app.scenario

class ScenarioCollector(private val scenario: Scenario) {
    suspend fun collect(): ArrayList<PushMessage> {
        val source = scenario.messages
        scenario.populate(source)
        return scenario.messages
    }
}
