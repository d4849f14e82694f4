/*
 * Shows the user's own position and a pet's reported position on an AMap map as custom markers. It
 * can also show a coarse LBS pet position with an accuracy circle, and it pushes the straight-line
 * distance and a reverse-geocoded pet address back to the shared view model. Pet coordinates
 * arrive through view-model flows and are converted with gps2gcj02 before storing. The user's own
 * fix arrives through an AMapLocationClient that this fragment supplies as the map's
 * LocationSource. Both paths end in handleTowPointsInfo, which redraws the markers and refits the
 * camera unless the user has moved the map. onCreateView must create the MapView before
 * onViewCreated calls onMapReady, and the map must be set before the flows are collected.
 */
package cn.sylato.player.fragment

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import cn.sylato.base.BaseSingleFragment
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType
import cn.sylato.mvvm.bus.RxBus
import cn.sylato.player.R
import cn.sylato.player.viewmodel.FindPetViewModel
import cn.sylato.util.BitmapUtils
import cn.sylato.util.DateUtil
import cn.sylato.util.FormatUtils
import cn.sylato.util.throttleClicks

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.geocoder.RegeocodeQuery
import com.cysatec.database.DeviceDB
import com.cysatec.widget.DialogUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.sylato.util.MapUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Acts as the map's LocationSource, so enabling my-location makes the map call activate and
 * deactivate. It also receives the fixes itself as the AMapLocationListener.
 */
class FindPetAMapFragment : BaseSingleFragment(), LocationSource, AMapLocationListener {
    /**
     * The identity hash is appended so that log lines from different instances of this fragment
     * can be told apart.
     */
    private val TAG = FindPetAMapFragment::class.java.simpleName + "@" + Integer.toHexString(hashCode())

    /**
     * Activity-scoped, so the same view model also feeds and receives data from the other screens
     * of the host activity.
     */
    private val viewModel: FindPetViewModel by activityViewModels()
    private var mMap: AMap? = null
    private var mMapView: MapView? = null

    private var geocoderSearch: GeocodeSearch? = null

    private var compassView: ImageView? = null

    private var locationView: ImageView? = null

    private var lbsView: ImageView? = null

    private var tvTopTipLowPower: TextView? = null

    private var mListener: LocationSource.OnLocationChangedListener? = null
    private var mLocationClient: AMapLocationClient? = null

    /**
     * Stored as delivered by the location client, with no coordinate conversion, unlike the pet
     * position.
     */
    private var lastMineLatLng: LatLng? = null
    private var lastPetLatLng: LatLng? = null

    /**
     * Each marker reference is kept so that a redraw removes the previous marker instead of
     * stacking new ones.
     */
    private var lastMyMarker: Marker? = null
    private var lastPetMarker: Marker? = null

    /**
     * Set once startLocation has run with a map, so onResume does not start location again.
     */
    private var isSuccessLocation = false

    /**
     * 标记地图是否有移动过（只用来解决是否，需要主动显示两点）
     */
    private var hasMapDragged = false

    private var lastLBSPetLatLng: LatLng? = null
    private var lastLBSPetMarker: Marker? = null
    private var lastLBSCircle: Circle? = null

    /**
     * Starts true so that camera callbacks during the first load are not taken as a user drag.
     * onCameraChangeFinish clears it.
     */
    private var isCameraMovingByCode = true

    /**
     * Lazy because requireContext and resources need an attached fragment. The result is an 80dp
     * square bitmap built from a vector drawable.
     */
    private val icMine by lazy {
        BitmapUtils.getBitmapFromVectorDrawable(
            requireContext(),
            R.drawable.pet_user_ic,
            resources.getDimensionPixelSize(R.dimen.dp_80),
            resources.getDimensionPixelSize(R.dimen.dp_80));
    }
    /**
     * Uses the cached avatar snapshot stored in DeviceDB under the pet's uid, scaled to 80dp and
     * cropped to a circle. When there is no snapshot it falls back to the vector icon. Being lazy,
     * it is computed only once per fragment instance.
     */
    private val icPet by lazy {
        val deviceDB = DeviceDB(requireContext());
        val avatarPathKey = "pet_avatar_${viewModel.uid}";
        deviceDB.getSnapShot(avatarPathKey)?.let { bmp ->
            val scaledBitmap = Bitmap.createScaledBitmap(
                bmp,
                resources.getDimensionPixelSize(R.dimen.dp_80),
                resources.getDimensionPixelSize(R.dimen.dp_80),
                true
            )

            BitmapUtils.getCircleBitmap(scaledBitmap)
        } ?: BitmapUtils.getBitmapFromVectorDrawable(
            requireContext(),
            R.drawable.pet_ic,
            resources.getDimensionPixelSize(R.dimen.dp_80),
            resources.getDimensionPixelSize(R.dimen.dp_80));
    }

