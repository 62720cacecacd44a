package es.torsator.pidetaxi.utils

object ErrorCode {

    /**
     * Codes 777 to 999 are set by the client for network-level failures, separate from the codes
     * sent by the server.
     */
    const val TIMEOUT = 999
    const val CONNECTION_FAILED = 888
    const val SSL_HANDSHAKE_FAILED = 777

    /*** Generic ***/
    const val UNKNOWN_HOST_EXPECTION = 0
    const val INTERNAL_ERROR = 5000
    const val INVALID_DATA = 4000
    const val TAX_PROFILE_PARAMS_REQUIRED = 4002
    const val UNAUTHENTICATED = 4001  // La session se finalizó
    const val UNAUTHORIZED = 4003
    const val RESOURCE_NOT_FOUND = 4004

//---- USER
    const val USER_INVALID_CREDENTIALS = 4103
    /**
     * The six-digit value keeps this apart from the 4xxx and 6xxx server ranges.
     */
    const val SUBSCRIBER_PIN_INCORRECT = 111111

//--- SUBSCRIBER
    const val SUBSCRIBER_NOT_FOUND = 6003
    const val SUBSCRIBER_ACCOUNT_NOT_ACTIVE = 6005
    const val SUBSCRIBER_ACCOUNT_NOT_FOUND = 6004
    /*** SUBSCRIBER - via app PideTaxi ***/
    const val SUBSCRIBER_NOT_SUPPORTED = 10000
    const val SUBSCRIBER_EMAIL_ACTIVATED = 10001
    const val PAYMENT_ALREADY_ASSIGNED_TO_TRIP = 11001

    /*** SUBSCRIBER - via app APP/CBA ***/
    const val SUBSCRIBER_EMAIl_IS_INVALID = 10010
    const val SUBSCRIBER_ACCOUNT_ALREADY_ACTIVE = 10020
    const val SUBSCRIBER_ACCOUNT_ALREADY_LINKED = 10030
    const val SUBSCRIBER_EMAIL_TOKEN_INVALID = 10040

    /**
     * These small values share a number space with the payment gateway, not the server, so they
     * are only meaningful when the error comes from that gateway.
     */
    const val PAY_COMET_INSUFFICIENT_FUNDS = 105
    const val PAY_COMET_EXPIRED_CREDIT_CARD = 100
    const val PAY_COMET_EXPIRY_DATE_ERROR = 109


    /*** TRIP ***/
    const val TRIP_ALREADY_PAID = 4216

    /*** VALIDATION ***/
    const val NO_CAR_COVERAGE = 4202 // no_car_coverage Lo sentimos. No hay ningún vehículo disponible
    const val NO_CAR_MEET_REQUIREMENTS = 4230 // no_car_meet_requirements Hubo un error

    const val SIMULTANEOUS_TRIPS = 4225 //Tiene una solicitud de viaje abierta
    const val TRIP_VEHICLE_BUSY = 4227 // 	Tiene un viaje activo

    /*** POINTS ***/
    const val FAVORITE_PLACE_LIMIT_REACHED = 4303
    const val FAVORITE_PLACE_NAME_NOT_UNIQUE = 4304

    const val CANCEL_DENIED = 4305

    const val PAYMENT_TRIP_ALREADY_ASSIGNED_TO_VOUCHER = 4006     // Ya se asigno el viaje a otro voucher
    /**
     * DESTINATION_MANDATORY and TRIP_DESTINATION_MANDATORY share 4220, so in a when over these
     * codes only the first matching branch ever runs.
     */
    const val DESTINATION_MANDATORY = 4220
    const val NUMBER_OF_BAGS_MANDATORY = 4222                       // Requiere la cantidad de bolsos
    const val NUMBER_OF_PASSENGERS_MANDATORY = 4223                 // Requiere la cantidad de pasajeros
    const val TRIP_VEHICLE_DOESNT_EXIST = 4226                      // El vehiculo no existe o esta inactivo
    const val PAYMENT_VOUCHER_CODE_CONFLICT_WITH_TRIP_PAYMENT = 4213  // El voucher no es compatible con el tipo de pago del viaje
    const val PAYMENT_VOUCHER_CODE_USED_BEFORE = 4212               // El voucher se encuentra desactivado
    const val PAYMENT_INVALID_VOUCHER_CODE = 4211                   // El voucher no existe
    const val INVALID_COMPANY_PAYMENT = 4204                        // El party debe tener ProjectedPayment
    const val APPLICATION_NOT_FOUND = 4101                           // La aplicación no existe
    const val DEVICE_BLOCKED = 4200                                  // Dispositivo bloqueado
    const val CLIENT_BLOCKED = 4201                                  // Cliente bloqueado
    const val TRIP_USER_BLOCKED = 6009     //Usuario bloqueado
    const val INVALID_BOOKING_DATE = 4203                            // La fecha de booking no es valida
    const val TRIP_SELECTED_PAYMENT_CONFLICT_WITH_PROMO = 4206       // El paymento no tiene compatibilidad con la promo
    const val INVALID_USER_PAYMENT = 4205                            // El usuario no tiene payment personal
    const val INVALID_PROMO_COMPANY = 4207                           // La promoción no es compatible con el vinculo del viaje.
    const val INVALID_PROMO_APP = 4208                               // La promoción no es compatible con la aplicación.
    const val TRIP_INVALID_SUBSCRIBER_DATE_UPDATE = 4209             // El usuario no puede modificar (Fecha de reserva)
    const val INVALID_PROMO_CLIENT_CONSUMPTION = 4210               // Limite de consumo de la promoción por cliente alcanzado
    const val TAX_INVALID_PROFILE_DATA = 4214                        // El voucher no es compatible con el perfil del usuario (Taxi)
    const val TRIP_INVALID_SUBSCRIBER_DATA = 4215                     // No se puede crear un viaje para el perfil indicado
    const val TRIP_SCHEDULED_BOOKED_FAILED = 6002         //No se pudo reservar el viaje.
    const val TRIP_DESTINATION_MANDATORY = 4220         //No se pudo reservar el viaje. Destino deseado requerido
    const val TRIP_NOT_FOUND = 4301                        // El viaje no fue encontrado
    const val TRIP_NOT_EDITABLE = 4302                  // El viaje no es editable
    const val USER_ALREADY_EXIST = 4105                             // Ya existe un usuario para esos datos
    const val SCHEDULED_TRIP_NOT_ALLOWED = 4221
    const val CREDIT_CARD_EXPIRED = 4217
    const val INSUFFICIENT_FUNDS = 4218
    const val INVALID_PICKUP_TOO_CLOSE_TO_STAND = 4229 // Punto de recogida muy cercano a paradero. Comuníquese con emprendedor
    const val INVALID_INSTALLED_VERSION = 4111
    /**
     * Lies in the generic 40xx range even though it is a user error.
     */
    const val USER_NOT_FOUND = 4007 //Usuario o contraseña incorrecto

    /*** Payment ***/
    const val PAYMENT_ISSUE = 4219
    /**
     * These codes lie outside the server ranges above.
     */
    const val USER_INVALID_CREDIT_CARD = 90001
    const val ERROR_ADD_CREDIT_CARD = 12000

    /** PideTax - App Intent **/
    const val APPLICATION_NOT_PUPLISHED = 4102
    const val USER_ACCOUNT_NOT_ACTIVATED = 4104
    const val USER_INVALID_ACTIVATION_CODE = 4106
    const val USER_INVALID_CONFIRM_PASSWORD = 4107
    const val USER_INVALID_PASSWORD = 4108
}
