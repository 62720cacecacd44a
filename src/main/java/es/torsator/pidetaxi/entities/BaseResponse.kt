package es.torsator.pidetaxi.entities

/**
 * Common part of every response body: the server's error code and, for some errors, extra data.
 */
open class BaseResponse(
    var code: Int? = null,
    var extraData: ExtraData? = null
)
