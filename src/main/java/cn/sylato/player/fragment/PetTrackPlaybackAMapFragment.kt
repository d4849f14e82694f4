/*
 * Shows a pet's recorded track on an AMap map and draws the stretch currently being played back on
 * top of it. When the view is created, the MapView is inflated and its map is passed straight to
 * onMapReady. That method applies the saved map type, draws the whole track with start and end
 * markers, adds markers for cloud list items, and then collects the view model's playing-track
 * flow to redraw an orange polyline. Every coordinate is converted from GPS to GCJ-02 through
 * MapUtils before it is drawn. The MapView receives the fragment's lifecycle calls, and map type
 * changes arrive over RxBus.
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

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.sylato.serverapi.type.UbiaApiType_CloudListV2ReplyData
import com.sylato.serverapi.type.UbiaApiType_DeviceTrackPoint
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailReplyData
import com.sylato.util.MapUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import kotlin.math.abs

class PetTrackPlaybackAMapFragment : BaseSingleFragment() {
    /**
     * Scoped to the hosting activity, so the track detail, track points and playing flow are
     * whatever the activity has loaded into it.
     */
    private val viewModel: PetTrackPlaybackViewModel by activityViewModels()
    private var mMap: AMap? = null
    private var mMapView: MapView? = null
    /**
     * Replaces the points of the orange playing polyline with this list. Points whose lat or lon
     * does not parse as a double are dropped, and the rest are converted to GCJ-02, so an empty or
     * fully unparsable list leaves the polyline with an empty point list.
     */
    private fun drawCurrentPlayingTrack(list: List<UbiaApiType_DeviceTrackPoint>) {
        // 绘画当前播放队列的
        list.map {
            Pair(it.lat.toDoubleOrNull(), it.lon.toDoubleOrNull())
        }.mapNotNull { latLng ->
            if (latLng.first != null && latLng.second != null) {
                // 把GPS坐标系经纬度，转化成国内坐标系
                MapUtils.gps2gcj02(
                    requireContext(),
                    LatLng(
                        latLng.first!!,
                        latLng.second!!
                    )
                )!!
            } else {
                null
            }
        }.apply {
            // Reading currentPlayingPolyline adds the polyline to the current map if it has not
            // been created for that map yet.
            currentPlayingPolyline?.setPoints(this)
        }
    }

    /**
     * Clears the map first so that repeated calls do not stack markers and lines, then draws the
     * full track and fits the camera to it.
     */
    private fun drawMapTrack(data: UbiaApiType_GetDeviceTrackDetailReplyData.Data) {
        mMap?.clear()

        val builder = LatLngBounds.builder()
        val latLngs = mutableListOf<LatLng>()
        for (un in data.points.withIndex()) {
            val point = un.value
            // Points with unparsable coordinates are skipped, but the start and end markers key on
            // the original index. If point 0 has a blank lat, no start marker is drawn at all.
            val lat = point.lat.toDoubleOrNull() ?: continue
            val lon = point.lon.toDoubleOrNull() ?: continue
            val localLatLng = MapUtils.gps2gcj02(requireContext(), LatLng(lat, lon))
            latLngs.add(localLatLng)
            builder.include(localLatLng)
            // 添加宠物的开始位置
            if (un.index == 0) {
                // Two markers share the start point: the 40dp pet icon centred on the spot, and
                // the 80dp track-start icon at its default anchor.
                mMap?.addMarker(
                    MarkerOptions()
                        .position(localLatLng)
                        .icon(icPetStart)
                        .anchor(0.5f, 0.5f)
                )
                // 添加宠物开始位置的小icon
                mMap?.addMarker(
                    MarkerOptions()
                        .position(localLatLng)
                        .icon(icTrackStart)
                )
            }
            if (un.index == data.points.lastIndex) {
                mMap?.addMarker(
                    MarkerOptions()
                        .position(localLatLng)
                        .icon(icPetEnd)
                        .anchor(0.5f, 0.5f)
                )
                // 添加宠物结束位置的小icon
                mMap?.addMarker(
                    MarkerOptions()
                        .position(localLatLng)
                        .icon(icTrackEnd)
                )
            }
        }

        mMap?.addPolyline(
            PolylineOptions()
                .width(10F)
                .color(requireContext().getColor(R.color.skin_color_primary_blue_00c2f3))
                .addAll(latLngs)
        )
        // The camera fits only the points that were converted, not the skipped ones.
        moveToAllPositions(builder.build())

    }

    /**
     * For each cloud list item, marks the track point whose time is nearest the item's et_utc.
     * Nothing is drawn until trackDetail is loaded.
     */
    private fun drawTrackPoints(data: UbiaApiType_CloudListV2ReplyData.Data) {
        viewModel.trackDetail?.let {
            for (un in data.items) {
                // 根据et找到对应最接近的点
                val et = un.et_utc
                var currentLatLng: LatLng? = null
                var lastDifference = Long.MAX_VALUE
                for (pp in it.points) {
                    // A point's absolute time is start_at plus its offset t, and a missing t
                    // counts as 0. With start_at 1000, offsets 0, 30 and 60, and et 1040, the
                    // differences are 40, 10 and 20, so the point at offset 30 wins.
                    val t = it.start_at + (pp.t ?: 0L)
                    val pt = abs(t - et)
                    // The comparison is strict, so on a tie the earlier point is kept. The best
                    // difference is updated even when that point's coordinates fail to parse,
                    // which leaves the previously converted position as the marker.
                    if (pt < lastDifference) {
                        lastDifference = pt
                        val lat = pp.lat.toDoubleOrNull()
                        val lon = pp.lon.toDoubleOrNull()
                        if (lat != null && lon != null) {
                            currentLatLng = MapUtils.gps2gcj02(
                                requireContext(),
                                LatLng(lat, lon)
                            )
                        }
                    }
                }
                currentLatLng?.let {
                    mMap?.addMarker(
                        MarkerOptions()
                            .icon(icTrackPoint)
                            .position(it)
                            .anchor(0.5f, 0.5f)
                    )
                }
            }
        }
    }

    private fun moveToAllPositions(bounds: LatLngBounds) {
        // Pixels of space kept between the track bounds and the map edges.
        val padding = 100 // 边界填充（单位：像素）
        mMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
    }

    private var playingPolyline: Polyline? = null
    /**
     * The map that playingPolyline was added to, compared with mMap to tell when the polyline must
     * be created again.
     */
    private var playingPolylineMap: AMap? = null

    /**
     * Created on the current map when first read for it, and created again whenever mMap changes.
     */
    private val currentPlayingPolyline: Polyline?
        get() {
            // This is an identity check, so a new AMap instance gets a fresh polyline. If mMap is
            // null, playingPolyline becomes null as well.
            if (playingPolylineMap !== mMap) {
                playingPolyline = mMap?.addPolyline(
                    PolylineOptions()
                        .apply {
                            this.width(10F)
                            this.color(Color.parseColor("#F38D07"))
                        }
                )
                playingPolylineMap = mMap
            }
            return playingPolyline
        }

    /**
     * The icons are built lazily on first use, which needs an attached context, and are then
     * reused on every redraw.
     */
    private val icPetStart: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromBitmap(
            BitmapUtils.getBitmapFromVectorDrawable(
                requireContext(),
                R.drawable.pet_ic_track_start,
                resources.getDimensionPixelSize(R.dimen.dp_40),
                resources.getDimensionPixelSize(R.dimen.dp_40),
            )   // 40dp
        )
    }
    private val icPetEnd: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromBitmap(
            BitmapUtils.getBitmapFromVectorDrawable(
                requireContext(),
                R.drawable.pet_ic,
                resources.getDimensionPixelSize(R.dimen.dp_40),
                resources.getDimensionPixelSize(R.dimen.dp_40),
            )   // 40 dp
        )
    }
    private val icTrackStart: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromBitmap(
            BitmapUtils.getBitmapFromVectorDrawable(
                requireContext(),
                R.drawable.ic_track_start,
                resources.getDimensionPixelSize(R.dimen.dp_80),
                resources.getDimensionPixelSize(R.dimen.dp_80),
            )   // 80dp
        )
    }
    private val icTrackEnd: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromBitmap(
            BitmapUtils.getBitmapFromVectorDrawable(
                requireContext(),
                R.drawable.ic_track_end,
                resources.getDimensionPixelSize(R.dimen.dp_80),
                resources.getDimensionPixelSize(R.dimen.dp_80),
            )   // 80dp
        )
    }
    private val icTrackPoint: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromBitmap(
            BitmapUtils.getBitmapFromVectorDrawable(
                requireContext(),
                R.drawable.ic_blue_circle_white_stroke,
                resources.getDimensionPixelSize(R.dimen.dp_40),
                resources.getDimensionPixelSize(R.dimen.dp_40),
            )   // 40dp
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without a parent.
        val root = inflater.inflate(R.layout.fragment_pet_track_detail_amap, null)
        mMapView = root.findViewById(R.id.map)
        // The MapView must receive onCreate with the saved state before its map is used in
        // onViewCreated.
        mMapView?.onCreate(savedInstanceState)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The MapView is destroyed together with the fragment's view.
        mMapView?.onDestroy()
    }

    /**
     * 地图回调，地图已经初始化好
     */
    fun onMapReady(aMap: AMap?) {
        mMap = aMap

        // Applies the map type stored under the config key MAP_TYPE.
        mMap?.setMapType(helper.getIntConfig("MAP_TYPE"))
        mMap?.uiSettings?.isZoomControlsEnabled = false

        viewModel.trackDetail?.let {
            drawMapTrack(it)
        }
        viewModel.trackPoints?.let {
            drawTrackPoints(it)
        }

        // The playing flow is collected only after drawMapTrack has cleared the map, so the
        // playing polyline is drawn above the static track.
        viewModel.currentPlayingTrackFlow.onEach {
            drawCurrentPlayingTrack(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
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
        // The map is taken from the MapView right after onCreate rather than from an asynchronous
        // callback.
        onMapReady(mMapView?.map)
    }

    override fun registerRxBus() {
        // Map type changes broadcast on RxBus are applied on the main thread. The subscription is
        // handed to addSubscribe.
        RxBus.getDefault().toObservable(PlayerEventOnGetPetMapType::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mMap?.setMapType(it.type)
            }.also {
                addSubscribe(it)
            }
    }
}
