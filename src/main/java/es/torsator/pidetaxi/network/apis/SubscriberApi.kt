package es.torsator.pidetaxi.network.apis

import es.torsator.pidetaxi.entities.ActivateSubscriberAccountRequest
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.SubscriberEmailLinkRequest
import es.torsator.pidetaxi.entities.SubscriberEmailVerificationRequest
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Subscriber accounts are looked up by email, confirmed through an emailed link, and then
 * activated.
 */
interface SubscriberApi {

    /**
     * activateSubscriberAccount
     * Activa una suscripcion para el usuario según la patente ante iD, la compania ante iD y el ant iD del usuario
     */
    @POST("mobile/v1/client/subscribers/activate")
    fun activateSubscriberAccount(
            @Body activateSubscriberAccountRequest: ActivateSubscriberAccountRequest
    ): Observable<ResponseEntity<SubscriberDataAccount>>

    /**
     * getUnactivatedSubscriberAccount
     * Obtener cuentas de suscripcion no activadas
     */
    @GET("mobile/v1/client/subscribers")
    fun getUnactivatedSubscriberAccount(
            @Query("subscriberEmail") email: String

    ): Observable<ResponseEntity<List<SubscriberDataAccount>>>

    /**
     * requestSubscriberEmailLink
     * Requests the server to send an email notification with a link to verify the email for subscribers accounts
     */
    @POST("mobile/v1/client/subscribers/link")
    fun requestSubscriberEmailLink(
            @Body subscriberEmailLinkRequest: SubscriberEmailLinkRequest
    ): Observable<ResponseEntity<BaseResponse>>

    /**
     * verifySubscriberEmail
     * Verifies a subscriber email
     */
    @POST("mobile/v1/client/subscribers/verifyLink")
    fun verifySubscriberEmail(
            @Body subscriberEmailVerificationRequest: SubscriberEmailVerificationRequest
    ): Observable<ResponseEntity<BaseResponse>>
}
