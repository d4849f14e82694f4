/*
 * Fills a list with country names from the location codes, taken from the local cache when present
 * and otherwise fetched from the server and then cached. The items list and the adapter hold the
 * same entries in the same order, so the position of a tapped row picks its item. A tap saves the
 * country name, posts the Country on the bus, returns it as JSON in the result and closes the
 * screen. The pending request is disposed when the screen is destroyed.
 */
package cn.sylato.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.ServerApiClient;
import com.sylato.country.Country;
import com.sylato.serverapi.type.UbiaApiType_GetLocationCodesRequest;
import com.sylato.serverapi.type.UbiaApiType_LocationCodeItem;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.base.Constants;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ActivityHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists the server's countries and regions. The one tapped is posted on the bus and handed back as
 * the "country" extra (JSON) to the screen that asked for a result.
 */
public class CountryListActivity extends AppCompatActivity {

    /**
     * Runs parallel to the adapter's strings; items.get(position) depends on show filling both
     * from the same list in the same order.
     */
    private final List<UbiaApiType_LocationCodeItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Stays null when the cached list is used, since then no request is made.
     */
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        setTitle(R.string.login_country_list_title);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.country_list);
        list.setAdapter(adapter);
        // position indexes items directly; it matches because show adds exactly one row per item,
        // in order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            UbiaApiType_LocationCodeItem item = items.get(position);
            Country country = new Country(item.country_name, item.country_short_code);
            // The name is saved under the COUNTRYNAME config key before the bus post and the
            // result.
            new ActivityHelper(this).saveConfig("COUNTRYNAME", country.name);
            RxBus.getDefault().post(country);
            setResult(RESULT_OK, new Intent().putExtra("country", country.toJson()));
            finish();
        });

        // When the cache holds the list, no network call is made at all.
        String cached = CacheDoubleUtils.getInstance().getString(Constants.LOCAL_CODE_JSON);
        if (cached != null) {
            show(new Gson().fromJson(cached, new TypeToken<List<UbiaApiType_LocationCodeItem>>() {
            }.getType()));
        } else {
            request = ServerApiClient.getApiService().callGetLocationCodes(new UbiaApiType_GetLocationCodesRequest())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resp -> {
                        // A nonzero code or missing data leaves the list empty and shows no
                        // message; only a thrown error reaches the error branch.
                        if (resp.getCode() == 0 && resp.getData() != null && resp.getData().items != null) {
                            // Cached as JSON in the same form the cached branch above parses back
                            // into a list.
                            CacheDoubleUtils.getInstance().put(Constants.LOCAL_CODE_JSON, new Gson().toJson(resp.getData().items));
                            show(resp.getData().items);
                        }
                    }, throwable -> {
                        Log.e("CountryListActivity", "Failed to load location codes", throwable);
                        // After an error the list stays empty and the screen stays open.
                        new ActivityHelper(this).showMessage(R.string.login_neterror);
                    });
        }
    }

    /**
     * Replaces the contents of both lists; ArrayAdapter.add refreshes the list view as each row is
     * added.
     */
    private void show(List<UbiaApiType_LocationCodeItem> countries) {
        items.clear();
        items.addAll(countries);
        adapter.clear();
        for (UbiaApiType_LocationCodeItem item : countries) {
            adapter.add(item.country_name);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing keeps a late reply from filling the adapter or showing a message after the
        // screen is gone.
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }
}
