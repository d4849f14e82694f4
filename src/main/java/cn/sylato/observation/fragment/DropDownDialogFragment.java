/*
 * Shows a list of strings as a dialog placed just below an anchor view when one is given, with one
 * entry checked and each tap handed to a listener. The caller builds it with newInstance, sets the
 * height, checked position and listener, then shows it. onCreateDialog reads these fields once to
 * build the ListView and place the window. A tap does not close the dialog unless the listener
 * does.
 */
package cn.sylato.observation.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.observation.R;

/**
 * A list dropped down under an anchor view (the device name in the observation title): the
 * current entry is checked; a tap reports the entry to the listener.
 */
public class DropDownDialogFragment extends DialogFragment {
    /**
     * When null, the window keeps the x and y offsets it already has and opens at the top-left.
     */
    private View anchorView;
    private List<String> items = new ArrayList<>();
    /**
     * The default WRAP_CONTENT lets the list size the window; setViewHW replaces it with a height
     * in pixels.
     */
    private int viewHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    /**
     * The row checked when the dialog is built; 0, the first entry, unless set, and setting it
     * after onCreateDialog changes nothing shown.
     */
    private int sellectPosition;
    private AdapterView.OnItemClickListener onMenuItemClickListener;

    public static DropDownDialogFragment newInstance(View anchorView, List<String> items) {
        DropDownDialogFragment fragment = new DropDownDialogFragment();
        fragment.anchorView = anchorView;
        fragment.items = items;
        return fragment;
    }

    public void setViewHW(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setSellectPosition(int sellectPosition) {
        this.sellectPosition = sellectPosition;
    }

    public void setOnMenuItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(requireContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.item_dropdown, items));
        listView.setItemChecked(sellectPosition, true);
        // The field is read on each tap, so a listener set after the dialog opens still gets
        // clicks; with none set, a tap does nothing.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (onMenuItemClickListener != null) {
                onMenuItemClickListener.onItemClick(parent, view, position, id);
            }
        });
        Dialog dialog = new Dialog(requireContext());
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(listView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams params = window.getAttributes();
            // With TOP|START, x and y are offsets from the top-left corner, so an anchor at (40,
            // 200) that is 60 tall puts the list at x 40, y 260, along the anchor's bottom edge.
            params.gravity = Gravity.TOP | Gravity.START;
            if (anchorView != null) {
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                params.x = location[0];
                params.y = location[1] + anchorView.getHeight();
            }
            params.height = viewHeight;
            window.setAttributes(params);
        }
        return dialog;
    }
}
