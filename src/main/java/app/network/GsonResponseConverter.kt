package app.network

import http.RawResponse
import http.ResponseReader
import json.JsonParser

// variant has no effect on how the type is stored or used
class GsonResponseConverter(variant: Int, val type: Class<*>) : ResponseReader {

    override fun read(response: RawResponse): Any {
        // An empty body is parsed as "{}", an empty JSON object, rather than as empty text.
        val responseString: String = if (response.body.isEmpty()) {
            "{}"
        } else {
            String(response.body, Charsets.UTF_8)
        }
        return JsonParser.parse(type, responseString)
    }
}
