/*
 * Appends seven community-themed push messages, which share one title, category label and icon
 * name, in a fixed order to the list given to populate. One message carries a random count.
 * populate returns Unit.INSTANCE without suspending.
 */
package app.scenario;

import java.util.ArrayList;
import java.util.Random;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;

public final class SocialScenario extends Scenario {

    @NotNull
    public static final SocialScenarioCompanion Companion = new SocialScenarioCompanion();

    @Override
    public final Object populate(ArrayList list, Continuation continuation) {
        list.add(new PushMessage(2, 32, "Skypic", "Check the weather at the other end of the world!", "Scenario - Social", "ic_sun_happy"));
        list.add(new PushMessage(2, 32, "Skypic", "Don't miss new photos in our weather community!", "Scenario - Social", "ic_sun_happy"));
        list.add(new PushMessage(2, 32, "Skypic", "Stay up to date with the weather thanks to Skypic community!", "Scenario - Social", "ic_sun_happy"));
        list.add(new PushMessage(2, 32, "Skypic", "Don't miss new pics in your area!", "Scenario - Social", "ic_sun_happy"));
        list.add(new PushMessage(2, 32, "Skypic", "Stay current! Check out new skypic photos!", "Scenario - Social", "ic_sun_happy"));
        // nextInt(9) yields 0 through 8, so the count shown is 2 through 10. For example, a draw
        // of 4 gives "Hey! You missed 6 new photos". A new Random is created on each call.
        list.add(new PushMessage(2, 32, "Skypic", "Hey! You missed " + (new Random().nextInt(9) + 2) + " new photos, catch up quickly!", "Scenario - Social", "ic_sun_happy"));
        list.add(new PushMessage(2, 32, "Skypic", "New photos! Don't miss it!", "Scenario - Social", "ic_sun_happy"));
        return Unit.INSTANCE;
    }
}
