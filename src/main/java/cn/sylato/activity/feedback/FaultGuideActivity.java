/*
 * Shows diagnosis tips for one device. onCreate sets up the title and the back button, then
 * loadTips asks the cloud for the device's help documents using the uid from the intent. The reply
 * is handled on the main thread and becomes the text of a single TextView: the tips, a no-tips
 * message or a network error message.
 */
package cn.sylato.activity.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.sylato.UBell.R;

import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_DiagHelpDoc;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceDiagnoseHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceDiagnoseHelpDocRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fault guide of one device (extra "uid"): the cloud's diagnosis tips for it, one per line.
 */
public class FaultGuideActivity extends AppCompatActivity {
    private static final String TAG = "FaultGuideAct";
    private TextView tipsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_guide);
        ((TextView) findViewById(R.id.title)).setText(R.string.fault_guide_title);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        tipsTv = findViewById(R.id.tv_fault_tips);
        // uid is null when the intent has no "uid" extra, and it is sent as is.
        loadTips(getIntent().getStringExtra("uid"));
    }

    @SuppressLint("CheckResult")
    private void loadTips(String uid) {
        UbiaApiType_GetDeviceDiagnoseHelpDocRequest request = new UbiaApiType_GetDeviceDiagnoseHelpDocRequest();
        request.uid = uid;
        // The request runs on the io scheduler. Results and errors come back on the main thread,
        // where tipsTv is updated.
        ServerApiClient.getApiService().callGetDeviceDiagnoseHelpDoc(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.Data data = response.getData();
                    // A nonzero code, a missing data block, or a null or empty list all show the
                    // same no-tips text.
                    if (response.getCode() != 0 || data == null || data.diag_help_docs == null || data.diag_help_docs.isEmpty()) {
                        tipsTv.setText(R.string.fault_guide_no_tips);
                        return;
                    }
                    StringBuilder tips = new StringBuilder();
                    for (UbiaApiType_DiagHelpDoc doc : data.diag_help_docs) {
                        // Tips are separated by a blank line and each starts with "*". Tips "A"
                        // and "B" give "*A", a blank line, then "*B".
                        if (tips.length() > 0) tips.append("\n\n");
                        tips.append("*").append(doc.tip);
                    }
                    tipsTv.setText(tips.toString());
                }, throwable -> {
                    LogUtils.eTag(TAG, "diagnose help doc: " + throwable);
                    tipsTv.setText(R.string.login_neterror);
                });
    }
}
