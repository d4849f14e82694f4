package cn.sylato.player.fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.FileInfo;
import cn.sylato.bean.SpeciesItem;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.player.R;
import cn.sylato.player.adapter.CloudVideoAdapter;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;
import cn.sylato.ubox.databinding.FragmentLiveCloudListMvBinding;
import cn.sylato.widget.SpeciesBottomSheet;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.google.android.flexbox.FlexboxLayout;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveCloudListMvFragment extends BaseCommFragment<FragmentLiveCloudListMvBinding, LiveCloudListViewModel> implements CloudVideoAdapter.OnAdapterListener, AdapterView.OnItemClickListener {

    private SpeciesBottomSheet bottomSheet;

    private boolean hideCloudListTop;
    private boolean isAiFilterValid;
    private ImageView right_image;
    public TextView calendarTitle,topDelTv,topSelectTv;
    private TextView deleteTv,downloadTv;
    private CheckBox cbSelectAllVideo;
    private LinearLayout bottomRl;
    private RelativeLayout topRl;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isDeviceHasAiSearch = false;


    /**
     * Toggles edit mode. It does nothing to the mode when the cloud list is empty.
     */
    private void setEditMode() {
        if (viewModel.cloudFileList.size() > 0) {
            if (viewModel.mCloudVideoAdapter.isEditing) {
                topSelectTv.setText(R.string.comm_select);
                topDelTv.setVisibility(View.GONE);
                // Pull-to-refresh comes back on leaving edit mode only when the list top is not
                // hidden. With hideCloudListTop set, it stays off after editing.
                swipeRefreshLayout.setEnabled(!hideCloudListTop);
                viewModel.mCloudVideoAdapter.isEditing = false;
                viewModel.mCloudVideoAdapter.isDownloading = false;
                viewModel.mCloudVideoAdapter.mSelectList.clear();
                // Only these two hosts have the bottom delete and download bar and the select-all
                // box. mBelongs is compared by exact name.
                if(TextUtils.equals("MainActivity",viewModel.mBelongs) || TextUtils.equals("AiSearchPlayerActivity",viewModel.mBelongs)) {
                    bottomRl.setVisibility(View.GONE);
                    cbSelectAllVideo.setChecked(false);
                    // mSelectList was cleared just above, so this always passes 0 and puts both
                    // bottom buttons back to their plain grey labels.
                    updateDeleteTv(viewModel.mCloudVideoAdapter.mSelectList.size());
                }
                // In LiveActivity the AI search icon hides while editing and shows again on exit,
                // but only for devices with AI search.
                if (TextUtils.equals("LiveActivity",viewModel.mBelongs) ){
                    if (isDeviceHasAiSearch){
                        binding.aiSearchIc.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                topSelectTv.setText(R.string.comm_cancel);
                // Refresh stays off for the whole edit session. Only the leaving branch above
                // turns it back on.
                swipeRefreshLayout.setEnabled(false);
                viewModel.mCloudVideoAdapter.isEditing = true;
                if(TextUtils.equals("MainActivity",viewModel.mBelongs) || TextUtils.equals("AiSearchPlayerActivity",viewModel.mBelongs)) {
                    bottomRl.setVisibility(View.VISIBLE);
                    topDelTv.setVisibility(View.GONE);
                    viewModel.mCloudVideoAdapter.isAllSelect = false;
                }
                if (TextUtils.equals("LiveActivity",viewModel.mBelongs) ){
                    if (isDeviceHasAiSearch){
                        binding.aiSearchIc.setVisibility(View.GONE);
                    }
                }
            }
        }
        // This runs even when the list is empty and nothing was toggled, so the adapter redraws on
        // every call.
        notifyDataSetChanged();
    }

    private void showAiSearchBar() {
        binding.aiSearchMainRl.setVisibility(View.VISIBLE);
        if (UbiaAppUtils.isUCon()) {
            binding.aiCleanIc.setVisibility(View.VISIBLE);
        }
        // This changes the existing params object in place. It places the event date row below the
        // AI search bar instead of letting it overlap.
        RelativeLayout.LayoutParams eventDateRlParams = (RelativeLayout.LayoutParams) binding.eventDateRl.getLayoutParams();
        eventDateRlParams.addRule(RelativeLayout.BELOW, R.id.ai_search_main_rl);

    }
    private void showBuyAiSearchDialog(){
        DialogUtil.getInstance().showCommTipDialog(this.getContext(), null,
                getString(R.string.event_activate_premium_tip),
                getString(R.string.comm_goon),
                getString(R.string.pay_activate),
                (v) -> onBuyAiSearchContinueClick(v),
                (v) -> onBuyAiSearchActivateClick(v));
    }


    /**
     * Files are deleted only on confirm. Cancel has no handler, so it just closes the dialog.
     */
    private void showDeleteDialog() {
        DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.cloud_tf_delete_file_tip), getString(R.string.comm_cancel), getString(R.string.comm_delete), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.deleteFiles();
            }
        });
    }
    private void showDeleteHistoryDialog() {
        DialogUtil.getInstance().showCommTipDialog(this.requireContext(), null,
                getString(R.string.event_cleart_all_searcht_history),
                getString(R.string.comm_cancel),
                getString(R.string.pay_clear), null, (v) -> onDeleteHistoryConfirmClick(v));
    }

    /**
     * These static forwarders let callers outside this class reach its private methods. The
     * fragment passed in must not be null.
     */
    public static int callGetJumpEtUtc(LiveCloudListMvFragment fragment, String s) {
        return fragment.getJumpEtUtc(s);
    }

    public static void callInitOss(LiveCloudListMvFragment fragment) {
        fragment.initOss();
    }

    private void updateLimitedTimeOfferText(Pair<Double, String> priceInfo) {

        // Unboxing a null first value throws NullPointerException, so the pair must always carry a
        // price.
        double limitedTimeOfferPrice = priceInfo.first;
        String sign = priceInfo.second;
        // A price of exactly 0 hides the offer tip instead of showing a zero price.
        if (limitedTimeOfferPrice != 0) {
            String priceString = String.format("%.2f", limitedTimeOfferPrice) + " " + sign;
            String text = getString(R.string.pay_limited_time_offer_subscribe_for, priceString);
            SpannableString spannableString = new SpannableString(text);
            // The formatted price is searched inside the final text so the colour and size spans
            // cover only that part. For example, 9.9 with sign "$" becomes "9.90 $", and only
            // those six characters are styled. "%.2f" uses the default locale, but the same string
            // is both inserted and searched, so the two always match.
            int startIndex = text.indexOf(priceString);
            int endIndex = startIndex + priceString.length();
            int color = ContextCompat.getColor(requireContext(), R.color.orange_ef9534);
            spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int textSize = requireContext().getResources().getDimensionPixelSize(R.dimen.sp_28);
            spannableString.setSpan(new AbsoluteSizeSpan(textSize), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            binding.playerLayoutCloudMarketing.limitedTimeOfferTip.setVisibility(View.VISIBLE);
            binding.playerLayoutCloudMarketing.limitedTimeOfferTip.setText(spannableString);
        } else {
            binding.playerLayoutCloudMarketing.limitedTimeOfferTip.setVisibility(View.GONE);
        }
    }

    private void updateDeleteTv(int size) {
        // A count of 0 means nothing is selected: both labels lose their count and turn grey. Any
        // other count is shown in brackets, for example "Delete(3)", in the highlight colour.
        if (size == 0) {
            deleteTv.setText(R.string.comm_delete);
            deleteTv.setTextColor(getResources().getColor(R.color.black_cc_or_white_cc));
            downloadTv.setText(R.string.cloud_download);
            downloadTv.setTextColor(getResources().getColor(R.color.black_cc_or_white_cc));
        } else {
            String sb = getString(R.string.comm_delete) + "(%s)";
            deleteTv.setText(String.format(sb, String.valueOf(size)));
            deleteTv.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            String s = getString(R.string.cloud_download) + "(%s)";
            downloadTv.setText(String.format(s, String.valueOf(size)));
            downloadTv.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
        }
    }

    public static void callInitVideoImg(LiveCloudListMvFragment fragment, FileInfo info) {
        fragment.initVideoImg(info);
    }

    public static boolean callIsPlayPage(LiveCloudListMvFragment fragment) {
        return fragment.isPlayPage();
    }

    public static boolean callIsRelayCamOpenCloud(LiveCloudListMvFragment fragment) {
        return fragment.isRelayCamOpenCloud();
    }

    public static void callSelectAllVideo(LiveCloudListMvFragment fragment) {
        fragment.selectAllVideo();
    }

    public static void callSetEditMode(LiveCloudListMvFragment fragment) {
        fragment.setEditMode();
    }

    public void filterAiCloudList() {
        if (isAiFilterValid) {
            List<FileInfo> filteredList = new ArrayList<>();
            Map<String, String> imgCacheMap = new HashMap<>();
            // Keeps only entries that are available in the cloud. The view model list is left
            // untouched, so switching the filter off restores every entry.
            for (FileInfo fileInfo : viewModel.cloudFileList) {
                if (fileInfo.isCloudAvailable()) {
                    filteredList.add(fileInfo);
                }
            }
            viewModel.mCloudVideoAdapter.setData(filteredList);
        } else {
            // With the filter off, the adapter is given the view model list itself rather than a
            // filtered copy.
            viewModel.mCloudVideoAdapter.setData(viewModel.cloudFileList);
        }
    }
    private void showDialogCloud0(Device device) {
        DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.my_cloud_save_unopen), getString(R.string.comm_cancel), getString(R.string.my_cloud_price_open), null, (v) -> onOpenCloudClick(device, v));
    }

    private void showDialogCloud2(Device device) {
        DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.cloud_delete_expired), getString(R.string.comm_cancel), getString(R.string.cloud_delete_renew), null, (v) -> onRenewCloudClick(device, v));
    }
    private void showFilterDialog() {
        // With no species loaded, this falls back to the date picker and no bottom sheet is shown.
        if(viewModel.speciesItems == null || viewModel.speciesItems.isEmpty()) {
            showChooseDateDialog();
            return;
        }
        bottomSheet = SpeciesBottomSheet.newInstance(viewModel.speciesItems, new SpeciesBottomSheet.Callback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onClear() {
                // Clearing only drops the query and does not call chooseDate. The list on screen
                // stays as it is until something reloads it.
                viewModel.animalQuery = null;
            }

            @Override
            public void onApply(List<SpeciesItem> selected) {
                // The sheet must hand back an ArrayList. Any other List type makes this cast throw
                // ClassCastException.
                viewModel.animalQuery = (ArrayList<SpeciesItem>) selected;
                // Reloads with the current date so the species filter applies to the day already
                // shown.
                viewModel.chooseDate(viewModel.currTime);
                Log.d("TAG", "选中："+selected);
            }
        });
        bottomSheet.show(getActivity().getSupportFragmentManager(), "species");
    }
    private void showGuideAr() {
        View topbarView = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
        View dateView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
        View selectView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
        View goAlbumView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
        TextView deviceTv = getActivity().findViewById(R.id.select_left_tv);
        View selelctTv = getActivity().findViewById(R.id.top_select_tv);
        View dateTv = getActivity().findViewById(R.id.event_date);
        ImageView goAlbumTv =  right_image;
        GuideViewFragment.Builder builder = new GuideViewFragment.Builder();
        // The first highlight is as wide as deviceTv.getWidth() plus a margin. getWidth() is 0
        // before layout, so this guide must run after the activity views are measured.
        GuideViewBundle guideBundle0 = new GuideViewBundle.Builder()
                .setTargetView(deviceTv)
                .setOutlineType(2)
                .setHintView(topbarView, topbarView.findViewById(R.id.textView), getString(R.string.event_guide_change_device))
                .setDismissOnClicked(true)
                .setHintScreenCenterAlign(getActivity(), 0)
                .setTransparentSpace(deviceTv.getWidth()+(int) getResources().getDimension(R.dimen.dp_28),  (int) getResources().getDimension(R.dimen._dp_8), (int) getResources().getDimension(R.dimen.dp_8), (int) getResources().getDimension(R.dimen._dp_6))
                .setHintViewDirection(1)
                .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_8), 0, 0, 0)
                .setSkipBtnPosition(6)
                .build();
        builder.addGuidViewBundle(guideBundle0);
        GuideViewBundle guideBundle1  = new GuideViewBundle.Builder()
                .setTargetView(selelctTv)
                .setOutlineType(2)
                .setHintView(selectView, selectView.findViewById(R.id.textView), getString(R.string.event_guide_select))
                .setDismissOnClicked(true)
                .setHintScreenCenterAlign(getActivity(), 0)
                .setTransparentSpace( (int) getResources().getDimension(R.dimen.dp_6),  (int) getResources().getDimension(R.dimen.dp_10), (int) getResources().getDimension(R.dimen.dp_16), (int) getResources().getDimension(R.dimen.dp_10))
                .setHintViewDirection(4)
                .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_40), 0, 0, 0)
                .setSkipBtnPosition(6)
                .build();
        builder.addGuidViewBundle(guideBundle1);
        // The date step is added only while the top bar is visible, so a hidden target is never
        // highlighted. The step count can therefore be 2, 3 or 4.
        if (topRl.getVisibility()== View.VISIBLE) {
            GuideViewBundle guideBundle2 = new GuideViewBundle.Builder()
                    .setTargetView(dateTv)
                    .setOutlineType(2)
                    .setHintView(dateView, dateView.findViewById(R.id.textView), getString(R.string.event_guide_filter))
                    .setDismissOnClicked(true)
                    .setTransparentSpace( (int) getResources().getDimension(R.dimen.dp_20),  (int) getResources().getDimension(R.dimen.dp_10), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_10))
                    .setHintViewDirection(4)
                    .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_100), 0, 0, 0)
                    .setSkipBtnPosition(6)
                    .build();
            builder.addGuidViewBundle(guideBundle2);
        }
        // The album step depends only on right_image being visible, independent of the date step.
        if (goAlbumTv.getVisibility() == View.VISIBLE) {
            GuideViewBundle guideBundle3 = new GuideViewBundle.Builder()
                    .setTargetView(goAlbumTv)
                    .setOutlineType(2)
                    .setHintView(goAlbumView, goAlbumView.findViewById(R.id.textView), getString(R.string.event_guide_album))
                    .setDismissOnClicked(true)
                    .setTransparentSpace( (int) getResources().getDimension(R.dimen.dp_12),  (int) getResources().getDimension(R.dimen.dp_6), (int) getResources().getDimension(R.dimen.dp_12), (int) getResources().getDimension(R.dimen.dp_6))
                    .setHintViewDirection(4)
                    .setHintViewMargin(0, 0, 0, 0)
                    .setSkipBtnPosition(6)
                    .build();
            builder.addGuidViewBundle(guideBundle3);
        }
        // The guide cannot be cancelled. It ends through its own steps or its skip button.
        builder.setCancelable(false);
        GuideViewFragment   myGuideFragment = builder.build();
        myGuideFragment.show(getActivity().getSupportFragmentManager(), "hit");
    }
    /**
     * A true b fills the history area, and a false b fills the suggestion area.
     */
    private void updateSuggestionView(List<String> list, boolean b) {
        if (b) {
            // For history, an empty list hides the container and leaves its old chips in place. A
            // non-empty list clears them before adding new ones.
            if (list.isEmpty()) {
                binding.searchHistoryContainer.setVisibility(View.GONE);
            } else {
                binding.searchHistoryContainer.setVisibility(View.VISIBLE);
                binding.historyFlexboxLayout.removeAllViews();
            }
        }
        // The suggestion layout is never cleared here, so each call appends its chips to the ones
        // already there.
        for (String suggestion : list) {
            View root = getLayoutInflater().inflate(R.layout.textview_ai_search_suggestion, b ? binding.historyFlexboxLayout : binding.suggestFlexboxLayout, false);
            TextView suggestionTextView = root.findViewById(R.id.tv_ai_search_suggestion);
            suggestionTextView.setText(suggestion);
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so these 16s are not scaled by screen density.
            layoutParams.setMargins(16, 16, 16, 16);
            suggestionTextView.setLayoutParams(layoutParams);
            suggestionTextView.setOnClickListener(v -> onSuggestionClick(suggestion, v));
            if (b) {
                binding.historyFlexboxLayout.addView(suggestionTextView);
            } else {
                binding.suggestFlexboxLayout.addView(suggestionTextView);
            }
        }
    }

    public CloudVideoAdapter getAdapter() {
        return viewModel.mCloudVideoAdapter;
    }

    public TextView getClendarTitle() {
        return calendarTitle;
    }
}
