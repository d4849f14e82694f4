/*
 * Opens the weather and analysis screens for a camera whose weather report and sightings were
 * first placed in CloudServer, then checks the text and chart data shown. Each test makes its own
 * account and device through camera(), so the two tests share no cloud data. The weather screen is
 * reached by an ARouter route, and opened() waits for the shadow application to record the started
 * intent, which Robolectric then builds the screen from. The analysis test builds its screen from
 * an explicit intent and reads the chart data from the screen's view model.
 */
package cn.sylato.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.http.ServerApiClient;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceAnalyticsAnimalActivityItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cn.sylato.my.CloudAccounts;
import cn.sylato.observation.activity.DataAnalysisActivity;
import cn.sylato.observation.activity.WeatherInformationActivity;
import cn.sylato.observation.viewmodel.DataAnalysisViewModel;
import stubs.server.CloudServer;

/**
 * A camera's weather screen shows the weather the cloud holds for its place with the animal
 * activity forecast, and its analysis screen charts the sightings the camera recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherAndAnalysisTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    /**
     * This is a template for one day's weather. String.format fills, in order: code, description,
     * min and max temperature (as strings), day of month, hour and weekday. Month is fixed at 5,
     * so a day of 15 is shown as 5-15.
     */
    private static final String DAY = "{\"code\":\"%s\",\"description\":\"%s\",\"units\":\"metric\",\"humidity\":70,"
            + "\"pressure_desc\":\"1012 hPa\",\"rain_today_as_of_now_desc\":\"0.4 mm\",\"sunrise_at\":1700000000,\"sunset_at\":1700036000,"
            + "\"temperature\":{\"min\":%s,\"max\":%s},\"time\":{\"month\":5,\"day\":%d,\"hour\":%d,\"weekday\":\"%s\"},"
            + "\"wind\":{\"direction_desc\":\"NW\",\"force_desc\":\"Light breeze\"}}";

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        System.setOut(new PrintStream(serverLog, true));
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
        System.setOut(stdout);
    }

    /**
     * Polls up to 200 times, 100 ms apart. Unlike similar helpers it never asserts, so each caller
     * checks the outcome itself.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Registers and logs in a fresh account, then adds the device under the name Ridge, which the
     * weather summary later quotes. The add must return code 0.
     */
    private static void camera(String account, String uid) {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, account, "Secret123");
        CloudAccounts.login(api, account, "Secret123");
        UbiaApiType_DeviceAddV2Request add = new UbiaApiType_DeviceAddV2Request();
        add.device_uid = uid;
        add.name = "Ridge";
        assertEquals(0, api.callDeviceAddV2(add).blockingFirst().getCode());
    }

    /** The screen a route opened; ARouter opens it once its interceptors ran on their thread. */
    private static Intent opened() throws InterruptedException {
        // Peeks first, so the intent is still there for getNextStartedActivity, which removes it.
        // A later route's intent is then found on its own.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void theWeatherScreenShowsTheCloudsWeatherAndOpensTheAnalysis() throws InterruptedException {
        camera("weather.hunter@example.org", "CAM0300");
        // Current weather is Overcast with min 12.0 and max 18.5. There is one hourly item, and
        // one daily forecast for day 15, a Wednesday, with Medium activity.
        CloudServer.reportWeather("CAM0300", "{\"cur_weather\":" + String.format(DAY, "3", "Overcast", "12.0", "18.5", 14, 9, "Tue")
                + ",\"activity\":{\"activity_index_desc\":\"High\"},\"hourly_weather_items\":["
                + String.format(DAY, "1", "Mainly clear", "13.0", "13.0", 14, 10, "Tue") + "],\"daily_activity_items\":["
                + "{\"weather\":" + String.format(DAY, "61", "Slight rain", "10.0", "15.0", 15, 0, "Wed")
                + ",\"daily_activity\":{\"activity_index_desc\":\"Medium\"},\"hourly_activity_items\":[{\"from_time\":{\"hour\":6},\"to_time\":{\"hour\":8}}]}]}");
        // One sighting on CAM0300, which the summary below reports as 1 sightings.
        CloudServer.recordSighting("CAM0300", 1700000000L, 12, 2, 0);

        // The uid and address travel as string extras on the route's intent, and the location line
        // must show the address exactly as given.
        ARouter.getInstance().build("/observation/weather_information").withString("uid", "CAM0300")
                .withString("dev_address", "Upper ridge").navigation();
        WeatherInformationActivity weather = Robolectric.buildActivity(WeatherInformationActivity.class, opened()).setup().get();
        TextView now = weather.findViewById(R.id.weather_code_temperature);
        waitFor(() -> now.getText().length() > 0);
        // The 12.0 and 18.5 from the cloud are shown with two decimals, joined by a tilde.
        assertEquals("Overcast 12.00~18.50℃", now.getText().toString());
        assertEquals("Upper ridge", ((TextView) weather.findViewById(R.id.location)).getText().toString());
        LinearLayout days = weather.findViewById(R.id.animal_activity_forecast_list);
        assertEquals(1, days.getChildCount());
        // There is one row per daily item. Its day reads month-day plus the weekday from the app's
        // own strings, not the Wed sent by the cloud.
        assertEquals("5-15(" + weather.getString(R.string.comm_Wednesday) + ")", ((TextView) days.getChildAt(0).findViewById(R.id.day)).getText().toString());
        assertEquals("1 sightings recorded by Ridge", ((TextView) weather.findViewById(R.id.activity_summary)).getText().toString());
        View more = weather.findViewById(R.id.more_analysis);
        assertEquals(View.VISIBLE, more.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click's started activity is found through opened(), like the route before it, and
        // must be the analysis screen.
        assertEquals(DataAnalysisActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void theAnalysisChartsTheSightingsOfTheLatestYearByMonth() throws InterruptedException {
        camera("analysis.hunter@example.org", "CAM0400");
        // Mid-month times, so the phone's time zone keeps each sighting in its month.
        long march = ZonedDateTime.of(2025, 3, 10, 6, 30, 0, 0, ZoneOffset.UTC).toEpochSecond();
        // Two sightings a day apart in March 2025 and one in July 2024, so both years must be
        // offered and 2025, the latest, is selected.
        CloudServer.recordSighting("CAM0400", march, 4, 1, 0);
        CloudServer.recordSighting("CAM0400", march + 86400, 6, 3, 0.5);
        CloudServer.recordSighting("CAM0400", ZonedDateTime.of(2024, 7, 1, 20, 0, 0, 0, ZoneOffset.UTC).toEpochSecond(), 20, 2, 0);

        DataAnalysisActivity analysis = Robolectric.buildActivity(DataAnalysisActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DataAnalysisActivity.class).putExtra("uid", "CAM0400")).setup().get();
        TextView year = analysis.findViewById(R.id.filter_btn_monthly_text);
        // The year label stays empty until the analytics reply has been shown.
        waitFor(() -> year.getText().length() > 0);
        assertEquals("2025", year.getText().toString());
        // ViewModelProvider on the activity returns the same instance the screen uses, so the test
        // reads the screen's own state.
        DataAnalysisViewModel model = new ViewModelProvider(analysis).get(DataAnalysisViewModel.class);
        assertEquals(Arrays.asList(2024, 2025), model.getFilterMonthlyYearList());
        UbiaApiType_DeviceAnalyticsAnimalActivityItem monthly = model.getMonthlyAnalyticsFlow().getReplayCache().get(0);
        assertEquals("bar", monthly.series.get(0).graph_category);
        // Data index 2 is March when January is 0; the first series holds 2 there, one for each
        // March sighting.
        assertEquals(Double.valueOf(2), monthly.series.get(0).data.get(2));
        assertEquals(Double.valueOf(5), monthly.series.get(1).data.get(2));
        TextView month = analysis.findViewById(R.id.filter_btn_hourly_month_text);
        waitFor(() -> month.getText().length() > 0);
        // Month 3 in the view model's own wording must be shown in the month filter.
        assertEquals(model.monthNumberToString(3), month.getText().toString());
    }
}
