/*
 * Builds between two and five basic weather messages. Two fixed messages are always added. Two
 * more quote today's temperature and one quotes tomorrow's, each only when that constructor value
 * is non-null. The temperatures are set once at construction and are only read by populate.
 */
package app.scenario;

import java.util.ArrayList;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;

public final class WeatherTemperatureScenario extends Scenario {

    @NotNull
    public static final WeatherTemperatureScenarioCompanion Companion = new WeatherTemperatureScenarioCompanion();

    public final Integer todayTemperature;

    public final Integer tomorrowTemperature;

    /**
     * Either temperature may be null; populate then leaves out the messages that quote it.
     */
    public WeatherTemperatureScenario(Integer today, Integer tomorrow) {
        this.todayTemperature = today;
        this.tomorrowTemperature = tomorrow;
    }

    @Override
    public final Object populate(ArrayList list, Continuation continuation) {
        list.add(new PushMessage(0, 56, "Wherever you go,", "no matter what the weather, always bring your own sunshine. - Anthony J. D'Angelo", "Scenario - Basic", null));
        list.add(new PushMessage(0, 56, "\uD83D\uDCA6\uD83D\uDCA6 \"If it rains before seven, it will clear before eleven.\"", "Is this proverb true today in your area? Show it on the photo! \uD83C\uDF1E", "Scenario - Basic", null));
        // With today 25 and tomorrow null, four messages are added, and the third one's title
        // includes "Today, expect 25 degrees! ".
        Integer today = this.todayTemperature;
        if (today != null) {
            list.add(new PushMessage(0, 56, "\uD83C\uDF1E Today, expect " + today + " degrees! ", "What will you do with this beautiful day? \uD83C\uDF1E", "Scenario - Basic", null));
            list.add(new PushMessage(0, 56, "\uD83C\uDF1E " + today + " degrees!", "Have a nice day \uD83C\uDF1E", "Scenario - Basic", null));
        }
        Integer tomorrow = this.tomorrowTemperature;
        if (tomorrow != null) {
            list.add(new PushMessage(0, 56, "\uD83C\uDF1E Tomorrow will be " + tomorrow + " degrees.", "What are your plans? \uD83C\uDF1E\uD83C\uDF1E", "Scenario - Basic", null));
        }
        return Unit.INSTANCE;
    }
}
