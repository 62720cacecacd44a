/*
 * Wraps a company with its area and zone settings for Gson; areaConfig defaults to
 * AreaConfig(true, true) when omitted in a Kotlin constructor call.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class CompanyResponse (

    @SerializedName("company")
    var company : Company?,

    @SerializedName("areaConfig")
    var areaConfig : AreaConfig? = AreaConfig(true, true),

    @SerializedName("zoneConfig")
    var zoneConfig : ZoneConfig?

)
