// Stand-in for the app's backend (REST API at ApiManager.BASE_URL), in memory, on localhost. This file: taxi
// companies by position, vehicles near a point (sent on as a radarVehicles push), a company's points of interest,
// and the address searches the app makes elsewhere - the maps web API (place autocomplete, geocode) and the
// Cercalia suggest servlet - answered from the seeded places.
package es.torsator.pidetaxi.standin

import java.text.Normalizer
import java.util.Locale

internal fun BackendServer.placeRoutes() {
    route("GET", "mobile/v1/company/coords") { c ->
        val lat = c.qDouble("lat")
        val lng = c.qDouble("long")
        val here = seed.companiesAt(lat, lng)
        val company = here.find { it.id == c.q("companyId") } ?: here.firstOrNull() ?: throw ApiError(400, 4202)
        data(mapOf(
            "company" to companyJson(company, c.me),
            "areaConfig" to areaConfig(company),
            "zoneConfig" to mapOf(
                "isBagsMandatory" to company.bagsMandatory, "isPassengersMandatory" to company.passengersMandatory,
                "paymentMethods" to company.methods.map { m ->
                    mapOf("code" to m.name, "agreedPriceTypes" to m.agreed.map { mapOf("name" to it.key, "paymentTime" to it.value) })
                }
            )
        ))
    }

    route("GET", "mobile/v1/companies/coords") { c ->
        val here = seed.companiesAt(c.qDouble("lat"), c.qDouble("long"))
        val found = here.filter { co ->
            (!c.qBool("taxiOnTheFly") || co.taxiOnTheFly) &&
                (!c.qBool("onlyWithActiveSubscribers") || seed.corporateAccounts.any { it.companyId == co.id && it.activatedBy == c.me.email })
        }
        data(mapOf("result" to found.map { companyJson(it, c.me) }, "areaConfig" to here.firstOrNull()?.let { areaConfig(it) }))
    }

    // The company serving the point; the free vehicles inside the visible box go out as a radarVehicles push.
    route("GET", "mobile/v1/vehicles") { c ->
        val company = seed.companiesAt(c.qDouble("lat"), c.qDouble("long")).firstOrNull() ?: throw ApiError(400, 4202)
        val box = Area(
            minOf(c.qDouble("lowerLeftPointLatitude"), c.qDouble("upperRightPointLatitude")),
            minOf(c.qDouble("lowerLeftPointLongitude"), c.qDouble("upperRightPointLongitude")),
            maxOf(c.qDouble("lowerLeftPointLatitude"), c.qDouble("upperRightPointLatitude")),
            maxOf(c.qDouble("lowerLeftPointLongitude"), c.qDouble("upperRightPointLongitude"))
        )
        val near = seed.vehicles.filter { it.tripId == null && box.contains(it.lat, it.lng) }
        push("topic" to "radarVehicles", "success" to "true", "vehicles" to json(near.map {
            mapOf("id" to it.id, "description" to it.description, "status" to "free", "lat" to it.lat, "long" to it.lng,
                "date" to System.currentTimeMillis())
        }))
        data(mapOf(
            "companyId" to company.id, "name" to company.name, "companyData" to companyData(company),
            "paymentMethods" to company.methods.map { m ->
                mapOf("code" to m.name, "maxPrice" to ("maxPrice" in m.agreed), "fixedPrice" to ("fixedPrice" in m.agreed),
                    "isPreference" to false, "agreedPriceTypes" to m.agreed.keys.map { mapOf("name" to it) },
                    "allowAgreedPrice" to m.agreed.isNotEmpty())
            },
            "taxiOnTheFly" to company.taxiOnTheFly
        ))
    }

    route("GET", "mobile/v1/companies/{id}/pois") { c ->
        val company = seed.company(c.vars[0]) ?: throw ApiError(404, 4202)
        val pois = seed.places.filter { it.category != null && company.area.contains(it.lat, it.lng) }
        data(page(pois, c.q("pageNumber")?.toIntOrNull() ?: 1, pageSize) {
            mapOf("id" to it.id, "name" to it.name, "geometry" to mapOf("type" to "Point", "coordinates" to listOf(it.lng, it.lat)))
        })
    }

    // The maps web API.
    route("GET", "maps/api/place/autocomplete/json", secured = false) { c ->
        if (c.q("key").isNullOrEmpty()) return@route mapOf("predictions" to emptyList<Any>(), "status" to "REQUEST_DENIED")
        // Only one country is understood here. Google accepts up to five as
        // "country:es|country:fr", but here that form leaves "ES|COUNTRY:FR", which matches no
        // place.
        val country = c.q("components")?.removePrefix("country:")?.uppercase(Locale.ROOT)?.takeIf { it.isNotEmpty() }
        val center = c.q("location")?.split(',')?.mapNotNull { it.toDoubleOrNull() }
        val box = c.q("locationrestriction")?.removePrefix("rectangle:")?.split(',', '|')?.mapNotNull { it.toDoubleOrNull() }
        // Any non-empty key got through the check above, whereas Google answers REQUEST_DENIED for
        // a key it does not know. Predictions come only from the seeded places whose text holds
        // every typed word.
        val found = search(c.q("input") ?: "").filter { country == null || it.countryCode == country }
            .filter { box?.size != 4 || (it.lat in box[0]..box[2] && it.lng in box[1]..box[3]) }
            .sortedBy { p -> if (center?.size == 2 && center[0] != 0.0) distanceKm(center[0], center[1], p.lat, p.lng) else 0.0 }
        mapOf("status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK", "predictions" to found.take(5).map {
            mapOf("description" to "${it.title}, ${it.locality}, ${it.country}", "id" to it.id, "place_id" to it.id,
                "structured_formatting" to mapOf("main_text" to it.title, "secondary_text" to "${it.locality}, ${it.country}"))
        })
    }
    // Any non-empty key is accepted, unlike Google, which answers REQUEST_DENIED for a key it does
    // not know.
    route("GET", "maps/api/geocode/json", secured = false) { c ->
        if (c.q("key").isNullOrEmpty()) return@route mapOf("results" to emptyList<Any>(), "status" to "REQUEST_DENIED")
        val latLng = c.q("latlng")?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }
        val found = when {
            c.q("place_id") != null -> seed.places.filter { it.id == c.q("place_id") }
            // A point gets at most the three seeded places within 2 km, nearest first, and
            // ZERO_RESULTS beyond that. Google's reverse geocoding instead answers with addresses
            // anywhere it has data.
            latLng?.size == 2 -> seed.places.map { it to distanceKm(latLng[0], latLng[1], it.lat, it.lng) }
                .filter { it.second < 2.0 }.sortedBy { it.second }.take(3).map { it.first }
            else -> emptyList()
        }
        mapOf("status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK", "results" to found.map { geocodeJson(it) })
    }

    // The Cercalia suggest servlet: t = text to suggest for (pois=1: places, 0: addresses); without t, geocoding
    // of a street (stc) and number (stnum).
    route("GET", "suggest/SuggestServlet", secured = false) { c ->
        if (c.q("key").isNullOrEmpty()) return@route mapOf("error" to mapOf("code" to "30006", "msg" to "Invalid key"))
        val text = c.q("t")
        if (text == null) {
            val street = seed.places.filter { it.streetId == c.q("stc") || (it.localityId == c.q("ctc") && c.q("stc").isNullOrEmpty()) }
            val place = street.find { it.number == c.q("stnum") } ?: street.firstOrNull()
                ?: return@route mapOf("error" to mapOf("code" to "30001", "msg" to "Not found"))
            return@route mapOf("response" to mapOf(
                "desc" to "${place.street}, ${place.number}, ${place.locality}", "housenumber" to place.number,
                "coord" to mapOf("x" to place.lng, "y" to place.lat)
            ))
        }
        val pois = c.q("pois") == "1"
        val center = c.q("pt")?.split(',')?.mapNotNull { it.toDoubleOrNull() }?.takeIf { it.size == 2 && it[0] != 0.0 }
        val radius = c.q("d")?.toDoubleOrNull()
        val found = search(text).filter { it.inCercalia && (it.category != null) == pois }
            .map { it to (center?.let { p -> distanceKm(p[0], p[1], it.lat, it.lng) } ?: 0.0) }
            .filter { radius == null || it.second <= radius }.sortedBy { it.second }.map { it.first }
        mapOf("response" to mapOf("numFound" to found.size, "docs" to found.take(10).map { p ->
            val doc = linkedMapOf<String, Any?>(
                "id" to p.id, "calle_id" to p.streetId, "calle_descripcion" to p.street, "portal" to p.number,
                "localidad_id" to p.localityId, "localidad_nombre" to p.locality, "municipio_nombre" to p.locality,
                "provincia_nombre" to p.province, "comunidad_nombre" to p.community, "pais_nombre" to p.country,
                "codigo_postal" to p.postcode, "oficial" to "Y"
            )
            if (pois) {
                doc["poi_nombre"] = p.name
                doc["categoria_id"] = p.category
                doc["coord"] = "${p.lat},${p.lng}"
                doc["housenumber"] = p.number
            }
            doc
        }))
    }
}

