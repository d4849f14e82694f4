/*
 * Shows photo locations as markers on an AMap map and lets the user pick one. onCreateView
 * inflates the MapView, and the fragment forwards its lifecycle to it. onViewCreated hands the map
 * to onMapReady, which wires listeners, centres on the device and collects the view model's photo
 * list. Each list emission rebuilds the markers and fits the camera around them. Marker clicks
 * swap icons and report the chosen position, while RxBus events change the map type.
 */
package cn.sylato.player.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import cn.sylato.base.BaseSingleFragment
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.player.R
import cn.sylato.player.viewmodel.PetPhotoPositionViewModel
import cn.sylato.util.BitmapUtils
import cn.sylato.util.throttleClicks
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.cysatec.Device
import com.sylato.util.MapUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PetPhotoAMapFragment : BaseSingleFragment(), AMap.OnMarkerClickListener {
    /**
     * Scoped to the hosting activity, so the device, photo list and selected position are shared
     * with whatever else uses this view model there.
     */
    private val viewModel: PetPhotoPositionViewModel by activityViewModels()
    private var mMap: AMap? = null
    private var compassView: ImageView? = null
    private var locationView: ImageView? = null
    /**
     * Marker drawn with icPet; every other marker uses icPetUnselect.
     */
    private var selectedMarker: Marker? = null
    /**
     * Set from the markers of the latest photo list emission and reused by the location button.
     */
    private var latLngBounds: LatLngBounds? = null
    private var mMapView: MapView? = null

    /**
     * Created on first use, which needs an attached context; both icons are drawn at the same
     * dp_80 square size.
     */
    private val icPet by lazy {
        val bitmap = BitmapUtils.getBitmapFromVectorDrawable(
            requireContext(),
            R.drawable.pet_ic,
            resources.getDimensionPixelSize(R.dimen.dp_80),
            resources.getDimensionPixelSize(R.dimen.dp_80)
        )
        BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private val icPetUnselect by lazy {
        val bitmap = BitmapUtils.getBitmapFromVectorDrawable(
            requireContext(),
            R.drawable.pet_ic_unselect,
            resources.getDimensionPixelSize(R.dimen.dp_80),
            resources.getDimensionPixelSize(R.dimen.dp_80)
        )
        BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun initClicks() {
        compassView?.apply {
            // Reset the map bearing to north
            throttleClicks()?.onEach {
                // Only the bearing changes; target, zoom and tilt are copied from the current
                // camera so the view does not jump.
                mMap?.apply {
                    val cameraPosition = this.cameraPosition
                    animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.builder()
                                .target(cameraPosition.target)
                                .zoom(cameraPosition.zoom)
                                .tilt(cameraPosition.tilt)
                                .bearing(0f)
                                .build()
                        )
                    )
                }
            }?.launchIn(viewLifecycleOwner.lifecycleScope)
        }

        locationView?.apply {
            // The location button refits the camera around every photo marker instead of the
            // device position.
            throttleClicks()?.onEach {
                moveToAllPositions()
            }?.launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    /**
     * The 100 is padding around the bounds, and the move is instant rather than animated.
     */
    private fun moveToAllPositions() {
        mMap?.moveCamera(
            CameraUpdateFactory.newLatLngBounds(latLngBounds, 100)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pet_position_amap, null)
        compassView = view.findViewById(R.id.compass)
        locationView = view.findViewById(R.id.location)

        mMapView = view.findViewById(R.id.map)
        // MapView must receive onCreate with the saved state before use; onResume, onPause and
        // onDestroyView forward the rest of its lifecycle.
        mMapView?.onCreate(savedInstanceState)
        initClicks()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mMapView?.onDestroy()
    }

    fun onMapReady(map: AMap?) {
        mMap = map
        mMap?.uiSettings?.isZoomControlsEnabled = false
        // The initial type comes from the "MAP_TYPE" config entry; registerRxBus may override it
        // later.
        mMap?.setMapType(helper.getIntConfig("MAP_TYPE"))
        mMap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {
                cameraPosition?.apply {
                    // Rotating the compass icon by the live bearing keeps it aligned with the map
                    // while the camera moves.
                    compassView?.rotation = cameraPosition.bearing
                }

            }

            override fun onCameraChangeFinish(p0: CameraPosition?) {
            }

        })
        mMap?.setOnMarkerClickListener(this)
        val dev: Device? = viewModel.device
        val lat = dev?.deviceInfo?.latitude
        val lng = dev?.deviceInfo?.longitude
        // The camera centres on the device at zoom 16 only when both coordinates exist.
        if (lat != null && lng != null) {
            // AMap expects GCJ-02 coordinates
            val gcj02LatLng = MapUtils.gps2gcj02(requireContext(), LatLng(lat, lng))
            mMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(gcj02LatLng, 16f)
            )
        }

        // Every emission clears all markers, so selectedMarker is reset first to avoid pointing at
        // a removed marker.
        viewModel.photoListFlow.onEach {
            selectedMarker = null
            mMap?.clear()
            val latLngBoundsBuilder = LatLngBounds.builder()
            it.forEach { result ->
                val markerLat = result.item.photo_position?.latitude?.toDoubleOrNull()
                val markerLng = result.item.photo_position?.longitude?.toDoubleOrNull()
                if (markerLat != null && markerLng != null) {
                    val gcj02Pos = MapUtils.gps2gcj02(requireContext(), LatLng(markerLat, markerLng))
                    mMap?.addMarker(
                        MarkerOptions()
                            .position(gcj02Pos)
                            .icon(icPetUnselect)
                    )
                    latLngBoundsBuilder.include(gcj02Pos)
                }
            }
            latLngBounds = latLngBoundsBuilder.build()
            moveToAllPositions()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Returning true marks the click as consumed, so the map's default marker handling does not
     * run.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // Clicking the already selected marker changes nothing; otherwise the new marker is
        // highlighted and the previous one reverts.
        if (marker != selectedMarker) {
            marker.setIcon(icPet)
            selectedMarker?.setIcon(icPetUnselect)
            selectedMarker = marker
            // Passes the marker's displayed GCJ-02 position, not the photo's original GPS values.
            viewModel.updateSelectPosition(marker.position.latitude, marker.position.longitude)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is read straight from the MapView, so setup runs synchronously once the view
        // exists.
        onMapReady(mMapView?.map)
    }

    override fun registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetPetMapType::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Map type changes are applied on the main thread, where the map is driven.
                mMap?.setMapType(it.type)
            })
    }
}
