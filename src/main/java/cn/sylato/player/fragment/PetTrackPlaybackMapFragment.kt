/*
 * Shows a pet's recorded track on a Google Map and draws the part being played back over it. The
 * map arrives later from the child SupportMapFragment. Once it is ready, onMapReady applies the
 * saved map type and draws the full track with start and end markers, then fits the camera to it.
 * It also marks cloud list items at their nearest track point in time, and feeds each view model
 * emission into a separate orange polyline. Until then mMap is null, so every draw is a no-op.
 * Later map type changes come from an RxBus event on the main thread.
 */
package cn.sylato.player.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import cn.sylato.base.BaseSingleFragment
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.player.R
import cn.sylato.player.viewmodel.PetTrackPlaybackViewModel
import cn.sylato.util.BitmapUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.sylato.serverapi.type.UbiaApiType_CloudListV2ReplyData
import com.sylato.serverapi.type.UbiaApiType_DeviceTrackPoint
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailReplyData
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * 宠物轨迹回放页面
 */
class PetTrackPlaybackMapFragment : BaseSingleFragment(), OnMapReadyCallback {
    /**
     * Scoped to the host activity, so the track detail, track points and playing flow come from
     * the instance that other fragments of that activity share.
     */
    private val viewModel: PetTrackPlaybackViewModel by activityViewModels()

    /**
     * Set only in onMapReady. Every use is a safe call, so drawing before the map is ready does
     * nothing.
     */
    private var mMap: GoogleMap? = null

    // 当前播放的轨迹
    private var currentPlayingPolyline: Polyline? = null
        get() {
            // Created on first access on the current map and cached; onMapReady drops the one
            // made on an earlier map (the view was made again).
            if (field == null) {
                val polylineOptions = PolylineOptions()
                polylineOptions.width(10f)
                polylineOptions.color(Color.parseColor("#F38D07"))
                // While mMap is null, field stays null and the polyline is built on a later
                // access.
                field = mMap?.addPolyline(polylineOptions)
            }
            return field
        }

    // 图标
    private val icPetStart: BitmapDescriptor? by lazy {
        // Each icon is built once, on first use. requireContext means that first use must come
        // while the fragment is attached.
        BitmapUtils.getBitmapFromVectorDrawable(requireContext(),
            R.drawable.pet_ic_track_start,
            resources.getDimensionPixelSize(R.dimen.dp_40),
            resources.getDimensionPixelSize(R.dimen.dp_40))?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }
    private val icPetEnd: BitmapDescriptor? by lazy {
        BitmapUtils.getBitmapFromVectorDrawable(requireContext(),
            R.drawable.pet_ic,
            resources.getDimensionPixelSize(R.dimen.dp_40),
            resources.getDimensionPixelSize(R.dimen.dp_40))?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }
    /**
     * Track start and end icons are 80dp; the pet and point icons are 40dp.
     */
    private val icTrackStart: BitmapDescriptor? by lazy {
        BitmapUtils.getBitmapFromVectorDrawable(requireContext(),
            R.drawable.ic_track_start,
            resources.getDimensionPixelSize(R.dimen.dp_80),
            resources.getDimensionPixelSize(R.dimen.dp_80))?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }
    private val icTrackEnd: BitmapDescriptor? by lazy {
        BitmapUtils.getBitmapFromVectorDrawable(requireContext(),
            R.drawable.ic_track_end,
            resources.getDimensionPixelSize(R.dimen.dp_80),
            resources.getDimensionPixelSize(R.dimen.dp_80))?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }
    private val icTrackPoint: BitmapDescriptor? by lazy {
        BitmapUtils.getBitmapFromVectorDrawable(requireContext(),
            R.drawable.ic_blue_circle_white_stroke,
            resources.getDimensionPixelSize(R.dimen.dp_40),
            resources.getDimensionPixelSize(R.dimen.dp_40))?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }

    /**
     * Points whose lat or lon won't parse are skipped. Setting points replaces the whole line, so
     * each emission redraws the played part from scratch.
     */
    private fun drawCurrentPlayingTrack(points: List<UbiaApiType_DeviceTrackPoint>) {
        // 绘制轨迹
        val polylinePoints = points.mapNotNull { point ->
            val lat = point.lat.toDoubleOrNull()
            val lon = point.lon.toDoubleOrNull()
            if (lat != null && lon != null) {
                LatLng(lat, lon)
            } else null
        }
        currentPlayingPolyline?.points = polylinePoints
    }