internal fun BackendServer.companyJson(c: Company, user: User?): Map<String, Any?> = mapOf(
    "id" to c.id, "name" to c.name, "logo" to "${url}static/${c.id}.png",
    "contactPersonEmail" to "contacto@${c.website.substringAfter("://")}", "contactPersonName" to "Centro de atención",
    "currency" to "€", "currencyIso" to "EUR",
    "paymentMethods" to c.methods.map { m ->
        mapOf("name" to m.name, "isSupportedByCompany" to true, "isSupportedByApplication" to (m.name in appPaymentMethods),
            "isSupportedByClient" to clientSupports(user, m.name, c), "allowAgreedPrice" to m.agreed.isNotEmpty(),
            "agreedPriceTypes" to m.agreed.keys.map { mapOf("name" to it) })
    },
    "preferences" to seed.preferences.map { mapOf("name" to it[0], "code" to it[1], "relatedCode" to it[2], "relatedType" to it[3]) },
    "promos" to listOfNotNull(c.promo).map {
        mapOf("id" to it.id, "name" to it.name, "discountType" to it.discountType, "discountValue" to it.discountValue,
            "code" to it.code, "endDate" to "2030-12-31T23:59:59.000Z", "status" to "active")
    },
    "subscriberInfo" to seed.corporateAccounts.filter { it.companyId == c.id && it.activatedBy == user?.email }
        .map { accountJson(it, withPin = true) },
    "companyData" to companyData(c), "canIssueInvoicing" to c.canIssueInvoicing, "hasCalculator" to true,
    "canScheduleTrip" to c.canScheduleTrip, "isDestinationMandatory" to c.isDestinationMandatory,
    "denySimultaneousTrips" to c.denySimultaneousTrips, "sendTaxProfileDataToDispatcher" to c.sendTaxProfileDataToDispatcher,
    "taxiOnTheFly" to c.taxiOnTheFly
)

