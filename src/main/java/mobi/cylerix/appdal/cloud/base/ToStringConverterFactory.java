/*
 * Hands every request for a converter to a scalars converter factory, so service methods can take
 * and return String and the other scalar types. For a type that factory does not handle it returns
 * null, and Retrofit then asks the next registered factory.
 */
package mobi.cylerix.appdal.cloud.base;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Request and response bodies as plain strings: Retrofit's scalars converter does that work. */
public class ToStringConverterFactory extends Converter.Factory {

    /**
     * Made once for each factory and reused by every call.
     */
    private final Converter.Factory scalars = ScalarsConverterFactory.create();

    public static ToStringConverterFactory create() {
        return new ToStringConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return scalars.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return scalars.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
