package app.scenario;

/**
 * Companion of SummerScenario; it holds nothing.
 */
public final class SummerScenarioCompanion {
}