internal fun companyData(c: Company) = mapOf("phone" to c.phone, "address" to c.address, "website" to c.website, "code" to c.code)

private fun areaConfig(c: Company) = mapOf("canBookTrip" to c.areaCanBook, "canScheduleTrip" to c.areaCanSchedule)

private fun BackendServer.clientSupports(user: User?, method: String, c: Company) = when (method) {
    "creditCard" -> user?.cards?.any { it.verified } == true
    "payPal" -> user?.payPals?.isNotEmpty() == true
    "subscriber" -> seed.corporateAccounts.any { it.companyId == c.id && it.activatedBy == user?.email }
    else -> true
}

private fun geocodeJson(p: Place): Map<String, Any?> {
    fun part(long: String, short: String, vararg types: String) = mapOf("long_name" to long, "short_name" to short, "types" to types.toList())
    val components = listOfNotNull(
        p.name?.let { part(it, it, "point_of_interest", "establishment") },
        part(p.number, p.number, "street_number"), part(p.street, p.street, "route"),
        part(p.locality, p.locality, "locality", "political"), part(p.province, p.province, "administrative_area_level_2", "political"),
        part(p.community, p.community, "administrative_area_level_1", "political"), part(p.country, p.countryCode, "country", "political"),
        part(p.postcode, p.postcode, "postal_code")
    )
    val types = if (p.category != null) listOf(p.category, "point_of_interest", "establishment") else listOf("street_address")
    // Every result says ROOFTOP, unlike Google, which also gives RANGE_INTERPOLATED,
    // GEOMETRIC_CENTER or APPROXIMATE depending on how precise the match is.
    return mapOf(
        "types" to types, "formatted_address" to "${p.street}, ${p.number}, ${p.postcode} ${p.locality}, ${p.country}",
        "address_components" to components, "place_id" to p.id,
        "geometry" to mapOf("location" to mapOf("lat" to p.lat, "lng" to p.lng), "location_type" to "ROOFTOP")
    )
}

/** Places whose name, street, town or country holds every word typed (case and accents ignored). */
internal fun BackendServer.search(text: String): List<Place> {
    val words = fold(text).split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
    if (words.isEmpty()) return emptyList()
    return seed.places.filter { p ->
        val hay = fold("${p.name ?: ""} ${p.street} ${p.number} ${p.locality} ${p.postcode} ${p.country}")
        words.all { hay.contains(it) }
    }
}

private fun fold(s: String) =
    Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase(Locale.ROOT)

internal fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
    return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
}
