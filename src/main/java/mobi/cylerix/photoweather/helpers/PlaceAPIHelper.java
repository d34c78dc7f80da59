/*
 * Turns numeric place-type ids into readable type names. EPlace pairs each constant with an int
 * id, and valueOfId scans every constant and falls back to TYPE_OTHER. Both placeTypesNames
 * overloads run each id through valueOfId and strip the TYPE_ prefix from the constant's name. The
 * ids form two ranges, 0 to 96 and 1001 to 1030, so an id that falls between or outside them
 * becomes OTHER.
 */
package mobi.cylerix.photoweather.helpers;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.commonjava.base.Function;
import mobi.cylerix.commonjava.base.Lists;

public class PlaceAPIHelper {

    /**
     * The ids are not the ordinals: the second block jumps to 1001, so a lookup must match the id
     * field and cannot index values() directly.
     */
    enum EPlace {

        /**
         * Also the result for any id that no other constant carries.
         */
        TYPE_OTHER(0), // Default

        TYPE_ACCOUNTING(1),
        TYPE_AIRPORT(2),
        TYPE_AMUSEMENT_PARK(3),
        TYPE_AQUARIUM(4),
        TYPE_ART_GALLERY(5),
        TYPE_ATM(6),
        TYPE_BAKERY(7),
        TYPE_BANK(8),
        TYPE_BAR(9),
        TYPE_BEAUTY_SALON(10),
        TYPE_BICYCLE_STORE(11),
        TYPE_BOOK_STORE(12),
        TYPE_BOWLING_ALLEY(13),
        TYPE_BUS_STATION(14),
        TYPE_CAFE(15),
        TYPE_CAMPGROUND(16),
        TYPE_CAR_DEALER(17),
        TYPE_CAR_RENTAL(18),
        TYPE_CAR_REPAIR(19),
        TYPE_CAR_WASH(20),
        TYPE_CASINO(21),
        TYPE_CEMETERY(22),
        TYPE_CHURCH(23),
        TYPE_CITY_HALL(24),
        TYPE_CLOTHING_STORE(25),
        TYPE_CONVENIENCE_STORE(26),
        TYPE_COURTHOUSE(27),
        TYPE_DENTIST(28),
        TYPE_DEPARTMENT_STORE(29),
        TYPE_DOCTOR(30),
        TYPE_ELECTRICIAN(31),
        TYPE_ELECTRONICS_STORE(32),
        TYPE_EMBASSY(33),
        TYPE_ESTABLISHMENT(34),
        TYPE_FINANCE(35),
        TYPE_FIRE_STATION(36),
        TYPE_FLORIST(37),
        TYPE_FOOD(38),
        TYPE_FUNERAL_HOME(39),
        TYPE_FURNITURE_STORE(40),
        TYPE_GAS_STATION(41),
        TYPE_GENERAL_CONTRACTOR(42),
        TYPE_GROCERY_OR_SUPERMARKET(43),
        TYPE_GYM(44),
        TYPE_HAIR_CARE(45),
        TYPE_HARDWARE_STORE(46),
        TYPE_HEALTH(47),
        TYPE_HINDU_TEMPLE(48),
        TYPE_HOME_GOODS_STORE(49),
        TYPE_HOSPITAL(50),
        TYPE_INSURANCE_AGENCY(51),
        TYPE_JEWELRY_STORE(52),
        TYPE_LAUNDRY(53),
        TYPE_LAWYER(54),
        TYPE_LIBRARY(55),
        TYPE_LIQUOR_STORE(56),
        TYPE_LOCAL_GOVERNMENT_OFFICE(57),
        TYPE_LOCKSMITH(58),
        TYPE_LODGING(59),
        TYPE_MEAL_DELIVERY(60),
        TYPE_MEAL_TAKEAWAY(61),
        TYPE_MOSQUE(62),
        TYPE_MOVIE_RENTAL(63),
        TYPE_MOVIE_THEATER(64),
        TYPE_MOVING_COMPANY(65),
        TYPE_MUSEUM(66),
        TYPE_NIGHT_CLUB(67),
        TYPE_PAINTER(68),
        TYPE_PARK(69),
        TYPE_PARKING(70),
        TYPE_PET_STORE(71),
        TYPE_PHARMACY(72),
        TYPE_PHYSIOTHERAPIST(73),
        TYPE_OF_WORSHIP(74),
        TYPE_PLUMBER(75),
        TYPE_POLICE(76),
        TYPE_POST_OFFICE(77),
        TYPE_REAL_ESTATE_AGENCY(78),
        TYPE_RESTAURANT(79),
        TYPE_ROOFING_CONTRACTOR(80),
        TYPE_RV_PARK(81),
        TYPE_SCHOOL(82),
        TYPE_SHOE_STORE(83),
        TYPE_SHOPPING_MALL(84),
        TYPE_SPA(85),
        TYPE_STADIUM(86),
        TYPE_STORAGE(87),
        TYPE_STORE(88),
        TYPE_SUBWAY_STATION(89),
        TYPE_SYNAGOGUE(90),
        TYPE_TAXI_STAND(91),
        TYPE_TRAIN_STATION(92),
        TYPE_TRAVEL_AGENCY(93),
        TYPE_UNIVERSITY(94),
        TYPE_VETERINARY_CARE(95),
        TYPE_ZOO(96),

