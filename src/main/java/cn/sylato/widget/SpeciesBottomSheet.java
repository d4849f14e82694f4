/*
 * Builds one check box per species item in a bottom sheet and turns its three buttons into
 * callbacks. The sheet edits the caller's SpeciesItem objects in place: Clear unselects every
 * item, Apply copies each box's state back, and Cancel leaves the items unchanged. Each button
 * dismisses the sheet before it calls the callback.
 */
package cn.sylato.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.UBell.R;
import cn.sylato.bean.SpeciesItem;

/**
 * A sheet from the bottom to pick which animal species the cloud-video list shows: a check box
 * per species; OK hands back the chosen ones (as an ArrayList), Clear drops the filter.
 */
public class SpeciesBottomSheet extends BottomSheetDialogFragment {

    public interface Callback {
        void onCancel();

        void onClear();

        void onApply(List<SpeciesItem> selected);
    }

    private List<SpeciesItem> items = new ArrayList<>();
    private Callback callback;

    /**
     * Items and callback are kept only in fields, not in arguments, so a fragment the system
     * re-creates comes back with an empty list and a null callback.
     */
    public static SpeciesBottomSheet newInstance(List<SpeciesItem> items, Callback callback) {
        SpeciesBottomSheet sheet = new SpeciesBottomSheet();
        // A null list keeps the empty default, and the sheet then shows no boxes.
        if (items != null) {
            sheet.items = items;
        }
        sheet.callback = callback;
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_species_sheet, container, false);
        LinearLayout list = view.findViewById(R.id.species_list);
        // Kept parallel to items index by index, so Apply reads box i for item i.
        List<CheckBox> boxes = new ArrayList<>();
        for (SpeciesItem item : items) {
            CheckBox box = new CheckBox(inflater.getContext());
            box.setText(item.name);
            box.setChecked(item.selected);
            boxes.add(box);
            list.addView(box);
        }
        view.findViewById(R.id.species_cancel).setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onCancel();
        });
        view.findViewById(R.id.species_clear).setOnClickListener(v -> {
            // Only the models are reset, not the boxes; the sheet is dismissed at once, so the
            // stale boxes are never seen.
            for (SpeciesItem item : items) {
                item.selected = false;
            }
            dismiss();
            if (callback != null) callback.onClear();
        });
        view.findViewById(R.id.species_apply).setOnClickListener(v -> {
            ArrayList<SpeciesItem> selected = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                SpeciesItem item = items.get(i);
                item.selected = boxes.get(i).isChecked();
                if (item.selected) selected.add(item);
            }
            dismiss();
            if (callback != null) callback.onApply(selected);
        });
        return view;
    }
}
