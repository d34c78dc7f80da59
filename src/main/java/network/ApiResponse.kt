package network

/** A successful HTTP answer: its body and the raw OkHttp response (network or cache). */
class ApiResponse(val body: Any?, val rawResponse: okhttp3.Response)
