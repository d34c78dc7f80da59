package app.scenario;

/**
 * Companion of SocialScenario; it holds nothing.
 */
public final class SocialScenarioCompanion {
}
