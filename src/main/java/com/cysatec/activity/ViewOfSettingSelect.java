/*
 * Builds a single-choice list screen in code, with no layout file: a title above a ListView of the
 * entries, with the current entry checked. A tap finishes with RESULT_OK and the tapped index.
 * Leaving by Back sets no result, so the caller sees RESULT_CANCELED. The "code" extra is never
 * read here.
 */
package com.cysatec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Picks one entry of a list. Extras: "title", "item" (the entries), "text" (the entry chosen so
 * far) and "code" (the request code). A tap returns the entry's index as the "result" extra.
 */
public class ViewOfSettingSelect extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras are treated as an empty bundle, so each lookup returns null and the list
        // comes up empty.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String[] items = extras.getStringArray("item");
        if (items == null) {
            items = new String[0];
        }
        String current = extras.getString("text");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(extras.getString("title"));
        title.setTextSize(18);
        title.setPadding(32, 32, 32, 16);
        root.addView(title);

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items));
        for (int i = 0; i < items.length; i++) {
            // A null "text" matches nothing, so no row starts checked. If entries repeat,
            // single-choice mode leaves the last match checked.
            if (items[i].equals(current)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            // The result is the index into the "item" array, not the label; tapping the third
            // entry returns 2.
            result.putExtra("result", position);
            setResult(RESULT_OK, result);
            finish();
        });
        // MATCH_PARENT under the title lets the list take the rest of the screen.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }
}
