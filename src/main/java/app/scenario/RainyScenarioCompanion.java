package app.scenario;

/**
 * Companion of RainyScenario; it holds nothing.
 */
public final class RainyScenarioCompanion {
}
