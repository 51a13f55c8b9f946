/*
 * Checks the current connection before network work and returns normally when the connection is
 * usable. It throws ConnectionException with a localized message when there is no connection, or
 * when only mobile data is available and the mobile-data preference forbids it.
 */
package com.garlano.mytuner_podcasts_android.data

import android.app.Application
import com.garlano.mytuner_podcasts_android.R
import com.garlano.mytuner_podcasts_android.data.local.preferences.interfaces.SharedPreferencesHelperRepository
import com.garlano.mytuner_podcasts_android.util.NetworkUtils
import com.garlano.mytuner_podcasts_android.util.exception.ConnectionException

class ConnectionStatus {
    fun internetConnectionStatus(app: Application, preferencesHelper: SharedPreferencesHelperRepository) {
        val connectionType = NetworkUtils.getConnectionType(app.applicationContext)

        when (connectionType) {
            InternetConnection.NOT_CONNECTED ->
                throw ConnectionException(app.applicationContext.getString(R.string.no_internet_connection_available_generi_error))

            InternetConnection.MOBILE_DATA_CONNECTED -> {
                // Mobile data is only usable when the user setting allows it
                if (!preferencesHelper.isMobileDataDownloadAllowed())
                    throw ConnectionException(app.applicationContext.getString(R.string.moble_data_available_but_setting_is_off_error))
            }
            else ->{}
        }
    }

    companion object {
        /**
         * These values are what getConnectionType's result is matched against in
         * internetConnectionStatus.
         */
        enum class InternetConnection {
            WIFI_CONNECTED, MOBILE_DATA_CONNECTED, NOT_CONNECTED
        }
    }
}
