/*
 * Gson-mapped reply holding JSON keys result and areaConfig; either may be null.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

data class CompaniesResponse(
    @SerializedName("result")
    var result: List<Company>?,

    @SerializedName("areaConfig")
    var areaConfig: AreaConfig?
)
