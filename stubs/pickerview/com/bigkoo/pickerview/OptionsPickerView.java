// Stand-in for Android-PickerView's OptionsPickerView (its 3.x/4.0 API, with the nested Builder; not on Maven Central),
// under the library's names. A two-level choice dialog: two single-choice lists side by side; picking in the first
// refills the second; OK hands the chosen indexes to the listener.
// The look-only builder setters (colours, text size, labels, mask) are accepted and not applied.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private int option1;
        private int option2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        // 默认选中项
        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setBackgroundId(int color) {
            return this;
        }

        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private List<String> items1 = new ArrayList<>();
    private List<List<String>> items2 = new ArrayList<>();

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<String> options1Items, List<List<String>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
    }

    public void show() {
        Context context = builder.context;
        final ListView list1 = new ListView(context);
        final ListView list2 = new ListView(context);
        LinearLayout layout = new LinearLayout(context);
        int height = (int) (240 * context.getResources().getDisplayMetrics().density);
        layout.addView(list1, new LinearLayout.LayoutParams(0, height, 1));
        layout.addView(list2, new LinearLayout.LayoutParams(0, height, 1));

        int first = Math.min(builder.option1, items1.size() - 1);
        fill(list1, items1, first);
        fill(list2, subItems(first), builder.option2);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fill(list2, subItems(position), 0);
            }
        });

        new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here v is the dialog's OK button, while the library passes the view that
                        // was given to show(View).
                        builder.listener.onOptionsSelect(Math.max(0, list1.getCheckedItemPosition()),
                                Math.max(0, list2.getCheckedItemPosition()), 0, ((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private List<String> subItems(int option1) {
        return option1 >= 0 && option1 < items2.size() ? items2.get(option1) : new ArrayList<String>();
    }

    private static void fill(ListView listView, List<String> items, int selected) {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_single_choice, items));
        selected = Math.min(selected, items.size() - 1);
        if (selected >= 0) {
            listView.setItemChecked(selected, true);
            listView.setSelection(selected);
        }
    }
}
