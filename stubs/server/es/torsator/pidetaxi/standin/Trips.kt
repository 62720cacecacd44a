// Stand-in for the app's backend (REST API at ApiManager.BASE_URL), in memory, on localhost. This file: fare
// estimates, trips (booking now or scheduled, details, lists, edits, cancellation and its fee), the dispatcher's
// progress of a trip with its push messages, vouchers, payment of a trip, invoices and ratings.
package es.torsator.pidetaxi.standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

const val PENDING = 0
const val BOOKED = 50
const val SEARCHING = 100
const val TAXI_SENT = 200
const val ON_WAY = 300
const val ARRIVED = 400
const val ON_BOARD = 600
const val FINALIZED = 955
const val CANCELED = 956
const val DISPATCHER_CANCELED = 960
const val INTEGRATION_ERROR = -2
private val IN_PROGRESS = setOf(PENDING, SEARCHING, TAXI_SENT, ON_WAY, ARRIVED, ON_BOARD)

class Trip(val id: String, val email: String, val company: Company, val request: JsonObject) {
    var status = SEARCHING
    var previousStatus: Int? = null
    var bookingType = 0
    var bookingDate = System.currentTimeMillis()
    var pickup: JsonObject = request.obj("pickupAddress")!!
    var destination: JsonObject? = request.obj("destinationAddress")
    var remarks = request.str("remarks") ?: ""
    var passengers = request.int("numberOfPassengers") ?: 1
    var bags = request.int("numberOfBags") ?: 0
    var vehiclePreferences: JsonElement? = request.get("vehiclePreferences")
    val paymentMethod = request.str("paymentMethod") ?: "cash"
    val agreedPriceType: String? = request.str("agreedPriceType")
    var agreedPrice: Double? = null
    var paymentTime: String? = null
    var vehicle: Vehicle? = null
    var eta: Long? = null
    var finalPrice: Double? = null
    var paid = false
    var voucher: Voucher? = null
    var promo: Promo? = null
    var rate: Int? = null
    var cancellationReason: String? = null
    var serviceId: String? = null
    val times = mutableMapOf<Int, Long>()
    val createdAt = System.currentTimeMillis()
    var updatedAt = createdAt
}

class Quote(val km: Double, val minutes: Int, val meter: Double, val tolls: Double)

