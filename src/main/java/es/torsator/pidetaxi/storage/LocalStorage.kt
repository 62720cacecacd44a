/*
 * Persists app state through PrefUtils, mostly as Gson JSON strings under fixed keys, with
 * matching getters that parse them back. Login data, tokens and their expiration times belong
 * together: saving login data also has TokenUtils record expirations, and a token refresh rewrites
 * the stored login response. Unpaid trips live as one JSON list keyed by trip id, which is read,
 * edited and written back whole on each add or remove. The device UUID goes to PrefUtils'
 * non-removable storage, and clearAllData leaves wiping to PrefUtils.
 */
package es.torsator.pidetaxi.storage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import es.torsator.pidetaxi.entities.AppSettingsResponse
import es.torsator.pidetaxi.entities.LoginResponse
import es.torsator.pidetaxi.entities.RefreshTokenResponse
import es.torsator.pidetaxi.entities.TempUser
import es.torsator.pidetaxi.entities.TrackingInfo
import es.torsator.pidetaxi.entities.User
import es.torsator.pidetaxi.network.utils.TokenUtils
import es.torsator.pidetaxi.utils.PrefUtils
import java.lang.reflect.Type
import retrofit2.Response

class LocalStorage {
    companion object {

        fun saveAppSettings(appSettingsResponse: AppSettingsResponse) {
            val appSettingsResponseString = Gson().toJson(appSettingsResponse)
            PrefUtils.saveString("appSettings", appSettingsResponseString)
        }

        fun getAppSettingsFromStorage(): AppSettingsResponse? {
            val appSettingsResponseString = PrefUtils.getSavedString("appSettings")
            // With nothing saved, Gson returns null.
            return Gson().fromJson(appSettingsResponseString, AppSettingsResponse::class.java)
        }

        fun saveUser(user: User?) {
            // Gson turns a null user into the text null, which getUser parses back to null, so
            // saving null clears the user.
            val userInfo = Gson().toJson(user)
            PrefUtils.saveString("user", userInfo)
        }

        fun getUser(): User? {
            val userInfo = PrefUtils.getSavedString("user")
            return Gson().fromJson(userInfo, User::class.java)
        }

        fun saveUserLang(lang: String) {
            // The language is stored as JSON, so es is kept as "es" with quotes; getUserLang must
            // go through Gson to strip them.
            val userLang = Gson().toJson(lang)
            PrefUtils.saveString("language", userLang)

        }

        fun getUserLang(): String? {
            val userLang = PrefUtils.getSavedString("language")
            return Gson().fromJson(userLang, String::class.java)
        }

        fun saveLoginData(loginResponse: LoginResponse) {
            val loginData = Gson().toJson(loginResponse)
            PrefUtils.saveString("loginData", loginData)
            // Every save of login data, including the one after a token refresh, also has
            // TokenUtils record expiration times.
            TokenUtils.saveTokensExpiration()
        }

        fun updateAccessTokenInLocalStorage(refreshTokenResponse: Response<RefreshTokenResponse>) {
            // Refresh results are merged into the stored login response rather than replacing it,
            // so its other fields are kept.
            val loginResponse = getLoginData()
            // With no body, the stored response is saved again unchanged; a body missing any of
            // the four token fields throws on !! before anything is saved.
            refreshTokenResponse.body()?.let { response ->
                loginResponse?.accessToken = response.access_token!!
                loginResponse?.refreshToken = response.refresh_token!!
                loginResponse?.refreshExpiresIn = response.refresh_expires_in!!
                loginResponse?.expiresIn = response.expires_in!!
            }
            // Without a stored login response, nothing is written and the refresh result is
            // dropped.
            loginResponse?.let { saveLoginData(it) }
        }

        fun getLoginData(): LoginResponse? {
            val loginData = PrefUtils.getSavedString("loginData")
            // An empty string means nothing was saved, so null is returned without calling Gson.
            if (loginData.isNotEmpty())
                return Gson().fromJson(loginData, LoginResponse::class.java)
            return null
        }

        fun saveUUID(uuid: String) {
            PrefUtils.saveNonRemovableString("uuid", uuid)
        }

        fun getDeviceUUID(): String = PrefUtils.getNonRemovableSavedString("uuid")

        fun saveRegisteredForFCM(registered: Boolean) {
            PrefUtils.saveBoolean("fcmRegistered", registered)
        }

        fun saveRegisteredForHMS(registered: Boolean) {
            PrefUtils.saveBoolean("hmsRegistered", registered)
        }

        fun isRegisteredForFCM(): Boolean = PrefUtils.getSavedBoolean("fcmRegistered")

        fun isRegisteredForHMS(): Boolean = PrefUtils.getSavedBoolean("hmsRegistered")

        fun saveRefreshingToken(refreshing: Boolean) = PrefUtils.saveBoolean("isRefreshingToken", refreshing)

        fun isRefreshingToken(): Boolean = PrefUtils.getSavedBoolean("isRefreshingToken")

        fun saveTokenExpiration(expirationDate: Long) =
            PrefUtils.saveLong("tokenExpiration", expirationDate)

        fun getTokenExpiration(): Long = PrefUtils.getSavedLong("tokenExpiration")

        fun saveRefreshTokenExpiration(expirationDate: Long) =
            PrefUtils.saveLong("refreshTokenExpiration", expirationDate)

        fun getRefreshTokenExpiration(): Long =
            PrefUtils.getSavedLong("refreshTokenExpiration")

        fun saveTempUserForRegistration(tempUser: TempUser) {
            val userInfo = Gson().toJson(tempUser)
            PrefUtils.saveString("tempUser", userInfo)
        }

        fun getTempUserForRegistration(): TempUser {
            val tempUserInfo = PrefUtils.getSavedString("tempUser")

            // Unlike the other JSON getters this declares a non-null result, so callers expect a
            // temp user saved by saveTempUserForRegistration first.
            return Gson().fromJson(tempUserInfo, TempUser::class.java)
        }

        fun saveLastTripId(tripId: String) {
            PrefUtils.saveString("tripId", tripId)
        }

        fun getLastTripId(): String = PrefUtils.getSavedString("tripId")

        fun saveLastDriverName(driverName: String) {
            PrefUtils.saveString("driverName", driverName)
        }

        fun getLastDriverName(): String = PrefUtils.getSavedString("driverName")

        fun setLastTripNotRated(notRated: Boolean) {
            PrefUtils.saveBoolean("isLastTripNotRated", notRated)
        }

        fun isLastTripNotRated(): Boolean = PrefUtils.getSavedBoolean("isLastTripNotRated")

        fun saveLastSubscriberInfo(subscriberInfoString: String) {
            PrefUtils.saveString("subscriberInfo", subscriberInfoString)
        }

        fun getLastSubscriberInfo(): String = PrefUtils.getSavedString("subscriberInfo")

        fun addUnPaidTrip(tripTrackingInfo: TrackingInfo) {
            // Trip ids act as the key: a trip already listed is neither added nor re-saved, so its
            // stored details stay as they were. For example, with trips A and B stored, adding B
            // again leaves both entries untouched.
            val paymentsList: ArrayList<TrackingInfo> = getUnPaidTripsList()
            var i: Int = 0
            var tripFound: TrackingInfo? = null
            while (i < paymentsList.size) {
                if (paymentsList[i].tripId == tripTrackingInfo.tripId) {
                    tripFound = paymentsList[i]
                }
                i++
            }

            if (tripFound == null) {
                paymentsList.add(tripTrackingInfo)
                saveUnPaidTripsList(paymentsList)
            }
        }

        fun removePaidTrip(tripId: String) {
            // The entry matching the id is removed, and the list is saved even when no entry
            // matched.
            val paymentsList: ArrayList<TrackingInfo> = getUnPaidTripsList()
            var i: Int = 0
            var tripFound: TrackingInfo? = null
            while (i < paymentsList.size) {
                if (paymentsList[i].tripId == tripId) {
                    tripFound = paymentsList[i]
                }
                i++
            }

            if (tripFound != null) {
                paymentsList.remove(tripFound)

            }
            saveUnPaidTripsList(paymentsList)
        }

        fun saveUnPaidTripsList(arrayList: ArrayList<TrackingInfo>) {
            val gson = Gson()
            val json: String = gson.toJson(arrayList)
            PrefUtils.saveArrayList("unpaidPayments", json)
        }

        fun getUnPaidTripsList(): ArrayList<TrackingInfo> {
            val gson = Gson()

            val json: String? = PrefUtils.getSavedArrayList("unpaidPayments")
            // The TypeToken subclass keeps the generic element type, so Gson builds TrackingInfo
            // objects rather than untyped maps.
            val type: Type = object : TypeToken<ArrayList<TrackingInfo>>() {}.type
           val temp : ArrayList<TrackingInfo>? = gson.fromJson(json, type)
            // Nothing stored and an empty stored list both yield a new empty ArrayList, so callers
            // always get a non-null mutable list they can add to and save.
            if (temp != null && temp.size > 0) {
                return temp
            }
            return ArrayList()
        }

        fun clearAllData() {
            PrefUtils.clearAllData()
        }
    }


}
