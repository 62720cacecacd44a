/*
 * Carries one cost center record: its company, ceco, contact person and active flag.
 */
package es.torsator.pidetaxi.entities

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable and default to null, and Gson reads the JSON key "_id" into id.
 */
data class SubscriberCostCenter(
        @SerializedName("_id") var id: String? = null,
        var costCenterId: String? = null,
        var costCenterCompanyCode: String? = null,
        var costCenterCompanyName: String? = null,
        var ceco: String? = null,
        var contactPersonEmployeeId: String? = null,
        var contactPersonFirstName: String? = null,
        var contactPersonMiddleName: String? = null,
        var contactPersonLastName: String? = null,
        var contactPersonEmail: String? = null,
        var active: Boolean? = null
)
