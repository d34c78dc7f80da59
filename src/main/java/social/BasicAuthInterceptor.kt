/*
 * OkHttp interceptor that adds an HTTP Basic Authorization header to every request passing through
 * it, using a value built once from the given credentials.
 */
package social

import okio.ByteString.Companion.toByteString
import java.nio.charset.StandardCharsets
import okhttp3.Interceptor
import okhttp3.Response

class BasicAuthInterceptor(userName: String, password: String) : Interceptor {

    /**
     * Credentials are joined as user:password, encoded as ISO-8859-1 bytes, then Base64; for
     * example user a and password b give Basic YTpi.
     */
    private val authorization: String =
            "Basic " + "$userName:$password".toByteArray(StandardCharsets.ISO_8859_1).toByteString().base64()

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // addHeader appends, so an Authorization header already on the request stays alongside
        // this one.
        builder.addHeader("Authorization", authorization)
        return chain.proceed(builder.build())
    }
}
