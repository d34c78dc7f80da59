/*
 * Describes a provider-tagged place name and carries shared helpers for lists of places: a
 * comparator by provider, a predicate for blank names, and two name rewriters that change the
 * place itself and return it.
 */
package mobi.cylerix.appdal.model;

import java.util.Comparator;
import java.util.Locale;

import mobi.cylerix.commonjava.base.Function;
import mobi.cylerix.commonjava.base.Predicate;

/** A place name found by one of the providers, with its kind (type). */
public interface IPlace {

    String getName();

    void setName(String name);

    String getType();

    PlaceProviderType getProvider();

    /** In the order of PlaceProviderType. */
    Comparator<IPlace> PROVIDER_COMPARATOR = new Comparator<IPlace>() {
        @Override
        public int compare(IPlace first, IPlace second) {
            // Uses the enum's declaration order, so places sort by provider rank; a null provider
            // throws.
            return first.getProvider().compareTo(second.getProvider());
        }
    };

    Predicate<IPlace> REMOVE_IF_NULL_OR_EMPTY = new Predicate<IPlace>() {
        @Override
        public boolean apply(IPlace place) {
            return place == null || place.getName() == null || place.getName().trim().isEmpty();
        }
    };

    Function<IPlace, IPlace> REPLACE_ALL_UNDERSCORE_WITH_SPACE = new Function<IPlace, IPlace>() {
        @Override
        public IPlace apply(IPlace place) {
            // Needs a non-null name, so blank places should be removed first.
            place.setName(place.getName().replace('_', ' '));
            return place;
        }
    };

    Function<IPlace, IPlace> CAPITALIZE = new Function<IPlace, IPlace>() {
        @Override
        public IPlace apply(IPlace place) {
            String name = place.getName();
            // Upper-cases only the first character, in the device locale: "new york" becomes "New
            // york". An empty name throws.
            place.setName(name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1));
            return place;
        }
    };
}