    private fun drawMapTrack(trackDetail: UbiaApiType_GetDeviceTrackDetailReplyData.Data) {
        // Removes earlier markers and lines so a redraw doesn't stack copies.
        mMap?.clear()

        val boundsBuilder = LatLngBounds.Builder()

        // 绘制轨迹
        val polylinePoints = mutableListOf<LatLng>().apply {
            // index counts raw points, parsable or not. If the last point won't parse, no end
            // markers are drawn; with 3 points and a bad third one, only start markers appear.
            trackDetail.points.forEachIndexed { index, point ->
                val lat = point.lat.toDoubleOrNull()
                val lon = point.lon.toDoubleOrNull()
                if (lat != null && lon != null) {
                    val latLng = LatLng(lat, lon)
                    add(latLng)
                    boundsBuilder.include(latLng)

                    // 起点
                    if (index == 0) {
                        // Two markers share each end point: the pet icon centred by the 0.5,0.5
                        // anchor, and the track icon at its default anchor.
                        mMap?.addMarker(
                            MarkerOptions()
                                .position(latLng)
                                .icon(icPetStart)
                                .anchor(0.5f, 0.5f)
                        )
                        mMap?.addMarker(
                            MarkerOptions()
                                .position(latLng)
                                .icon(icTrackStart)
                        )
                    }
                    // 终点
                    if (index == trackDetail.points.lastIndex) {
                        mMap?.addMarker(
                            MarkerOptions()
                                .position(latLng)
                                .icon(icPetEnd)
                                .anchor(0.5f, 0.5f)
                        )
                        mMap?.addMarker(
                            MarkerOptions()
                                .position(latLng)
                                .icon(icTrackEnd)
                        )
                    }
                }
            }
        }
        PolylineOptions()
            .width(10f)
            .color(requireContext().getColor(R.color.skin_color_primary_blue_00c2f3))
            .addAll(polylinePoints)
            .also { mMap?.addPolyline(it) }

        // build() throws IllegalStateException when no point was included, meaning no coordinates
        // parsed. In that case the camera stays where it is.
        val bounds = try {
            boundsBuilder.build()
        } catch (ploygonEx: IllegalStateException) {
            null
        }
        if (bounds != null) {
            moveToAllPositions(bounds)
        }
    }
    private fun drawTrackPoints(trackPoints: UbiaApiType_CloudListV2ReplyData.Data) {
        // Each item scans every track point, so the cost grows with items times points.
        val trackDetail = viewModel.getTrackDetail()
        trackPoints.items.forEach { item ->
            // 找到对应时间点的轨迹点
            val latLng = trackDetail?.let { detail ->
                var loc: LatLng? = null
                var minDiff = Long.MAX_VALUE
                detail.points.forEach { point ->
                    val diff = Math.abs(detail.start_at + (point.t ?: 0L) - item.et_utc!!)
                    // A strict comparison keeps the first of equally close points. A nearer point
                    // with bad coordinates still lowers minDiff but leaves loc pointing at the
                    // earlier point.
                    if (diff < minDiff) {
                        minDiff = diff
                        val lat = point.lat.toDoubleOrNull()
                        val lon = point.lon.toDoubleOrNull()
                        if (lat != null && lon != null) {
                            loc = LatLng(lat, lon)
                        }
                    }
                }
                loc
            }
            // No marker is added when there is no track detail or no nearest point with
            // coordinates.
            if (latLng != null) {
                mMap?.addMarker(
                    MarkerOptions()
                        .icon(icTrackPoint)
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                )
            }
        }
    }
    /**
     * 移动到所在的位置
     */
    private fun moveToAllPositions(bounds: LatLngBounds) {
        // Pads the fitted bounds by 100 pixels on each side.
        mMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // The map fragment is found by id from this layout. If the lookup fails, onMapReady never
        // runs and nothing is drawn.
        val view = inflater.inflate(R.layout.fragment_pet_track_detail_map, null)

        (childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment)?.getMapAsync(this)

        return view
    }
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Drops any polyline cached from an earlier map, so the getter builds one on this map.
        currentPlayingPolyline = null
        // 未保存地图类型时为 0，使用普通地图
        mMap?.mapType = getHelper().getIntConfig("MAP_TYPE").takeIf { it != 0 }
            ?: GoogleMap.MAP_TYPE_NORMAL
        // 绘制轨迹
        viewModel.getTrackDetail()?.let {
            drawMapTrack(it)
        }
        // Runs after drawMapTrack because that call clears the map; the other order would wipe
        // these markers.
        viewModel.getTrackPoints()?.let {
            drawTrackPoints(it)
        }
        // 监听当前播放的轨迹，画在地图上
        viewModel.getCurrentPlayingTrackFlow()
            .onEach { points ->
                drawCurrentPlayingTrack(points)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }
    override fun registerRxBus() {
        // The event's type is applied directly. While mMap is null the change is lost here, and
        // onMapReady reads the saved config instead.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetPetMapType::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event->
                mMap?.mapType = event.type
            }
        )
    }
}
