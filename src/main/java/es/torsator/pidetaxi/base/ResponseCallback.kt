/*
 * Adapts an RxJava Observer into a two-outcome callback: each emitted item goes straight to
 * onSuccess, and each error becomes a BusinessError with an error code, a localized message and
 * the original throwable before it reaches onFailed. HTTP errors take their code and extra data
 * from a JSON error body parsed with Gson, while network failures map to fixed ErrorCode values. A
 * body code of 403 also stores a past token expiration and sends two local broadcasts before
 * onFailed runs. Subclasses implement only onSuccess and onFailed, since subscription and
 * completion are ignored.
 */
package es.torsator.pidetaxi.base

import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import es.torsator.pidetaxi.application.PideTaxiApp
import es.torsator.pidetaxi.entities.BaseResponse
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.ErrorCode

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar

import javax.net.ssl.SSLHandshakeException

abstract class ResponseCallback<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {

    }

    /**
     * Each emitted item is passed on unchanged, so a source that emits several items calls
     * onSuccess several times.
     */
    override fun onNext(t: T) {
        onSuccess(t)
    }

    /**
     * A fresh BusinessError is built for each failure, and every branch below ends in exactly one
     * onFailed call.
     */
    override fun onError(e: Throwable) {
        val businessError = BusinessError()

        // Any HttpException is handled here, the server's error code and extra data included; 403
        // means the session has ended.
        if (e is HttpException) {
            val body = e.response()?.errorBody()
            var baseResponse: BaseResponse? = null

            try {
                // Reading and parsing the body may throw, and any failure leaves baseResponse
                // null, so a missing, empty or non-JSON body takes the early exit below.
                baseResponse = body?.let { Gson().fromJson(it.string(), BaseResponse::class.java) }
            } catch (e: Exception) {
            }

            Log.d("CallBAck",">> baseResponse! $baseResponse")

            // With no parsed body, the BusinessError is sent without setting its code, message or
            // throwable here.
            if (baseResponse == null) {
                onFailed(businessError)
                return
            }

            businessError.errorCode = baseResponse.code

            // A body without a code falls back to 0, the same code the catch-all branch uses, so
            // the !! below cannot fail.
            if (businessError.errorCode == null) {
                businessError.errorCode = 0
            }

            businessError.errorMessage = PideTaxiApp.context.getString(BusinessError.getErrorMessage(businessError.errorCode!!))
            businessError.throwable = e
            businessError.extraData = baseResponse.extraData

            // This checks the code inside the parsed body, not the HTTP status. The expiration is
            // written as 5 ms before now (now = 1000000 stores 999995), so it already lies in the
            // past before the broadcasts go out and before onFailed runs.
            if(baseResponse.code == 403) {
                LocalStorage.saveTokenExpiration(Calendar.getInstance().timeInMillis - 5)
                offlineLogout()
            }

            onFailed(businessError)
        } else if (e is SocketTimeoutException) {
            businessError.errorCode = ErrorCode.TIMEOUT
            businessError.errorMessage = PideTaxiApp.context.getString(BusinessError.getErrorMessage(businessError.errorCode!!))
            businessError.throwable = e
            onFailed(businessError)
        } else if (e is ConnectException) {
            businessError.errorCode = ErrorCode.CONNECTION_FAILED
            businessError.errorMessage = PideTaxiApp.context.getString(BusinessError.getErrorMessage(businessError.errorCode!!))
            businessError.throwable = e
            onFailed(businessError)
        } else if (e is SSLHandshakeException) {
            businessError.errorCode = ErrorCode.SSL_HANDSHAKE_FAILED
            businessError.errorMessage = PideTaxiApp.context.getString(BusinessError.getErrorMessage(businessError.errorCode!!))
            businessError.throwable = e
            onFailed(businessError)
        } else if (e is UnknownHostException) {
            // Unlike the other branches, no message is looked up here, so onFailed receives a null
            // errorMessage for an unknown host.
            businessError.errorCode = ErrorCode.UNKNOWN_HOST_EXPECTION
            businessError.errorMessage = null
            businessError.throwable = e
            onFailed(businessError)
        } else {
            // Any other throwable gets code 0 and the message mapped to it.
            businessError.errorCode = 0
            businessError.errorMessage = PideTaxiApp.context.getString(BusinessError.getErrorMessage(businessError.errorCode!!))
            businessError.throwable = e
            onFailed(businessError)
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process; if none is
     * registered, these sends have no effect.
     */
    private fun offlineLogout(){
        LocalBroadcastManager.getInstance(PideTaxiApp.context)
            .sendBroadcast(Intent("es.torsator.pidetaxi.FinishOFFLINE"))
        LocalBroadcastManager.getInstance(PideTaxiApp.context)
            .sendBroadcast(Intent("es.torsator.pidetaxi.stopRadar"))
    }

    override fun onComplete() {

    }

    abstract fun onSuccess(data: T)

    /**
     * This receives every error path, including the bare BusinessError sent when an HTTP error
     * body could not be parsed.
     */
    abstract fun onFailed(businessError: BusinessError)
}
