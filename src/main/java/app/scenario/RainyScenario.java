/*
 * Appends a fixed set of five bad-weather push messages, all with the same category label and
 * cloudy icon name, in order to the list the caller passes to populate.
 */
package app.scenario;

import java.util.ArrayList;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;

public final class RainyScenario extends Scenario {

    @NotNull
    public static final RainyScenarioCompanion Companion = new RainyScenarioCompanion();

    @Override
    public final Object populate(ArrayList list, Continuation continuation) {
        // Only this first entry uses 0 and 40 as its leading arguments; the other four use 2 and
        // 32.
        list.add(new PushMessage(0, 40, "\uD83D\uDCA6\uD83D\uDCA6 It's rainy.", "Every dance will become romantic when it will take place in the rain... \uD83D\uDCA6\uD83D\uDCA6", "Scenario - Bad Weather", "ic_wb_cloudy_24dp"));
        list.add(new PushMessage(2, 32, "\uD83C\uDFB6 I can't stand the rain against my window \uD83C\uDFB6", "How about you? Is Tina Turner right?", "Scenario - Bad Weather", "ic_wb_cloudy_24dp"));
        list.add(new PushMessage(2, 32, "\uD83C\uDFB6 I'm singin' and dancin' in the rain", "Dancin' in the rain Da da da da da da I'm happy again \uD83C\uDFB6", "Scenario - Bad Weather", "ic_wb_cloudy_24dp"));
        list.add(new PushMessage(2, 32, "ALERT!", "Check weather alerts in your area!", "Scenario - Bad Weather", "ic_wb_cloudy_24dp"));
        list.add(new PushMessage(2, 32, "Expect a storm.", "Be careful! \u2764", "Scenario - Bad Weather", "ic_wb_cloudy_24dp"));
        return Unit.INSTANCE;
    }
}
