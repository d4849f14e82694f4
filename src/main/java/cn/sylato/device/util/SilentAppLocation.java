/*
 * Process-wide singleton that silently gets one location fix and a country code and stores them
 * through AppLocationStore. start proceeds only when the owner is at least STARTED, no country is
 * stored yet, a location permission is granted and 60 seconds have passed since the last attempt.
 * It then uses the fused provider when Play Services is available, else AMap, and the fused path
 * falls back to AMap on failure. accept saves the fix and takes the country from AMap or from a
 * background Geocoder lookup. A 30 second timeout, ON_STOP or ON_DESTROY ends the attempt through
 * stop.
 */
package cn.sylato.device.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.mv.utils.ThreadUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.sylato.util.MapUtils;

import java.util.List;
import java.util.Locale;

public final class SilentAppLocation {

    private static final SilentAppLocation INSTANCE = new SilentAppLocation();

    /**
     * AMap results and the background country lookup are posted here, so their state checks and
     * updates run on the main looper. The fused callback is delivered on the same looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private AMapLocationClient amap;
    private FusedLocationProviderClient google;
    private LocationCallback googleCallback;
    private LifecycleOwner owner;
    private LifecycleEventObserver observer;

    /**
     * Posted for 30 seconds by start; stop removes it, so it never fires after the attempt has
     * already ended.
     */
    private final Runnable timeout = () -> stop();
    /**
     * Each attempt captures this value when it starts. start and stop both increment it, so any
     * callback holding an older value is ignored as stale.
     */
    private int generation;
    /**
     * elapsedRealtime of the last accepted start, or 0 before the first; it limits attempts to one
     * per minute.
     */
    private long lastAttempt;
    private boolean running;
    /**
     * Set when accept takes a fix, so a second fix in the same attempt is dropped while the
     * country is being saved or looked up.
     */
    private boolean resolving;

    private SilentAppLocation() {
    }

    public static SilentAppLocation get() {
        return INSTANCE;
    }

    public void start(Context rawContext, LifecycleOwner lifecycleOwner) {

        // The application context is kept, so closures that outlive the call do not hold the
        // caller's context.
        Context context = rawContext.getApplicationContext();

        if (running || !lifecycleOwner.getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED)
                || !AppLocationStore.read(context).countryIso.isEmpty()
                || !permitted(context)) {

            return;
        }

        long now = SystemClock.elapsedRealtime();
        // lastAttempt is only updated below, so calls rejected above do not restart the wait. For
        // example, an attempt at 10_000 ms blocks further starts until 70_000 ms.
        if (lastAttempt != 0 && now - lastAttempt < 60_000) {
            return;
        }

        lastAttempt = now;
        running = true;
        resolving = false;
        // Pre-increment gives this attempt a value that no earlier callback can hold, because
        // every stop has also incremented it.
        int gen = ++generation;
        owner = lifecycleOwner;

        observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_STOP
                    || event == Lifecycle.Event.ON_DESTROY) {
                stop();
            }
        };

        owner.getLifecycle().addObserver(observer);
        main.postDelayed(timeout, 30_000);

        // Any exception while choosing or starting a provider ends the attempt at once instead of
        // leaving it to the timeout.
        try {

            if (GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                startGoogle(context, gen);
            } else {
                startAmap(context, gen);
            }

        } catch (Exception e) {
            LogUtils.wTag("SilentAppLocation", "location unavailable", e);
            stop();
        }
    }

    private static boolean permitted(Context context) {

        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private void startGoogle(Context context, int gen) {

        if (!permitted(context)) {
            stop();
            return;
        }

        google = LocationServices.getFusedLocationProviderClient(context);

        googleCallback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult result) {

                Location location = result.getLastLocation();
                if (location != null) {

                    accept(context,
                            gen,
                            location.getLatitude(),
                            location.getLongitude(),
                            "");
                }
            }
        };

        // Requests a single high-accuracy update. The request expires after 25 seconds, before the
        // 30 second attempt timeout.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1_000)
                .setFastestInterval(500)
                .setNumUpdates(1)
                .setExpirationDuration(25_000);

        // Falls back to AMap when the fused provider fails
        google.requestLocationUpdates(request,
                googleCallback,
                Looper.getMainLooper())
                .addOnFailureListener(error -> {

                    // Falls back only if this same attempt is still live; a failure that arrives
                    // after stop or a restart is ignored.
                    if (running && gen == generation) {
                        startAmap(context, gen);
                    }
                });
    }

    private void startAmap(Context context, int gen) {

        // Checked again because this can run from the fused failure listener after the attempt has
        // already ended.
        if (!running || gen != generation || !permitted(context)) {
            stop();
            return;
        }

        // Releases the fused client before AMap starts, so only one provider is ever active.
        stopProviders();

        try {

            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);

            amap = new AMapLocationClient(context);

            AMapLocationClientOption option =
                    new AMapLocationClientOption();

            option.setLocationMode(
                    AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            // Asks for a single fix with an address, so getCountry can be filled, and for no
            // cached location.
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            option.setLocationCacheEnable(false);

            amap.setLocationOption(option);

            amap.setLocationListener(location ->

                    main.post(() -> {

                        if (!running
                                || gen != generation) {
                            return;
                        }

                        // A null result or any nonzero error code ends the attempt with no further
                        // fallback.
                        if (location == null
                                || location.getErrorCode() != 0) {

                            stop();
                            return;
                        }

                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        if (!AppLocationStore.validCoordinates(latitude, longitude)) {
                            stop();
                            return;
                        }

                        LatLng point;

                        // Offset AMap coordinates are converted back to GPS
                        if (location.isOffset()) {
                            point = MapUtils.getGpsFromAmap(latitude, longitude);
                        } else {
                            point = new LatLng(latitude, longitude);
                        }

                        // If this gives an empty code, accept looks the country up with the
                        // Geocoder instead.
                        String iso = AppLocationStore.countryFromName(context, location.getCountry()
                                );

                        accept(context,
                                gen,
                                point.latitude,
                                point.longitude,
                                iso);
                    }));

            amap.startLocation();

        } catch (Exception error) {

            LogUtils.wTag("SilentAppLocation",
                    "AMap unavailable",
                    error);

            stop();
        }
    }

    /**
     * Takes the first valid fix of the current attempt and saves its coordinates at once. A
     * non-empty lookupIso is saved directly. Otherwise the country is looked up on a pool thread
     * and saved on the main thread, but only if the attempt is still live and permission is still
     * granted. The attempt ends with stop on every path that gets past the check below.
     */
    private void accept(Context context,
                        int gen,
                        double latitude,
                        double longitude,
                        String lookupIso) {

        if (!running
                || gen != generation
                || resolving
                || !permitted(context)
                || !AppLocationStore.validCoordinates(latitude,
                longitude)) {

            return;
        }

        // Set before the providers are stopped, so any later result in this attempt fails the
        // check above.
        resolving = true;

        stopProviders();

        AppLocationStore.saveCoordinates(context,
                latitude,
                longitude);

        // The fused path always passes an empty string, so only an AMap fix with a country can
        // skip geocoding.
        if (!lookupIso.isEmpty()) {

            AppLocationStore.saveCountryIfCurrent(context,
                    latitude,
                    longitude,
                    lookupIso);

            stop();
            return;
        }

        // Without a country from the provider, reverse-geocode off the main thread
        ThreadUtil.startInPool(() -> {

            String iso = "";

            try {

                if (Geocoder.isPresent()) {

                    Geocoder geocoder =
                            new Geocoder(context,
                                    Locale.getDefault());

                    List<Address> addresses =
                            geocoder.getFromLocation(latitude,
                                    longitude,
                                    1);

                    if (addresses != null
                            && !addresses.isEmpty()) {

                        iso = addresses.get(0)
                                .getCountryCode();
                    }
                }

            } catch (Exception e) {

                LogUtils.wTag("SilentAppLocation",
                        "country lookup unavailable",
                        e);
            }

            String finalIso = iso;

            main.post(() -> {

                // A timeout or lifecycle stop during the lookup increments generation, so a late
                // result is neither saved nor allowed to stop a newer attempt.
                if (running && gen == generation) {

                    if (permitted(context)) {

                        AppLocationStore.saveCountryIfCurrent(context,
                                latitude,
                                longitude,
                                finalIso);
                    }

                    stop();
                }
            });
        });
    }

    /**
     * Can be called repeatedly. Each call increments generation, so every callback captured before
     * it becomes stale. The cleanup steps act only on fields that are still set.
     */
    private void stop() {

        generation++;
        running = false;
        resolving = false;

        main.removeCallbacks(timeout);

        stopProviders();

        if (owner != null && observer != null) {
            owner.getLifecycle().removeObserver(observer);
        }

        owner = null;
        observer = null;
    }

    /**
     * Releases whichever provider is active without touching the attempt flags. Provider
     * exceptions are swallowed so that the fields are still cleared.
     */
    private void stopProviders() {

        if (google != null
                && googleCallback != null) {

            try {
                google.removeLocationUpdates(googleCallback);
            } catch (Exception ignored) {
            }
        }

        google = null;
        googleCallback = null;

        if (amap != null) {

            try {

                amap.stopLocation();
                amap.onDestroy();

            } catch (Exception ignored) {
            }

            amap = null;
        }
    }
}