internal fun BackendServer.tripRoutes() {
    route("POST", "trips/v1/trips/estimate") { c ->
        val b = c.json()
        val company = seed.company(b.str("companyId")) ?: throw ApiError(400, 4202)
        val q = quote(company, location(b.obj("pickupAddress")), location(b.obj("destinationAddress")) ?: throw ApiError(400, 0), 1, 0)
        data(mapOf("price" to "${money(q.meter)} €", "distance" to String.format(Locale.US, "%.1f", q.km),
            "distanceUnit" to "km", "eta" to "${q.minutes} min"))
    }

    route("POST", "trips/v1/trips/fixed") { c ->
        val b = c.json()
        val company = seed.company(b.str("companyId")) ?: throw ApiError(400, 4202)
        val type = b.str("agreedPriceType") ?: throw ApiError(400, 0)
        val method = b.str("paymentMethod")
        if (company.methods.none { (method == null || it.name == method) && type in it.agreed }) throw ApiError(400, 0)
        val passengers = b.int("numberOfPassengers") ?: 1
        if (passengers !in 1..8) throw ApiError(400, 0)
        val q = quote(company, location(b.obj("pickupAddress")), location(b.obj("destinationAddress")) ?: throw ApiError(400, 0),
            passengers, b.int("numberOfBags") ?: 0)
        val withTolls = b.bool("includesTolls") == true
        val price = agreedPrice(q, type, withTolls)
        val routeId = nextNumber()
        quotes[routeId] = price
        data(mapOf("price" to price, "currencySymbol" to "€", "distance" to String.format(Locale.US, "%.1f", q.km),
            "distanceUnit" to "km", "eta" to "${q.minutes} min", "estimatedRouteId" to routeId, "tollsPrice" to q.tolls,
            "includesTolls" to withTolls))
    }

    route("POST", "mobile/v1/trips") { c -> data(createTrip(c.me, c.json()).id) }

    route("PUT", "mobile/v1/trips/{id}") { c ->
        val t = myTrip(c)
        if (t.status != BOOKED) throw ApiError(400, 0)
        val b = c.json()
        b.num("bookingDate")?.let { checkSchedule(t.company, it.toLong()); t.bookingDate = it.toLong() }
        b.obj("destinationAddress")?.let { t.destination = it }
        b.str("remarks")?.let { t.remarks = it }
        b.int("numberOfPassengers")?.let { t.passengers = it }
        b.int("numberOfBags")?.let { t.bags = it }
        b.get("vehiclePreferences")?.takeIf { it.isJsonArray }?.let { t.vehiclePreferences = it }
        t.updatedAt = System.currentTimeMillis()
        push("topic" to "tripUpdated", "success" to "true", "tripId" to t.id, "trip" to json(tripJson(t)))
        data(t.id)
    }

    route("GET", "trips/v1/trips/in-progress") { c -> tripPage(c) { it.status in IN_PROGRESS } }
    route("GET", "trips/v1/trips/scheduled") { c -> tripPage(c) { it.status == BOOKED } }
    route("GET", "trips/v1/trips/history") { c -> tripPage(c) { it.status != BOOKED && it.status !in IN_PROGRESS } }
    route("GET", "trips/v1/trips/{id}") { c -> data(tripDetailsJson(myTrip(c))) }

    route("GET", "trips/v1/trips/{id}/cancellationFee") { c ->
        val t = myTrip(c)
        val fee = if (t.agreedPriceType != null) mapOf("amount" to cancellationFee, "currency" to "€", "currencyIso" to "EUR") else null
        data(mapOf("canCancel" to canCancel(t), "currentFee" to fee))
    }
    route("DELETE", "trips/v1/trips/{id}") { c ->
        val t = myTrip(c)
        if (!canCancel(t)) throw ApiError(400, 0)
        setStatus(t, CANCELED, quiet = true)
        push("topic" to "tripCanceled", "success" to "true", "tripId" to t.id, "trip" to json(tripJson(t)))
        ok()
    }

    route("POST", "mobile/v1/trips/{id}/applyVoucher") { c ->
        val t = myTrip(c)
        if (t.paid) throw ApiError(400, 4216)
        if (t.status !in IN_PROGRESS && t.status != FINALIZED && t.status != BOOKED) throw ApiError(400, 0)
        val v = seed.vouchers.find { it.code.equals(c.json().str("voucherCode")?.trim(), true) } ?: throw ApiError(400, 4211)
        if (v.usedBy != null) throw ApiError(400, 4212)
        if (t.voucher != null) throw ApiError(400, 4006)
        if (t.promo != null) throw ApiError(400, 4206)
        v.usedBy = t.id
        t.voucher = v
        val base = t.finalPrice ?: t.agreedPrice ?: quoteOf(t).meter
        val final = discounted(base, v.discountType, v.value)
        if (t.finalPrice != null) t.finalPrice = final
        data(mapOf("discountType" to v.discountType, "discountValue" to v.value, "finalPrice" to final))
    }

    route("POST", "mobile/v1/trips/{id}/pay") { c ->
        val t = myTrip(c)
        if (t.paid) throw ApiError(400, 4216)
        val prePay = t.paymentTime == "prePayment" && t.status in IN_PROGRESS
        if (t.status != FINALIZED && !prePay) throw ApiError(400, 0)
        val b = c.json()
        if (t.company.sendTaxProfileDataToDispatcher &&
            c.me.taxProfiles.none { it.taxId == b.str("taxId") && it.country == b.str("country") }) throw ApiError(400, 4002)
        when (t.paymentMethod) {
            "creditCard" -> if (c.me.cards.none { it.id == t.request.str("paymentId") && it.verified }) throw ApiError(400, 90001)
            "payPal" -> if (c.me.payPals.none { it.id == t.request.str("paymentId") }) throw ApiError(400, 0)
            else -> throw ApiError(400, 0)
        }
        if (t.paymentMethod == "creditCard" && paymentChallenge) {
            data(mapOf("challengeUrl" to newChallenge("pay", t.id, c.me.email)))
        } else {
            t.paid = true
            push("topic" to "paycometPaymentSuccess", "success" to "true", "tripId" to t.id)
            data(ok())
        }
    }

    route("POST", "mobile/v1/trips/{id}/invoices") { c ->
        val t = myTrip(c)
        if (t.status != FINALIZED || !t.company.canIssueInvoicing) throw ApiError(400, 0)
        if (t.paymentMethod in listOf("creditCard", "payPal") && !t.paid) throw ApiError(400, 0)
        val b = c.json()
        if (c.me.taxProfiles.none { it.taxId == b.str("taxId") && it.country == b.str("country") }) throw ApiError(400, 4002)
        data(mapOf("serviceId" to (t.serviceId ?: "SRV-${t.id.filter { it.isDigit() }}".also { t.serviceId = it })))
    }

    route("PUT", "trips/v1/trips/{id}/rate") { c ->
        val t = myTrip(c)
        val stars = c.json().int("stars")
        if (t.status != FINALIZED || stars == null || stars !in 1..5) throw ApiError(400, 0)
        t.rate = stars
        ok()
    }
}

