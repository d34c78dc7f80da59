/*
 * Holds the suspended state of a JournalScenario populate call in its list, key, date, result and
 * label fields, and invokeSuspend re-enters populate with this object.
 */
package app.scenario;

import java.util.ArrayList;
import java.util.Calendar;

import core.coroutines.ContinuationImpl;

public final class ScenarioContinuation extends ContinuationImpl {
    public ArrayList messageList;
    public final JournalScenario scenario;
    public String key;
    public Calendar date;
    public Object result;
    public int label;

    public ScenarioContinuation(JournalScenario scenario, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.scenario = scenario;
    }

    // Resumes the suspended populate call with the delivered result
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before re-entry. populate gets a null list here, so the
        // list between suspensions is carried only by these fields.
        this.label |= Integer.MIN_VALUE;
        return this.scenario.populate(null, this);
    }
}
