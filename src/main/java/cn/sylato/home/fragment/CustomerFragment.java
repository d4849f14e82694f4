/*
 * Builds the support tab, where one row opens the help center in the in-app web page and the other
 * opens a customer-service chat; a click is dropped when UbiaUtil.isDoubleClick flags it.
 */
package cn.sylato.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.home.R;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Locale;

/**
 * The support tab of the main screen: the help center pages and a chat with customer service.
 */
public class CustomerFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer, container, false);
        view.findViewById(R.id.customer_help_center).setOnClickListener(v -> {
            // A tap that UbiaUtil.isDoubleClick flags returns here, so a quick second tap does not
            // open a second page.
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            gotoHelpPage();
        });
        view.findViewById(R.id.customer_contact).setOnClickListener(v -> {
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            // Not about one device: a visitor's chat, the issue form first.
            IMUtil.goToTemporaryChat(requireContext(), null, null, getString(R.string.customer_contact), true);
        });
        return view;
    }

    private void gotoHelpPage() {
        // The help URL string resource takes the language code in its format slot, such as "en"
        // from the default locale, so the page follows the phone's language.
        String url = String.format(getString(R.string.comm_help_center_url), Locale.getDefault().getLanguage());
        // Opens the /my/WebHelper route with the built URL, the help-center title as its title and
        // is_show_help set to true.
        ARouter.getInstance()
                .build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.customer_help_center))
                .withBoolean("is_show_help", true)
                .navigation();
    }
}
