/*
 * Builds a fixed set of shared JSON type adapters and adapter factories once, in a static
 * initializer, and exposes each one as a public static final constant. Each KindTypeAdapter is
 * built from a distinct integer. It is then exposed bare, bound to one class by a
 * SingleTypeFactory, paired with a primitive and its boxed class by a PrimitiveFactory, or handed
 * to a HierarchyFactory. Several adapters are first wrapped in com.google.gson.j_2 with the
 * argument 2 before being bound. The class is abstract and holds only static members, so callers
 * read the constants and never create an instance.
 */
package adapters;

import java.net.InetAddress;
import java.util.BitSet;
import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class TypeAdapters {
    public static final SingleTypeFactory CLASS;
    public static final SingleTypeFactory BIT_SET;
    public static final KindTypeAdapter BOOLEAN_JSON;
    public static final PrimitiveFactory BOOLEAN;
    public static final PrimitiveFactory BYTE;
    public static final PrimitiveFactory SHORT;
    public static final PrimitiveFactory INTEGER;
    public static final SingleTypeFactory ATOMIC_INTEGER;
    public static final SingleTypeFactory ATOMIC_BOOLEAN;
    public static final SingleTypeFactory ATOMIC_INTEGER_ARRAY;
    public static final KindTypeAdapter NUMBER;
    public static final PrimitiveFactory CHARACTER;
    public static final KindTypeAdapter STRING_VALUE;
    public static final KindTypeAdapter STRING_JSON;
    public static final KindTypeAdapter STRING_TOKEN;
    public static final SingleTypeFactory STRING;
    public static final SingleTypeFactory STRING_BUILDER;
    public static final SingleTypeFactory STRING_BUFFER;
    public static final SingleTypeFactory URL;
    public static final SingleTypeFactory URI;
    public static final SingleTypeFactory INET_ADDRESS;
    public static final SingleTypeFactory UUID;
    public static final SingleTypeFactory CURRENCY;
    public static final HierarchyFactory CALENDAR;
    public static final SingleTypeFactory LOCALE;
    public static final SingleTypeFactory JSON_ELEMENT;
    public static final JsonUtil TYPE_FACTORY;

    static {
        // The local adapters exist only to be passed into a factory and are not kept as fields.
        KindTypeAdapter kindTypeAdapter = new KindTypeAdapter(11);
        // The trailing int given to SingleTypeFactory is 0 for every type except INET_ADDRESS and
        // JSON_ELEMENT, which use 1; keep that value when moving a type to another factory.
        CLASS = new SingleTypeFactory(Class.class, new com.google.gson.j_2(kindTypeAdapter, 2), 0);

        KindTypeAdapter kindTypeAdapter2 = new KindTypeAdapter(21);
        BIT_SET = new SingleTypeFactory(BitSet.class, new com.google.gson.j_2(kindTypeAdapter2, 2), 0);
        
        KindTypeAdapter kindTypeAdapter4 = new KindTypeAdapter(22);
        // BOOLEAN_JSON is a bare adapter, separate from the one that BOOLEAN binds to boolean and
        // Boolean.
        BOOLEAN_JSON = new KindTypeAdapter(23);
        // PrimitiveFactory takes the primitive class first and the boxed class second, so one
        // adapter covers both boolean and Boolean values.
        BOOLEAN = new PrimitiveFactory(Boolean.TYPE, Boolean.class, kindTypeAdapter4);
        KindTypeAdapter kindTypeAdapter6 = new KindTypeAdapter(24);
        BYTE = new PrimitiveFactory(Byte.TYPE, Byte.class, kindTypeAdapter6);
        KindTypeAdapter kindTypeAdapter7 = new KindTypeAdapter(25);
        SHORT = new PrimitiveFactory(Short.TYPE, Short.class, kindTypeAdapter7);
        KindTypeAdapter kindTypeAdapter8 = new KindTypeAdapter(26);
        INTEGER = new PrimitiveFactory(Integer.TYPE, Integer.class, kindTypeAdapter8);

        KindTypeAdapter kindTypeAdapter9 = new KindTypeAdapter(27);
        ATOMIC_INTEGER = new SingleTypeFactory(AtomicInteger.class, new com.google.gson.j_2(kindTypeAdapter9, 2), 0);

        KindTypeAdapter kindTypeAdapter10 = new KindTypeAdapter(28);
        ATOMIC_BOOLEAN = new SingleTypeFactory(AtomicBoolean.class, new com.google.gson.j_2(kindTypeAdapter10, 2), 0);

        KindTypeAdapter kindTypeAdapter11 = new KindTypeAdapter(1);
        ATOMIC_INTEGER_ARRAY = new SingleTypeFactory(AtomicIntegerArray.class, new com.google.gson.j_2(kindTypeAdapter11, 2), 0);
        
        // NUMBER is exposed as a bare adapter with no factory around it.
        NUMBER = new KindTypeAdapter(2);
        KindTypeAdapter kindTypeAdapter12 = new KindTypeAdapter(5);
        CHARACTER = new PrimitiveFactory(Character.TYPE, Character.class, kindTypeAdapter12);
        // This adapter is created here but bound only later, to String in STRING; the three
        // adapters built in between are exposed bare.
        KindTypeAdapter kindTypeAdapter13 = new KindTypeAdapter(6);
        STRING_VALUE = new KindTypeAdapter(7);
        STRING_JSON = new KindTypeAdapter(8);
        STRING_TOKEN = new KindTypeAdapter(9);

        STRING = new SingleTypeFactory(String.class, kindTypeAdapter13, 0);
        STRING_BUILDER = new SingleTypeFactory(StringBuilder.class, new KindTypeAdapter(10), 0);
        STRING_BUFFER = new SingleTypeFactory(StringBuffer.class, new KindTypeAdapter(12), 0);
        URL = new SingleTypeFactory(java.net.URL.class, new KindTypeAdapter(13), 0);
        URI = new SingleTypeFactory(java.net.URI.class, new KindTypeAdapter(14), 0);
        INET_ADDRESS = new SingleTypeFactory(InetAddress.class, new KindTypeAdapter(15), 1);
        UUID = new SingleTypeFactory(java.util.UUID.class, new KindTypeAdapter(16), 0);

        KindTypeAdapter kindTypeAdapter16 = new KindTypeAdapter(17);
        CURRENCY = new SingleTypeFactory(Currency.class, new com.google.gson.j_2(kindTypeAdapter16, 2), 0);

        // CALENDAR receives no class and uses a HierarchyFactory rather than a SingleTypeFactory,
        // with 1 as its int argument.
        CALENDAR = new HierarchyFactory(new KindTypeAdapter(18), 1);
        LOCALE = new SingleTypeFactory(Locale.class, new KindTypeAdapter(19), 0);
        // JSON_ELEMENT binds the class com.google.gson.n_2 rather than a java type.
        JSON_ELEMENT = new SingleTypeFactory(com.google.gson.n_2.class, new KindTypeAdapter(20), 1);
        // TYPE_FACTORY is a JsonUtil built from 3, a number no KindTypeAdapter here uses.
        TYPE_FACTORY = new JsonUtil(3);
    }
}
