/*
 * Appends three new-in-app feature announcements to the list given to populate. Each has 0 and 56
 * as leading arguments and a null icon name, and populate returns without suspending.
 */
package app.scenario;

import java.util.ArrayList;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;

public final class SummerScenario extends Scenario {

    @NotNull
    public static final SummerScenarioCompanion Companion = new SummerScenarioCompanion();

    @Override
    public final Object populate(ArrayList list, Continuation continuation) {
        list.add(new PushMessage(0, 56, "✨✨ Enjoy the summer skins!", "New set is ready to enrich your weather pics! ✨✨", "Scenario - New In App", null));
        list.add(new PushMessage(0, 56, "\uD83D\uDEA8Now we have the stickers\uD83D\uDEA8", "Add them to your photos, it's so easy!", "Scenario - New In App", null));
        list.add(new PushMessage(0, 56, "\uD83D\uDEA8Discover Skypic's calendar!\uD83D\uDEA8", "Perfect bank for your memories!", "Scenario - New In App", null));
        return Unit.INSTANCE;
    }
}