    /**
     * A value of -1 means no timestamp yet. Times are in seconds and are multiplied by 1000 for
     * formatting, so 60 becomes 60000 ms.
     */
    private var lastUpdateGpsTime: Long = -1;

    private var lastUpdateLbsTime: Long = -1;

    /**
     * The listener only pushes an address into the view model when the result code is success and
     * both the result and its address are non-null. Forward geocoding is not handled.
     */
    private fun initGeocodeSearch() {
        geocoderSearch = GeocodeSearch(requireContext());

        geocoderSearch?.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS && result !== null) {
                    val regeocodeAddress = result.regeocodeAddress

                    regeocodeAddress?.let {
                        viewModel.updatePetLocationAddress(it.formatAddress!!);
                    }
                }
            }

            override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {
            }
        })
    }

    /**
     * All three collections are tied to the view lifecycle scope, so they stop when the view is
     * destroyed. A point with -1.0 in either coordinate counts as no fix and is skipped, which
     * keeps the previous point. For example, (-1.0, 116.4) is ignored.
     */
    private fun initObserve() {
        viewModel.petLocationLatLngFlow.onEach { petLatLng ->
            if (petLatLng.latitude == -1.0 || petLatLng.longitude == -1.0) {
                return@onEach;
            }

            // The timestamp is stored before redrawing so that the new marker label shows it.
            lastUpdateGpsTime = petLatLng.time;

            lastPetLatLng = MapUtils.gps2gcj02(
                requireContext(),
                LatLng(petLatLng.latitude, petLatLng.longitude)
            );

            handleTowPointsInfo();
        }.launchIn(viewLifecycleOwner.lifecycleScope);

        // Only stores the LBS point. showLbsPetLocation draws it only while the LBS button is
        // selected.
        viewModel.petLocationLBSLatLngFlow.onEach { lbsLatLng ->
            if (lbsLatLng.latitude == -1.0 || lbsLatLng.longitude == -1.0) {
                return@onEach;
            }

            lastUpdateLbsTime = lbsLatLng.time;

            lastLBSPetLatLng = MapUtils.gps2gcj02(
                requireContext(),
                LatLng(lbsLatLng.latitude, lbsLatLng.longitude)
            );

            showLbsPetLocation()
        }.launchIn(viewLifecycleOwner.lifecycleScope);

        // The emitted value is not used. The tip text is rebuilt from the view model's getters.
        viewModel.showLBSTipsFlow.onEach {
            handleTopTip();
        }.launchIn(viewLifecycleOwner.lifecycleScope);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val findPetMapLayout = inflater.inflate(R.layout.fragment_find_pet_amap, null)

        compassView = findPetMapLayout.findViewById(R.id.compass);
        locationView = findPetMapLayout.findViewById(R.id.location);
        lbsView = findPetMapLayout.findViewById(R.id.lbs);
        tvTopTipLowPower = findPetMapLayout.findViewById(R.id.tvTopTipLowPower);

        mMapView = findPetMapLayout.findViewById(R.id.map);
        // The MapView needs the host lifecycle forwarded to it: onCreate here, onResume and
        // onPause below, and onDestroy in onDestroyView.
        mMapView?.onCreate(savedInstanceState) //必须要写

        initClicks();

        return findPetMapLayout
    }

    private fun initClicks() {
        // Points the map back to north while keeping target, zoom and tilt. This animation does
        // not set isCameraMovingByCode, so its camera changes set hasMapDragged.
        compassView?.throttleClicks()?.onEach {
            mMap?.apply {
                // 获取当前地图位置（保留原有位置和缩放级别）
                val currentPosition = cameraPosition
                val headingResetCameraPosition = CameraPosition.builder()
                    .target(currentPosition.target)
                    .zoom(currentPosition.zoom)
                    .tilt(currentPosition.tilt)
                    .bearing(0f)  // 重置方向为正北
                    .build()

                // 触发动画效果
                animateCamera(CameraUpdateFactory.newCameraPosition(headingResetCameraPosition))

            }
        }?.launchIn(viewLifecycleOwner.lifecycleScope);

        // Clearing hasMapDragged first lets showTwoPointsOnMap refit the camera around both
        // points.
        locationView?.throttleClicks()?.onEach {
            hasMapDragged = false;

            showTwoPointsOnMap()
        }?.launchIn(viewLifecycleOwner.lifecycleScope);

        lbsView?.throttleClicks()?.onEach {
            // isSelect holds the new state: an unselected button becomes selected, and a selected
            // one becomes unselected.
            val isSelect = lbsView?.isSelected == false;
            if (isSelect) {
                lbsView?.setImageResource(R.drawable.ic_find_pet_lbs_select)
            } else {
                lbsView?.setImageResource(R.drawable.ic_find_pet_lbs_unselect)
            }
            lbsView?.isSelected = isSelect

            // Redrawing also removes the LBS marker and circle when the button has just been
            // deselected.
            showLbsPetLocation();
        }?.launchIn(viewLifecycleOwner.lifecycleScope);
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Also releases the location client. The map and geocoder fields keep their references
        // until the fragment itself goes away.
        mMapView?.onDestroy()

        mLocationClient?.onDestroy();
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // NOTE: 必须在mapView实例化完成后才调用
        onMapReady(mMapView?.map);

        initGeocodeSearch();

        // NOTE: Map实例初始化完成后需要开启订阅
        initObserve();
    }

    /**
     * Reached from both pet updates and the user's own fixes. Each call redraws the markers,
     * starts an asynchronous reverse-geocode query for the pet point, and reports the distance
     * only when both points are known.
     */
    private fun handleTowPointsInfo() {
        showTwoPointsOnMap();

        lastPetLatLng?.let {
            startRegeocodeSearch(it.latitude, it.longitude);
        }

        val realTimeDistance = getRealTimeDistance();
        if (realTimeDistance.isNotBlank()) {
            viewModel.updatePetLocationDistance(realTimeDistance);
        }
    }

    /**
     * 绘制已有的两个点，地图未被拖动时移动镜头显示两点
     */
    private fun showTwoPointsOnMap() {
        lastMineLatLng?.let {
            // The user's marker is anchored at its center, so the icon's midpoint sits on the
            // coordinate.
            lastMyMarker?.remove()

            lastMyMarker = mMap?.addMarker(
                MarkerOptions()
                    .position(it)
                    .anchor(0.5f, 0.5f)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(icMine)
                    )
            );
        }

        lastPetLatLng?.let {
            lastPetMarker?.remove()
            // The newline in the format argument puts the formatted time on its own line below the
            // text of the string resource. With no timestamp the label is empty, and
            // createCustomMarkerIcon then hides the text.
            val lastUpdateGpsTimeStr = if (lastUpdateGpsTime != -1L) {
                getString(
                    R.string.main_last_updated,
                    "\n${
                        DateUtil.formatToNormalStyle(
                            (lastUpdateGpsTime) * 1000
                        )
                    }"
                )
            } else "";

            lastPetMarker = mMap?.addMarker(
                MarkerOptions()
                    .position(it)
                    .anchor(0.5f, 0.7183099f)
                    .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarkerIcon(lastUpdateGpsTimeStr)))
            )
        }

        // Only fits the camera when the user has not moved it. The flag is raised before animating
        // so that the resulting camera callbacks do not count as a drag. The 100 is the padding,
        // in pixels, around the bounds.
        if (!hasMapDragged) {
            val boundsBuilder = LatLngBounds.Builder()
            boundsBuilder.include(lastMineLatLng);
            boundsBuilder.include(lastPetLatLng);
            val bounds = boundsBuilder.build()

            isCameraMovingByCode = true
            mMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
        }
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()

        // Covers returning to the screen after the permission was granted elsewhere, for example
        // in the settings. Unlike onMapReady, it does not check that location services are
        // enabled.
        if (!isSuccessLocation && mMap != null) {
            if (PermissionUtils.isGranted(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                startLocation()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    /**
     * Creates the client only once. If the constructor throws, the client stays null, the safe
     * calls below do nothing, and the next activate call tries again. High-accuracy mode uses both
     * network and GPS positioning.
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        mListener = listener
        if (mLocationClient == null) {
            mLocationClient = runCatching { AMapLocationClient(requireContext()) }.getOrElse { null }

            val mLocationOption = AMapLocationClientOption();
            //初始化定位
            mLocationClient?.setLocationListener(this);
            //高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果，以及对应的地址描述信息
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)

            //设置定位参数
            mLocationClient?.setLocationOption(mLocationOption)
            //启动定位
            mLocationClient?.startLocation()
        }
    }

    /**
     * Stops and destroys the client and nulls it, so a later activate call builds a fresh one.
     */
    override fun deactivate() {
        mListener = null
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
        mLocationClient = null
    }

    override fun onLocationChanged(loc: AMapLocation?) {
        if (loc == null) return

        // An error code of 0 means success. Failed fixes are dropped and the last known position
        // stays in place.
        if (loc.errorCode == 0) {
            lastMineLatLng = LatLng(loc.latitude, loc.longitude)

            handleTowPointsInfo();
        }
    }

    /**
     * Takes the map type from the helper's MAP_TYPE config, hides the zoom buttons, and tracks
     * camera moves for drag detection and compass rotation. Location starts only with permission
     * and location services enabled; otherwise permission is requested. Points already known are
     * drawn at the end.
     */
    fun onMapReady(map: AMap?) {
        mMap = map

        mMap?.apply {
            mapType = getHelper().getIntConfig("MAP_TYPE")

            uiSettings?.isZoomControlsEnabled = false

            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(p0: CameraPosition?) {
                    // Any camera change outside a programmatic move counts as a user drag, which
                    // stops later automatic refits.
                    if (!isCameraMovingByCode) {
                        hasMapDragged = true;
                    }

                    p0?.let {
                        // Turns the compass icon to match the map's bearing.
                        compassView?.rotation = it.bearing
                    }
                }

                // The end of any camera move clears the programmatic flag, so moves made after
                // this are attributed to the user.
                override fun onCameraChangeFinish(p0: CameraPosition?) {
                    if (isCameraMovingByCode) {
                        isCameraMovingByCode = false
                    }
                }
            })
        }

        if (PermissionUtils.isGranted(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) && isLocationEnabled()
        ) {
            startLocation()
        } else {
            requestPermission()
        }

        showTwoPointsOnMap();
    }

    private fun startLocation() {
        mMap?.apply {
            // Set before any fix arrives, since it only records that location was started.
            isSuccessLocation = true

            // Registering this fragment and enabling my-location makes the map call activate,
            // which starts the client.
            setLocationSource(this@FindPetAMapFragment)
            isMyLocationEnabled = true

            // 设置用户蓝点样式
            val style = MyLocationStyle()
            style.myLocationType(2)
            // 设置是否显示我的位置（蓝色小圆点）
            style.showMyLocation(false)
            setMyLocationStyle(style)
        }
    }

    private fun startRegeocodeSearch(latitude: Double, longitude: Double) {
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        val query = RegeocodeQuery(
            LatLonPoint(latitude, longitude), 1000f,
            GeocodeSearch.AMAP
        )
        // 发起异步逆地理编码请求
        geocoderSearch?.getFromLocationAsyn(query)
    }

    /**
     * Below API 28 it reads the secure LOCATION_MODE setting. From API 28 on it asks
     * LocationManager, and a missing service counts as disabled. Any exception returns true, so
     * callers go on to start location.
     */
    fun isLocationEnabled(): Boolean {
        return try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Settings.Secure.getInt(
                    requireContext().contentResolver,
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF
                ) != Settings.Secure.LOCATION_MODE_OFF
            } else {
                val locationManager =
                    requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                locationManager?.isLocationEnabled ?: false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    /**
     * On grant it still checks location services and shows the settings dialog if they are off. A
     * permanent denial shows the same dialog. A plain denial is only logged, and onResume starts
     * location if the permission is granted later.
     */
    private fun requestPermission() {
        PermissionUtils.permission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).callback(object : PermissionUtils.FullCallback {
            override fun onGranted(grantedList: MutableList<String>) {
                LogUtils.dTag(TAG, "onGranted")

                if (isLocationEnabled()) {
                    startLocation()
                } else {
                    showGoToSettingDialog()
                }
            }

            override fun onDenied(
                deniedForever: MutableList<String>,
                denied: MutableList<String>
            ) {
                if (deniedForever.isNotEmpty()) {
                    LogUtils.dTag(TAG, "deniedForever")

                    showGoToSettingDialog()
                } else {
                    LogUtils.dTag(TAG, "denied")
                }
            }
        }).request()
    }

    /**
     * The confirm action opens this app's details page in the system settings.
     */
    private fun showGoToSettingDialog() {
        DialogUtil.getInstance().showCommTipDialog(
            requireContext(),
            null,
            getString(R.string.per_location_close),
            getString(R.string.comm_cancel),
            getString(R.string.comm_authorization),
            null
        ) {
            PermissionUtils.launchAppDetailsSettings()
        }
    }

    /**
     * The old LBS marker and circle are removed first, so deselecting the button or getting a new
     * point never leaves stale shapes behind. Drawing happens only when the button is selected and
     * an LBS point has arrived.
     */
    private fun showLbsPetLocation() {
        lastLBSPetMarker?.remove()
        lastLBSCircle?.remove()

        if (lbsView?.isSelected != true) {
            return;
        }

        lastLBSPetLatLng?.let { it ->

            val lastUpdateLbsTimeStr = if (lastUpdateLbsTime != -1L) {
                getString(
                    R.string.main_lbslast_updated,
                    "\n${
                        DateUtil.formatToNormalStyle(
                            (lastUpdateLbsTime) * 1000
                        )
                    }"
                )
            } else "";

            lastLBSPetMarker = mMap?.addMarker(
                MarkerOptions()
                    .position(it)
                    .anchor(0.5f, 0.7183099f)
                    .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarkerIcon(lastUpdateLbsTimeStr)))
            )

            lastLBSPetMarker?.showInfoWindow()

            lastLBSCircle = mMap?.addCircle(
                CircleOptions()
                    .center(it)
                    .radius(viewModel.lbsAccuracyM)
                    .fillColor(
                        requireContext().getColor(
                            R.color.skin_color_customer_service_top_bg
                        )
                    )
                    .strokeWidth(3f)
                    .strokeColor(
                        requireContext().getColor(
                            R.color.skin_color_primary_blue_00c2f3
                        )
                    )
                    .setStrokeDottedLineType(2)
            )
        }
    }

    /**
     * 处理顶部提示信息：低电量提示和GPS不可用提示
     */
    private fun handleTopTip() {
        // When both conditions hold, the two tip strings are joined with no separator between
        // them. When neither holds, the text is empty and the view is hidden.
        var topTip = "";
        if (viewModel.getIsLowPower()) {
            topTip += getString(R.string.player_low_battery_tip)
        }

        if (viewModel.getIsShowLBSTips()) {
            topTip += getString(R.string.player_gps_positioning_is_unavailable)
        }

        tvTopTipLowPower?.text = topTip;

        tvTopTipLowPower?.visibility =
            if (topTip.isNotBlank()) View.VISIBLE else View.GONE
    }

    /**
     * Builds the pet marker image by rendering a layout offscreen. Unspecified measure specs let
     * the layout take its natural size, and layout then sizes it before drawing it onto a new
     * ARGB_8888 bitmap. Each call creates a new bitmap.
     */
    private fun createCustomMarkerIcon(lastUpdateGpsTimeStr: String): Bitmap {
        val inflater = LayoutInflater.from(requireContext())
        val customLayout = inflater.inflate(R.layout.layout_find_pet_with_info, null)

        val textView = customLayout.findViewById<TextView>(R.id.tv_marker_info)
        val iconView = customLayout.findViewById<ImageView>(R.id.iv_marker_ic)

        textView?.text = lastUpdateGpsTimeStr
        textView?.visibility = if (lastUpdateGpsTimeStr.isNotBlank()) View.VISIBLE else View.GONE
        iconView?.setImageBitmap(icPet)

        customLayout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        customLayout.layout(
            0,
            0,
            customLayout.measuredWidth,
            customLayout.measuredHeight
        )

        // 将View转换为Bitmap
        val bitmap = Bitmap.createBitmap(
            customLayout.measuredWidth,
            customLayout.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        customLayout.draw(canvas)

        return bitmap
    }

    /**
     * Public entry point for the host to refresh the top tip.
     */
    fun showTopTipLowPower() {
        handleTopTip()
    }

    /**
     * Returns the straight-line distance in metres, formatted by FormatUtils. It returns an empty
     * string when either point is missing, and handleTowPointsInfo treats that as nothing to
     * report.
     */
    private fun getRealTimeDistance(): String {
        if (lastMineLatLng != null && lastPetLatLng != null) {
            val distance = AMapUtils.calculateLineDistance(lastMineLatLng, lastPetLatLng).toDouble()

            return FormatUtils.formatMetersToDistance(distance)
        }
        return "";
    }

    override fun registerRxBus() {
        // Map type change events are applied on the main thread. The subscription is handed to
        // addSubscribe.
        val disposable = RxBus.getDefault().toObservable(
            PlayerEventOnGetPetMapType::class.java
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<PlayerEventOnGetPetMapType> { input ->
            mMap?.mapType = input.type;
        });
        addSubscribe(disposable)
    }
}
