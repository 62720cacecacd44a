/*
 * Contract between the location view and its presenter. The presenter resolves a LatLng into
 * platform Address results and converts geocode data, and the view receives the results.
 */
package es.torsator.pidetaxi.screens.location

import android.content.Context
import android.location.Address

import es.torsator.pidetaxi.base.BasePresenter
import es.torsator.pidetaxi.base.BaseView
import es.torsator.pidetaxi.entities.GeoCodeData
import es.torsator.pidetaxi.entities.Geocode

import org.m0skit0.android.mapswrapper.model.LatLng

interface LocationContract {
    interface View : BaseView {
        /**
         * Overloaded: this form receives the raw lookup list for a position.
         */
        fun onAreaDataReceived(addressList: List<Address>, position: LatLng)
        fun onAreaDataReceived(address: Address, latLng: LatLng)
    }

    interface Presenter : BasePresenter<View> {
        fun getAddressByLatLng(context: Context, latLng: LatLng)
        fun getTargetGeoCode(geoCodeData: GeoCodeData): Geocode
        /**
         * Returns the app's own Address entity, which is fully qualified because
         * android.location.Address is imported.
         */
        fun createAddressFromGeoCode(address: Address, latLng: LatLng): es.torsator.pidetaxi.entities.Address
    }
}
