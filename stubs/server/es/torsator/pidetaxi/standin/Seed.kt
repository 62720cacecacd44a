// Stand-in for the app's backend (REST API at ApiManager.BASE_URL), in memory, on localhost. This file: the data
// the server starts with - taxi companies and the areas they serve, their vehicles and drivers, a small list of
// addresses and places, voucher codes, corporate (subscriber) accounts and a directory of known tax ids.
package es.torsator.pidetaxi.standin

/** A box of latitudes and longitudes. */
class Area(val south: Double, val west: Double, val north: Double, val east: Double) {
    fun contains(lat: Double, lng: Double) = lat in south..north && lng in west..east
}

/** A payment method a company takes; [agreed] = agreed price type ("fixedPrice"/"maxPrice") -> paymentTime. */
class PayMethod(val name: String, val agreed: Map<String, String> = emptyMap())

class Promo(val id: String, val name: String, val discountType: String, val discountValue: Int, val code: String?)

class Company(
    val id: String, val name: String, val area: Area, val methods: List<PayMethod>,
    val phone: String, val address: String, val website: String, val code: String,
    val baseFare: Double, val perKm: Double,
    val canScheduleTrip: Boolean = true, val denySimultaneousTrips: Boolean = false,
    val isDestinationMandatory: Boolean = false, val taxiOnTheFly: Boolean = false,
    val sendTaxProfileDataToDispatcher: Boolean = false, val canIssueInvoicing: Boolean = true,
    val bagsMandatory: Boolean = false, val passengersMandatory: Boolean = false,
    val areaCanBook: Boolean = true, val areaCanSchedule: Boolean = true,
    val promo: Promo? = null, val timezone: String = "Europe/Madrid", val taxRate: Int = 10
) {
    val numericId get() = id.filter { it.isDigit() }.toIntOrNull() ?: 1
    fun method(name: String?) = methods.find { it.name == name }
}

class Vehicle(
    val id: String, val companyId: String, val taxiNumber: String, val plate: String, val description: String,
    val license: String, val tag: String, val driverName: String, val driverPhone: String,
    val driverTaxId: String, val driverAddress: String, var lat: Double, var lng: Double
) {
    var tripId: String? = null
}

/** An address (street + number) or a point of interest ([category] set); [inCercalia]: Cercalia's suggest knows it. */
class Place(
    val id: String, val name: String?, val category: String?, val street: String, val number: String,
    val postcode: String, val locality: String, val province: String, val community: String,
    val country: String, val countryCode: String, val lat: Double, val lng: Double, val inCercalia: Boolean = true
) {
    val title get() = name ?: "$street, $number"
    val streetId get() = "st-" + street.lowercase().filter { it.isLetterOrDigit() }.take(24)
    val localityId get() = "loc-" + locality.lowercase().filter { it.isLetterOrDigit() }
}

class Voucher(val code: String, val discountType: String, val value: Double, var usedBy: String? = null)

class CustomParam(val code: Int, val description: String, val type: String, val required: Boolean,
                  val items: List<Pair<String, String>>)

/** One person's account with a corporate customer (subscriber) of a taxi company; [pin] activates it. */
class CorporateAccount(
    val subscriberId: String, val subscriberName: String, val companyId: String, val subscriberUserId: String,
    val subscriberUserName: String, val email: String, val pin: String,
    val toAddressRequired: Boolean, val authorizationCodeRequired: Boolean, val phoneNumberRequired: Boolean,
    val customParams: List<CustomParam>? = null
) {
    /** The app user who activated it. */
    var activatedBy: String? = null
}

class TaxRecord(val taxId: String, val country: String, val businessName: String, val street: String,
                val number: String, val postcode: String, val city: String, val province: String)

class Seed {
    private val madridArea = Area(40.30, -3.85, 40.56, -3.55)
    private val madridCentre = Area(40.39, -3.73, 40.44, -3.67)
    private val barcelonaArea = Area(41.27, 2.04, 41.47, 2.23)

    val companies = listOf(
        Company(
            "co-madrid-1", "Radio Taxi Madrid", madridArea,
            listOf(
                PayMethod("cash"), PayMethod("creditCardInTaxi"), PayMethod("subscriber"),
                PayMethod("creditCard", mapOf("fixedPrice" to "prePayment", "maxPrice" to "postPayment")),
                PayMethod("payPal", mapOf("fixedPrice" to "postPayment"))
            ),
            "+34915478200", "Calle de Embajadores 183, 28045 Madrid", "https://radiotaxi-madrid.example", "RTM",
            baseFare = 2.50, perKm = 1.30,
            promo = Promo("promo-rtm-1", "Bienvenida", "percentage", 10, "BIENVENIDA")
        ),
        Company(
            "co-madrid-2", "Eco Taxi Centro", madridCentre,
            listOf(PayMethod("cash"), PayMethod("creditCard", mapOf("maxPrice" to "postPayment")), PayMethod("subscriber")),
            "+34913456789", "Calle de Atocha 45, 28012 Madrid", "https://ecotaxi-centro.example", "ETC",
            baseFare = 2.40, perKm = 1.25, canScheduleTrip = false, taxiOnTheFly = true, canIssueInvoicing = false,
            areaCanSchedule = false
        ),
        Company(
            "co-barcelona-1", "Taxi Barcelona", barcelonaArea,
            listOf(
                PayMethod("cash"), PayMethod("subscriber"),
                PayMethod("creditCard", mapOf("fixedPrice" to "postPayment", "maxPrice" to "postPayment"))
            ),
            "+34933033033", "Carrer de Pere IV 78, 08005 Barcelona", "https://taxi-barcelona.example", "TBC",
            baseFare = 2.30, perKm = 1.21, denySimultaneousTrips = true, isDestinationMandatory = true,
            taxiOnTheFly = true, sendTaxProfileDataToDispatcher = true, passengersMandatory = true
        )
    )