private fun BackendServer.createTrip(user: User, b: JsonObject): Trip {
    val company = seed.company(b.str("companyId")) ?: throw ApiError(400, 4202)
    val pickup = location(b.obj("pickupAddress")) ?: throw ApiError(400, 0)
    if (!company.area.contains(pickup.first, pickup.second)) throw ApiError(400, 4202)
    val method = company.method(b.str("paymentMethod")) ?: throw ApiError(400, 0)
    if (method.name !in appPaymentMethods) throw ApiError(400, 0)
    val hasDestination = location(b.obj("destinationAddress")) != null
    val scheduled = b.int("bookingType") == 1
    if (scheduled) checkSchedule(company, b.num("bookingDate")?.toLong() ?: throw ApiError(400, 0))
    else if (company.denySimultaneousTrips && trips.any { it.email == user.email && it.status in IN_PROGRESS }) throw ApiError(400, 4225)
    // Taxi on the fly: the passenger is already in the taxi; the booking form's mandatory fields do not apply.
    val onTheFly = b.str("tripType") == "taxiOnTheFly"
    if (company.isDestinationMandatory && !hasDestination && !onTheFly) throw ApiError(400, 4220)
    if (company.passengersMandatory && b.int("numberOfPassengers") == null && !onTheFly) throw ApiError(400, 0)
    if (company.bagsMandatory && b.int("numberOfBags") == null && !onTheFly) throw ApiError(400, 0)
    when (method.name) {
        "creditCard" -> if (user.cards.none { it.id == b.str("paymentId") && it.verified }) throw ApiError(400, 90001)
        "payPal" -> if (user.payPals.none { it.id == b.str("paymentId") }) throw ApiError(400, 0)
        "subscriber" -> {
            val account = seed.corporateAccounts.find {
                it.subscriberId == b.str("subscriberId") && it.companyId == company.id && it.activatedBy == user.email
            }
            val config = b.obj("subscriberConfig")
            if (account == null || account.pin != b.str("subscriberPassword")) throw ApiError(400, 4215)
            if (account.toAddressRequired && !hasDestination) throw ApiError(400, 4220)
            if (account.authorizationCodeRequired && config?.str("authorizationCode").isNullOrBlank()) throw ApiError(400, 4215)
            if (account.phoneNumberRequired && config?.str("notificationPhoneNumber").isNullOrBlank()) throw ApiError(400, 4215)
        }
    }
    val t = Trip(nextId("trip-"), user.email, company, b)
    t.agreedPriceType?.let { type ->
        if (type !in method.agreed) throw ApiError(400, 0)
        if (!hasDestination) throw ApiError(400, 4220)
        t.agreedPrice = quotes[b.int("routeId")] ?: agreedPrice(quoteOf(t), type, b.bool("includesTolls") == true)
        t.paymentTime = method.agreed[type]
    }
    b.str("promoId")?.let { id -> t.promo = company.promo?.takeIf { it.id == id } ?: throw ApiError(400, 0) }
    trips += t
    if (scheduled) {
        t.bookingType = 1
        t.bookingDate = b.num("bookingDate")!!.toLong()
        setStatus(t, BOOKED, quiet = true)
    } else setStatus(t, SEARCHING, quiet = true)
    push("topic" to "tripBooked", "success" to "true", "tripId" to t.id, "bookingType" to t.bookingType.toString(),
        "trip" to json(tripJson(t)))
    // Taxi on the fly: the passenger names the taxi they are in; the dispatcher hands the trip to it.
    if (b.str("tripType") == "taxiOnTheFly") {
        val v = seed.vehicles.find { it.companyId == company.id && it.taxiNumber.equals(b.str("vehicleIDToPreAssign"), true) }
        if (v == null || v.tripId != null) {
            t.cancellationReason = if (v == null) "Vehicle not found" else "Vehicle busy"
            setStatus(t, INTEGRATION_ERROR, quiet = true)
            push("topic" to "tripBooked", "success" to "false", "tripId" to t.id, "errorCode" to if (v == null) "4226" else "4227")
        } else {
            v.tripId = t.id
            v.lat = pickup.first
            v.lng = pickup.second
            t.vehicle = v
            setStatus(t, TAXI_SENT)
        }
    }
    return t
}

