/*
 * Base for scenarios whose populate appends push messages to a caller-supplied list.
 */
package app.scenario;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

public abstract class Scenario {
    public final ArrayList messages = new ArrayList();

    public abstract Object populate(ArrayList list, Continuation continuation);
}