    /** Vehicle preferences (and one tied to a payment method, which the app leaves out). */
    val preferences = listOf(
        listOf("Admite mascotas", "PET", null, null),
        listOf("Vehículo grande (7 plazas)", "VAN", null, null),
        listOf("Silla para niños", "CHILD", null, null),
        listOf("Datáfono", "POS", "creditCardInTaxi", "paymentMethods")
    )

    val vehicles = listOf(
        Vehicle("v-101", "co-madrid-1", "M-0142", "4821 KMT", "Toyota Corolla Hybrid blanco", "LIC-MAD-0142", "ECO",
            "Javier Moreno Gil", "+34611223344", "50123456K", "Calle de Toledo 12, Madrid", 40.4180, -3.7050),
        Vehicle("v-102", "co-madrid-1", "M-0377", "7390 LBD", "Skoda Octavia blanco", "LIC-MAD-0377", "STD",
            "Lucía Fernández Ortega", "+34622334455", "50234567L", "Calle de Bravo Murillo 80, Madrid", 40.4270, -3.6950),
        Vehicle("v-103", "co-madrid-1", "M-0915", "1204 MHN", "Mercedes Vito 7 plazas", "LIC-MAD-0915", "VAN",
            "Andrés Romero Vidal", "+34633445566", "50345678M", "Avenida de América 20, Madrid", 40.4400, -3.6770),
        Vehicle("v-104", "co-madrid-1", "M-1268", "5567 KZP", "Toyota Prius+ blanco", "LIC-MAD-1268", "ECO",
            "Marta Iglesias Soler", "+34644556677", "50456789N", "Calle de Arturo Soria 150, Madrid", 40.4900, -3.6000),
        Vehicle("v-201", "co-madrid-2", "E-0021", "9012 LTR", "Hyundai Ioniq eléctrico", "LIC-MAD-5021", "ECO",
            "Sergio Navarro Prieto", "+34655667788", "50567890P", "Calle de Lavapiés 5, Madrid", 40.4100, -3.7010),
        Vehicle("v-301", "co-barcelona-1", "B-2231", "3345 JWX", "Seat León negro y amarillo", "LIC-BCN-2231", "STD",
            "Jordi Vila Serra", "+34666778899", "40123456Q", "Carrer de Sants 100, Barcelona", 41.3790, 2.1400),
        Vehicle("v-302", "co-barcelona-1", "B-4410", "8876 KFG", "Toyota Corolla negro y amarillo", "LIC-BCN-4410", "ECO",
            "Núria Puig Casals", "+34677889900", "40234567R", "Carrer de Mallorca 300, Barcelona", 41.3950, 2.1650),
        Vehicle("v-303", "co-barcelona-1", "B-5077", "2290 LCS", "Ford Tourneo 7 places", "LIC-BCN-5077", "VAN",
            "Marc Soler Font", "+34688990011", "40345678S", "Avinguda Diagonal 500, Barcelona", 41.3930, 2.1460)
    )

    private fun madrid(id: String, name: String?, cat: String?, street: String, number: String, cp: String, lat: Double, lng: Double,
                       inCercalia: Boolean = true) =
        Place(id, name, cat, street, number, cp, "Madrid", "Madrid", "Comunidad de Madrid", "España", "ES", lat, lng, inCercalia)

    private fun barcelona(id: String, name: String?, cat: String?, street: String, number: String, cp: String, lat: Double, lng: Double,
                          locality: String = "Barcelona") =
        Place(id, name, cat, street, number, cp, locality, "Barcelona", "Cataluña", "España", "ES", lat, lng)