        // additional type

        TYPE_ADMINISTRATIVE_AREA_LEVEL_1(1001),
        TYPE_ADMINISTRATIVE_AREA_LEVEL_2(1002),
        TYPE_ADMINISTRATIVE_AREA_LEVEL_3(1003),
        TYPE_COLLOQUIAL_AREA(1004),
        TYPE_COUNTRY(1005),
        TYPE_FLOOR(1006),
        TYPE_GEOCODE(1007),
        TYPE_INTERSECTION(1008),
        TYPE_LOCALITY(1009),
        TYPE_NATURAL_FEATURE(1010),
        TYPE_NEIGHBORHOOD(1011),
        TYPE_POLITICAL(1012),
        TYPE_POINT_OF_INTEREST(1013),
        TYPE_POST_BOX(1014),
        TYPE_POSTAL_CODE(1015),
        TYPE_POSTAL_CODE_PREFIX(1016),
        TYPE_POSTAL_TOWN(1017),
        TYPE_PREMISE(1018),
        TYPE_ROOM(1019),
        TYPE_ROUTE(1020),
        TYPE_STREET_ADDRESS(1021),
        TYPE_SUBLOCALITY(1022),
        TYPE_SUBLOCALITY_LEVEL_1(1023),
        TYPE_SUBLOCALITY_LEVEL_2(1024),
        TYPE_SUBLOCALITY_LEVEL_3(1025),
        TYPE_SUBLOCALITY_LEVEL_4(1026),
        TYPE_SUBLOCALITY_LEVEL_5(1027),
        TYPE_SUBPREMISE(1028),
        TYPE_SYNTHETIC_GEOCODE(1029),
        TYPE_TRANSIT_STATION(1030);

        /**
         * The numeric key that callers pass in; the ordinal is never used for lookup.
         */
        int id;

        EPlace(int id) {
            this.id = id;
        }

        /**
         * Linear scan over the 127 constants, on a fresh array copy from values() each call. It
         * never returns null. For example, 15 gives TYPE_CAFE, while 97 and 2000 match nothing and
         * give TYPE_OTHER.
         */
        static EPlace valueOfId(int id) {
            for (EPlace value : EPlace.values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return TYPE_OTHER;
        }

        public int getId() {
            return id;
        }

    }

    /**
     * Gives one constant name per id, without its TYPE_ prefix, in input order, with duplicates kept. An empty list gives an
     * empty result. A null element throws when it is unboxed for valueOfId.
     */
    public static List<String> placeTypesNames(List<Integer> ids) {
        // A new ArrayList that the caller owns and may modify, filled in input order.
        List<String> strings = new ArrayList<>();

        for (Integer id : ids) {
            // Example: id 74 gives TYPE_OF_WORSHIP, so OF_WORSHIP is added; 1009 adds LOCALITY;
            // 500 adds OTHER.
            strings.add(EPlace.valueOfId(id).toString().replace("TYPE_", ""));
        }

        Lists.transform(strings, new Function<String, String>() {
            @Override
            public String apply(String input) {
                return input.replace("TYPE_", "");
            }
        });

        return strings;
    }

    /**
     * Varargs form with the same mapping as the List overload. Passing no ids gives an empty list,
     * while a null array or a null element throws NullPointerException.
     */
    public static List<String> placeTypesNames(Integer... ids) {
        List<String> strings = new ArrayList<>();

        for (Integer id : ids) {
            // Example: placeTypesNames(2, 1020) yields [AIRPORT, ROUTE].
            strings.add(EPlace.valueOfId(id).toString().replace("TYPE_", ""));
        }

        Lists.transform(strings, new Function<String, String>() {
            @Override
            public String apply(String input) {
                return input.replace("TYPE_", "");
            }
        });

        return strings;
    }

}