private fun checkSchedule(company: Company, at: Long) {
    val now = System.currentTimeMillis()
    if (!company.canScheduleTrip || !company.areaCanSchedule) throw ApiError(400, 0)
    if (at < now + 4 * 60_000 || at > now + 30L * 24 * 3600_000) throw ApiError(400, 0)
}

private fun canCancel(t: Trip) = t.status == BOOKED || t.status in IN_PROGRESS && t.status < ON_BOARD

/** The dispatcher's next step for a trip; see BackendServer.advanceTrip. */
internal fun BackendServer.advance(tripId: String): Int {
    val t = trips.find { it.id == tripId } ?: throw IllegalArgumentException("no trip $tripId")
    val pickup = location(t.pickup)!!
    when (t.status) {
        BOOKED -> setStatus(t, SEARCHING)
        SEARCHING -> {
            val wantsVan = t.vehiclePreferences?.toString()?.contains("\"VAN\"") == true || t.passengers > 4
            val free = seed.vehicles.filter { it.companyId == t.company.id && it.tripId == null && (!wantsVan || it.tag == "VAN") }
            val v = free.minByOrNull { distanceKm(it.lat, it.lng, pickup.first, pickup.second) }
                ?: throw IllegalStateException("no free vehicle for $tripId")
            v.tripId = t.id
            t.vehicle = v
            setStatus(t, TAXI_SENT)
        }
        TAXI_SENT -> {
            t.vehicle?.let { it.lat = (it.lat + pickup.first) / 2; it.lng = (it.lng + pickup.second) / 2 }
            setStatus(t, ON_WAY)
        }
        ON_WAY -> {
            t.vehicle?.let { it.lat = pickup.first; it.lng = pickup.second }
            setStatus(t, ARRIVED)
        }
        ARRIVED -> setStatus(t, ON_BOARD)
        ON_BOARD -> {
            location(t.destination)?.let { d -> t.vehicle?.let { it.lat = d.first; it.lng = d.second } }
            var price = t.agreedPrice ?: quoteOf(t).meter
            t.promo?.let { price = discounted(price, it.discountType, it.discountValue.toDouble()) }
            t.voucher?.let { price = discounted(price, it.discountType, it.value) }
            t.finalPrice = price
            if (t.paymentMethod !in listOf("creditCard", "payPal")) t.paid = true
            setStatus(t, FINALIZED)
        }
        else -> throw IllegalStateException("trip $tripId is over (status ${t.status})")
    }
    return t.status
}