    val places = listOf(
        madrid("pl-1", "Puerta del Sol", "point_of_interest", "Plaza de la Puerta del Sol", "1", "28013", 40.41694, -3.70349),
        madrid("pl-2", "Museo del Prado", "museum", "Calle de Ruiz de Alarcón", "23", "28014", 40.41378, -3.69214),
        madrid("pl-3", "Estación de Atocha", "train_station", "Plaza del Emperador Carlos V", "1", "28045", 40.40666, -3.68983),
        madrid("pl-4", "Aeropuerto Madrid-Barajas T4", "airport", "Avenida de la Hispanidad", "1", "28042", 40.49181, -3.59361),
        madrid("pl-5", "Estadio Santiago Bernabéu", "stadium", "Avenida de Concha Espina", "1", "28036", 40.45306, -3.68835),
        madrid("pl-6", "Estación de Chamartín", "train_station", "Calle de Agustín de Foxá", "2", "28036", 40.47220, -3.68250),
        madrid("pl-7", null, null, "Calle Gran Vía", "28", "28013", 40.42008, -3.70180),
        madrid("pl-8", null, null, "Calle de Alcalá", "100", "28009", 40.42266, -3.67880),
        madrid("pl-9", null, null, "Paseo de la Castellana", "200", "28046", 40.46180, -3.68930),
        madrid("pl-10", null, null, "Calle Mayor", "10", "28013", 40.41570, -3.70760),
        madrid("pl-11", null, null, "Calle de Serrano", "45", "28001", 40.42810, -3.68720),
        madrid("pl-14", "Torre Caleido", "point_of_interest", "Paseo de la Castellana", "259E", "28046", 40.47745, -3.68862,
            inCercalia = false),   // Google's autocomplete knows it, Cercalia's suggest does not
        madrid("pl-12", "Parque de El Retiro", "park", "", "", "28009", 40.41530, -3.68440),   // no street, no number
        Place("pl-13", "Plaza de Zocodover", "point_of_interest", "Plaza de Zocodover", "1", "45001", "Toledo", "Toledo",
            "Castilla-La Mancha", "España", "ES", 39.85810, -4.02260),   // outside every company's area
        barcelona("pl-20", "Sagrada Família", "point_of_interest", "Carrer de Mallorca", "401", "08013", 41.40363, 2.17436),
        barcelona("pl-21", "Estació de Sants", "train_station", "Plaça dels Països Catalans", "1", "08014", 41.37919, 2.14006),
        barcelona("pl-22", "Aeroport de Barcelona-El Prat T1", "airport", "Terminal 1", "1", "08820", 41.28870, 2.07280,
            locality = "El Prat de Llobregat"),
        barcelona("pl-23", "Camp Nou", "stadium", "Carrer d'Arístides Maillol", "12", "08028", 41.38087, 2.12282),
        barcelona("pl-24", null, null, "Passeig de Gràcia", "43", "08007", 41.39170, 2.16490),
        barcelona("pl-25", null, null, "La Rambla", "91", "08001", 41.38180, 2.17190),
        barcelona("pl-26", null, null, "Avinguda Diagonal", "640", "08017", 41.39060, 2.13360)
    )

    val vouchers = mutableListOf(
        Voucher("TAXI5", "amount", 5.0),
        Voucher("SAVE10", "percentage", 10.0),
        Voucher("OLDCODE", "amount", 3.0, usedBy = "someone@else.example")
    )

    val corporateAccounts = listOf(
        CorporateAccount("sub-acme", "Acme Consulting S.L.", "co-madrid-1", "su-1001", "Ana García López",
            "ana.garcia@acme-consulting.example", "1234", toAddressRequired = true, authorizationCodeRequired = false,
            phoneNumberRequired = false,
            customParams = listOf(CustomParam(1, "Centro de coste", "list", true,
                listOf("CC-100" to "Ventas", "CC-200" to "Marketing", "CC-300" to "Dirección")))),
        CorporateAccount("sub-acme-bcn", "Acme Consulting S.L. (Barcelona)", "co-barcelona-1", "su-1002", "Ana García López",
            "ana.garcia@acme-consulting.example", "4321", toAddressRequired = false, authorizationCodeRequired = false,
            phoneNumberRequired = false),
        CorporateAccount("sub-globex", "Globex Logistics S.A.", "co-barcelona-1", "su-2001", "Jordi Puig Roca",
            "jordi.puig@globex.example", "567890", toAddressRequired = false, authorizationCodeRequired = true,
            phoneNumberRequired = true),
        CorporateAccount("sub-initech", "Initech Ibérica S.L.", "co-madrid-2", "su-3001", "Laura Martín Ruiz",
            "laura.martin@initech.example", "2468", toAddressRequired = false, authorizationCodeRequired = false,
            phoneNumberRequired = false)
    )

    val taxDirectory = listOf(
        TaxRecord("B12345678", "ES", "Acme Consulting S.L.", "Calle de Velázquez", "50", "28001", "Madrid", "Madrid"),
        TaxRecord("A87654321", "ES", "Globex Logistics S.A.", "Carrer de Balmes", "150", "08008", "Barcelona", "Barcelona"),
        TaxRecord("B98765432", "ES", "Initech Ibérica S.L.", "Calle de Orense", "20", "28020", "Madrid", "Madrid"),
        TaxRecord("509999999", "PT", "Lisboa Táxis Lda.", "Avenida da Liberdade", "110", "1269-046", "Lisboa", "Lisboa")
    )

    fun company(id: String?) = companies.find { it.id == id }
    fun companiesAt(lat: Double, lng: Double) = companies.filter { it.area.contains(lat, lng) }
}
