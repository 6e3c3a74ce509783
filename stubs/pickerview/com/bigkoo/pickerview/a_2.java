// Stand-in for Android-PickerView's OptionsPickerView (not on Maven Central in this form), under the obfuscated names the app calls:
// builder a_2.a, listener a_2.b, a(list1, list2) = setPicker, e() = show. A two-level choice dialog: two single-choice
// lists side by side; picking in the first refills the second; OK hands the chosen indexes to the listener.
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

public class a_2 {

    public interface b {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class a {
        private final Context context;
        private final b listener;
        private String title;
        private int option1;
        private int option2;

        public a(Context context, b listener) {
            this.context = context;
            this.listener = listener;
        }

        public a a(String title) {
            this.title = title;
            return this;
        }

        // 默认选中项
        public a a(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public a a(int color) {
            return this;
        }

        public a b(int color) {
            return this;
        }

        public a c(int color) {
            return this;
        }

        public a d(int color) {
            return this;
        }

        public a e(int color) {
            return this;
        }

        public a f(int color) {
            return this;
        }

        public a g(int size) {
            return this;
        }

        public a h(int color) {
            return this;
        }

        public a i(int color) {
            return this;
        }

        public a a(boolean centerLabel) {
            return this;
        }

        public a a(String label1, String label2, String label3) {
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }

    private final a builder;
    private List<String> items1 = new ArrayList<>();
    private List<List<String>> items2 = new ArrayList<>();

    private a_2(a builder) {
        this.builder = builder;
    }

    public void a(List<String> options1Items, List<List<String>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
    }

    public void e() {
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