internal fun BackendServer.cancelByDispatcher(tripId: String, reason: String) {
    val t = trips.find { it.id == tripId } ?: throw IllegalArgumentException("no trip $tripId")
    if (t.status != BOOKED && t.status !in IN_PROGRESS) throw IllegalStateException("trip $tripId is over")
    t.cancellationReason = reason
    setStatus(t, DISPATCHER_CANCELED)
}

/** Moves the trip on, frees its taxi at the end, and (unless quiet) sends the tripStatusUpdated push. */
private fun BackendServer.setStatus(t: Trip, status: Int, quiet: Boolean = false) {
    t.previousStatus = t.status
    t.status = status
    t.times[status] = System.currentTimeMillis()
    t.updatedAt = System.currentTimeMillis()
    val v = t.vehicle
    if (v != null) {
        val pickup = location(t.pickup)!!
        val minutes = Math.max(2.0, distanceKm(v.lat, v.lng, pickup.first, pickup.second) / 25.0 * 60)
        t.eta = if (status >= ARRIVED) System.currentTimeMillis() else System.currentTimeMillis() + (minutes * 60_000).toLong()
        if (status >= FINALIZED || status < 0) v.tripId = null
    }
    if (!quiet) push("topic" to "tripStatusUpdated", "success" to "true", "tripId" to t.id,
        "trackingInfo" to json(trackingInfoJson(t)), "trip" to json(tripJson(t)))
}

private fun BackendServer.myTrip(c: Call): Trip =
    trips.find { it.id == c.vars[0] && it.email == c.me.email } ?: throw ApiError(404, 0)

private fun BackendServer.tripPage(c: Call, filter: (Trip) -> Boolean): Map<String, Any?> {
    val mine = trips.filter { it.email == c.me.email && filter(it) }.sortedByDescending { it.bookingDate }
    return data(page(mine, c.q("pageNumber")?.toIntOrNull() ?: 1, pageSize) { tripJson(it) })
}

internal fun location(address: JsonObject?): Pair<Double, Double>? {
    val l = address?.obj("location") ?: return null
    val lat = l.num("latitude") ?: return null
    val lng = l.num("longitude") ?: return null
    return lat to lng
}

/** Road distance (1.3 x straight line), time at 25 km/h, taximeter fare, and a toll on long runs. */
private fun quote(c: Company, from: Pair<Double, Double>?, to: Pair<Double, Double>, passengers: Int, bags: Int): Quote {
    if (from == null) throw ApiError(400, 0)
    val km = Math.round(distanceKm(from.first, from.second, to.first, to.second) * 1.3 * 10) / 10.0
    var meter = c.baseFare + c.perKm * km
    if (passengers > 4) meter *= 1.2
    if (bags > 3) meter += (bags - 3) * 0.6
    return Quote(km, Math.max(1, Math.round(km / 25.0 * 60).toInt()), round2(meter), if (km > 15) 2.45 else 0.0)
}

private fun quoteOf(t: Trip) =
    quote(t.company, location(t.pickup), location(t.destination) ?: location(t.pickup)!!, t.passengers, t.bags)

private fun agreedPrice(q: Quote, type: String, withTolls: Boolean) =
    round2((if (type == "maxPrice") q.meter * 1.25 else q.meter * 1.05) + if (withTolls) q.tolls else 0.0)

private fun discounted(price: Double, type: String, value: Double) =
    round2(Math.max(0.0, if (type == "percentage") price * (1 - value / 100) else price - value))

private fun iso(ms: Long?): String = if (ms == null) "" else
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

private fun tripCompanyJson(c: Company) = mapOf(
    "id" to c.id, "name" to c.name, "dispatcherName" to "Dispatcher ${c.code}", "contactPersonEmail" to "contacto@${c.website.substringAfter("://")}",
    "timezone" to c.timezone, "taxRatePercentage" to c.taxRate,
    "dispatcherConfiguration" to mapOf("url" to "", "username" to "", "password" to "", "companyId" to c.numericId,
        "configurationId" to c.numericId, "preferences" to emptyList<Any>()),
    "companyData" to companyData(c), "canIssueInvoicing" to c.canIssueInvoicing,
    "sendTaxProfileDataToDispatcher" to c.sendTaxProfileDataToDispatcher
)

