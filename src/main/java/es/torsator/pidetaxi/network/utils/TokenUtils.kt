package es.torsator.pidetaxi.network.utils

import es.torsator.pidetaxi.storage.LocalStorage
import java.util.Date

object TokenUtils {

    const val CLIENT_ID = "mobile"
    const val REFRESH_TOKEN = "refresh_token"

    /**
     * Guarda fecha de expiracion del token el cual es la suma de la fecha actual y el tiempo en segundos en que expira el token
     */
    fun saveTokensExpiration() {
        val time = Date().time
        // expiresIn is in seconds, so it is scaled to milliseconds before adding to now; e.g. 300
        // s at time T gives T + 300000. Throws if loginData or expiresIn is null.
        val tokenExpiration = LocalStorage.getLoginData()?.expiresIn!! * 1000 + time
        // Shares the same base time as the access token so both expirations are measured from one
        // instant.
        val refreshTokenExpiration = LocalStorage.getLoginData()?.refreshExpiresIn!! * 1000 + time
        LocalStorage.saveTokenExpiration(tokenExpiration)
        LocalStorage.saveRefreshTokenExpiration(refreshTokenExpiration)
    }

    /**
     * Verifica si el token ya expiro
     */
    fun isTokenExpired() = Date().time >= LocalStorage.getTokenExpiration() - 30000 //30 segundos de margen

    /**
     * Verifica si el refreshToken ya expiro
     */
    fun isRefreshTokenExpired() = Date().time >= LocalStorage.getRefreshTokenExpiration()

}
