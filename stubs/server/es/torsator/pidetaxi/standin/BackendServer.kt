package es.torsator.pidetaxi.standin

// TEMPORARY placeholder until the backend stand-in lands (replaced by the real one).
class BackendServer {
    val url: String = "http://127.0.0.1:9/"
    fun start(): String = url
    fun shutdown() {}
    fun activationCode(email: String): String? = null
    fun takePushes(): List<Map<String, String>> = emptyList()
}
