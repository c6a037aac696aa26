/*
 * Shows one marker on a map at a latitude and longitude passed in as string arguments.
 * onActivityCreated finds the child SupportMapFragment, parses both coordinates into fields and
 * only then calls getMapAsync, because onMapReady later reads those fields to place the marker.
 * The cross icon goes back through the activity.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class LocationMapFragment : Fragment(), OnMapReadyCallback {
    private lateinit var mapFragment: SupportMapFragment
    private var latitude = 0.0
    private var longitude = 0.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131558794, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mapFragment = childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        latitude = requireArguments().getString("latitude")!!.toDouble()
        longitude = requireArguments().getString("longitude")!!.toDouble()
        mapFragment.getMapAsync(this)

        requireView().findViewById<ImageView>(R.id.mCrossIV).setOnClickListener { requireActivity().onBackPressed() }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        val location = LatLng(latitude, longitude)
        googleMap!!.addMarker(MarkerOptions().position(location))
        // Moves the camera without animation, centred on the marker at zoom level 15.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL;
        googleMap.uiSettings.isZoomControlsEnabled = true
    }
}