/** A trip as the lists and the push messages carry it. */
internal fun tripJson(t: Trip) = mapOf(
    "id" to t.id, "status" to t.status, "bookingDate" to t.bookingDate.toString(), "pickupAddress" to t.pickup,
    "destinationAddress" to t.destination, "paymentMethod" to t.paymentMethod, "paymentId" to t.request.str("paymentId"),
    "paid" to t.paid, "paymentTime" to t.paymentTime, "tripType" to (t.request.str("tripType") ?: "normal"),
    "vehiclePreferences" to t.vehiclePreferences, "isAgreedPrice" to (t.agreedPriceType != null),
    "agreedPriceType" to t.agreedPriceType, "cancellationReason" to t.cancellationReason, "Company" to tripCompanyJson(t.company)
)

private fun resourceJson(type: String, id: String, code: String?, name: String, discountType: String, value: Double) = mapOf(
    "resource_type" to type, "resource_id" to id,
    "relation_data" to mapOf("code" to (code ?: ""), "created_at" to iso(System.currentTimeMillis()), "description" to name,
        "discountType" to discountType, "discountValue" to value.toInt(), "endDate" to "2030-12-31T23:59:59.000Z", "id" to id,
        "immediate" to true, "message" to "", "name" to name, "repetitions" to 1, "resources" to emptyList<Any>(),
        "startingDate" to "2024-01-01T00:00:00.000Z", "status" to "active", "timeZone" to "Europe/Madrid",
        "timeZoneZ" to "+01:00", "updated_at" to iso(System.currentTimeMillis()))
)

internal fun BackendServer.tripDetailsJson(t: Trip): Map<String, Any?> {
    val v = t.vehicle
    val q = if (location(t.destination) != null) quoteOf(t) else null
    val resources = listOfNotNull(
        t.promo?.let { resourceJson("promo", it.id, it.code, it.name, it.discountType, it.discountValue.toDouble()) },
        t.voucher?.let { resourceJson("voucher", it.code, it.code, it.code, it.discountType, it.value) }
    )
    fun at(status: Int) = t.times[status]?.toString() ?: ""
    return mapOf(
        "id" to t.id, "pickupAddress" to t.pickup, "destinationAddress" to t.destination, "bookingDate" to t.bookingDate.toString(),
        "remarks" to t.remarks, "vehiclePreferences" to t.vehiclePreferences,
        "driverPreferences" to (t.request.get("driverPreferences")?.takeIf { it.isJsonArray } ?: emptyList<Any>()),
        "driverLevel" to 0, "numberOfPassengers" to t.passengers, "numberOfBags" to t.bags, "paymentMethod" to t.paymentMethod,
        "bookingType" to t.bookingType, "vehicleIDToPreAssign" to (t.request.str("vehicleIDToPreAssign") ?: ""),
        "previousStatus" to t.previousStatus?.toString(), "status" to t.status, "scheduledOccuredAt" to at(BOOKED),
        "dispatcherTripId" to "D-${t.id}", "searchingOccuredAt" to at(SEARCHING), "dispatchedOccuredAt" to at(TAXI_SENT),
        "onTheWayOccuredAt" to at(ON_WAY), "arrivedOccuredAt" to at(ARRIVED), "clientNoShowOccuredAt" to at(500),
        "clientInTaxiOccuredAt" to at(ON_BOARD), "finishedOccuredAt" to at(FINALIZED),
        "canceledOccuredAt" to (t.times[CANCELED] ?: t.times[DISPATCHER_CANCELED])?.toString().orEmpty(),
        "applicationId" to "pidetaxi", "companyId" to t.company.id, "clientId" to (findUser(t.email)?.id ?: ""),
        "rate" to t.rate?.let { mapOf("stars" to it) }, "clientEmail" to t.email,
        "distance" to q?.let { String.format(Locale.US, "%.1f", it.km) }, "eta" to t.eta?.toString(),
        "price" to (t.agreedPrice ?: q?.meter ?: t.finalPrice?.let { quoteOf(t).meter }), "currency" to "€", "currencyIso" to "EUR", "finalPrice" to t.finalPrice,
        "baseAmount" to t.company.baseFare, "timeInSeconds" to q?.let { (it.minutes * 60).toString() },
        "pickupDate" to (t.times[TAXI_SENT] ?: t.bookingDate).toString(), "vehicleId" to (v?.id ?: ""),
        "taxiNumber" to (v?.taxiNumber ?: ""), "vehicleTag" to (v?.tag ?: ""), "vehicleDescription" to v?.description,
        "vehicleLicense" to (v?.license ?: ""), "vehiclePlateNumber" to v?.plate, "taxiDriverName" to v?.driverName,
        "taxiDriverTaxId" to (v?.driverTaxId ?: ""), "taxiDriverAddress" to (v?.driverAddress ?: ""),
        "taxiDriverPhone" to (v?.driverPhone ?: ""), "paid" to t.paid, "paymentId" to (t.request.str("paymentId") ?: ""),
        "created_at" to iso(t.createdAt), "updated_at" to iso(t.updatedAt), "Company" to tripCompanyJson(t.company),
        "Resources" to resources, "tripType" to (t.request.str("tripType") ?: "normal"),
        "subscriberId" to t.request.str("subscriberId"), "subscriberUserId" to t.request.str("subscriberUserId"),
        "subscriberPassword" to t.request.str("subscriberPassword"),
        "subscriberConfig" to seed.corporateAccounts.find { it.subscriberId == t.request.str("subscriberId") }?.let { accountJson(it, false) },
        "isAgreedPrice" to (t.agreedPriceType != null), "routeId" to t.request.str("routeId"), "agreedPrice" to t.agreedPrice,
        "agreedPriceType" to t.agreedPriceType, "includesTolls" to t.request.bool("includesTolls")
    )
}

