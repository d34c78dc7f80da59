package network

/** An HTTP answer that was not successful, with its status code. */
class ApiException(val code: Int) : Exception("responseCode=$code")
