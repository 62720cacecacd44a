package es.torsator.pidetaxi.network.apis

import es.torsator.pidetaxi.entities.ActivateSubscriberAccountRequest
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.InitAddPayPalResponse
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.ResponseEntity
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Payment methods and subscriber payments share this interface; activateSubscriberAccount here
 * targets the same endpoint as SubscriberApi.activateSubscriberAccount.
 */
interface PaymentApi {

    /**
     * activateSubscriberAccount
     * Activa una suscripcion para el usuario según la patente ante iD, la compania ante iD y el ant iD del usuario
     */
    @POST("mobile/v1/client/subscribers/activate")
    fun activateSubscriberAccount(
            @Body activateSubscriberAccountRequest: ActivateSubscriberAccountRequest
    ): Observable<ResponseEntity<SubscriberDataAccount>>

    /**
     * addPayment
     * Agregar metodo de pago
     */
    @POST("payment/v1/payments")
    fun addPayment(@Body creditCardInfo: CreditCardInfo): Observable<ResponseEntity<CreditCardInfo>>

    /**
     * deletePayment
     * Borrar metodo de pago
     */
    @DELETE("payment/v1/payments/{paymentId}")
    fun deletePayment(@Path("paymentId") paymentId: String): Observable<BaseResponse>

    /**
     * Deleta el pago de la subscripcion
     */
    @DELETE("mobile/v1/client/subscribers/{subscriberId}")
    fun deleteSubscriberPayment(
            @Path("subscriberId") subscriberId: String
    ): Observable<BaseResponse>

    /**
     * getUserPayments
     * Obtener todos los metodos de pago
     */
    @GET("payment/v1/payments")
    fun getUserPayments(
            @Query("pageNumber") page: Int

    ): Observable<ResponseEntity<ListBaseResponse<List<CreditCardInfo>>>>

    /**
     * initAddPayPalPayment
     * Inicializa metodo de pago PayPal
     */
    @FormUrlEncoded
    @POST("mobile/v1/client/payments")
    fun initAddPayPalPayment(
            @Header("x-public-key") publicKey: String,
            @Header("x-authorization") authKey: String,
            @Header("x-key-type") keyType: String,
            @Field("paymentMethod") paymentMethod: String
    ): Observable<ResponseEntity<InitAddPayPalResponse>>

    /**
     * initAddPayment
     * Inicializa metodo de pago
     */
    @FormUrlEncoded
    @POST("mobile/v1/client/payments")
    fun initAddPayment(
            @Header("x-public-key") publicKey: String,
            @Header("x-authorization") authKey: String,
            @Header("x-key-type") keyType: String,
            @Field("paymentMethod") paymentMethod: String
    ): Observable<BaseResponse>
}