private fun trackingInfoJson(t: Trip): Map<String, Any?> {
    val v = t.vehicle
    val pickup = location(t.pickup)!!
    val original = t.agreedPrice ?: t.finalPrice
    val discount = t.voucher?.let { it.discountType to it.value } ?: t.promo?.let { it.discountType to it.discountValue.toDouble() }
    return mapOf(
        "tripId" to t.id, "paid" to t.paid, "status" to t.status.toString(), "eta" to t.eta?.toString(),
        "latitude" to v?.lat?.toString(), "longitude" to v?.lng?.toString(), "finalPrice" to t.finalPrice?.let { money(it) },
        "isAgreedPrice" to (t.agreedPriceType != null), "currencySymbol" to "€", "currencyIso" to "EUR",
        "discountType" to discount?.first, "discountValue" to discount?.second?.let { money(it) },
        "originalPrice" to if (discount != null) original?.let { money(it) } else null,
        "paymentMethod" to t.paymentMethod, "pickupAddress" to t.pickup, "destinationAddress" to t.destination,
        "taxiData" to v?.let {
            mapOf("distanceUnit" to "km", "taxiDriverName" to it.driverName,
                "distance" to String.format(Locale.US, "%.1f", distanceKm(it.lat, it.lng, pickup.first, pickup.second)),
                "latitude" to it.lat.toString(), "longitude" to it.lng.toString(), "taxiNumber" to it.taxiNumber,
                "taxiDriverPhone" to it.driverPhone, "currencySymbol" to "€",
                "timeInSeconds" to t.eta?.let { e -> ((e - System.currentTimeMillis()) / 1000).coerceAtLeast(0).toString() },
                "vehiclePlateNumber" to it.plate, "eta" to t.eta?.toString(), "vehicleDescription" to it.description,
                "price" to (t.finalPrice ?: t.agreedPrice)?.let { p -> money(p) }, "taxiDriverTaxId" to it.driverTaxId,
                "pickupDate" to t.bookingDate.toString(), "vehicleId" to it.id, "taxiDriverAddress" to it.driverAddress,
                "vehicleTag" to it.tag, "remarks" to t.remarks, "vehicleLicense" to it.license)
        }
    )
}
