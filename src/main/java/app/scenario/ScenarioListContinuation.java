/*
 * Holds the suspended state of a ScenarioReminder populate call in its list, key, items, scenario
 * state, result and label fields, and invokeSuspend re-enters populate with this object.
 */
package app.scenario;

import java.util.ArrayList;
import java.util.List;

import core.coroutines.ContinuationImpl;

public final class ScenarioListContinuation extends ContinuationImpl {
    public ArrayList messageList;
    public final ScenarioReminder scenario;
    public ScenarioReminder scenarioState;
    public String key;
    public List items;
    public Object result;
    public int label;

    public ScenarioListContinuation(ScenarioReminder scenario, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.scenario = scenario;
    }

    // Resumes the suspended populate call with the delivered result
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before re-entry. populate receives a null list, so state
        // between suspensions lives only in these fields.
        this.label |= Integer.MIN_VALUE;
        return this.scenario.populate(null, this);
    }
}
