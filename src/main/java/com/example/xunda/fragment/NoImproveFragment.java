/*
 * Shows the user's saved but unsubmitted records, loaded from the "saveDataList" preference into
 * the shared static `Data.saveDataList`, which the list adapter also reads. On view creation,
 * entries older than five days are pruned and the trimmed list is written back. Tapping a row
 * opens the form activity matching its `moduleID`, passing the row position. Long-pressing asks
 * for confirmation, removes that entry and persists the list again. Every change edits the shared
 * list in place and then calls `notifyDataSetChanged` so the rows redraw.
 */
package com.example.xunda.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.xunda.R;
import com.example.xunda.activity.ApplyAdjustActivity;
import com.example.xunda.activity.ApplyCloseActivity;
import com.example.xunda.activity.ClassMeetingActivity;
import com.example.xunda.activity.GetProjectActivity;
import com.example.xunda.activity.GoEvaluateActivity;
import com.example.xunda.activity.PatrolObserveActivity;
import com.example.xunda.activity.SafeInspectActivity;
import com.example.xunda.activity.SafePatrolActivity;
import com.example.xunda.activity.UEReportActivity;
import com.example.xunda.adapter.NoImproveAdapter;
import com.example.xunda.model.JsonSaveData;
import com.example.xunda.model.JsonSaveDataList;
import com.example.xunda.uitls.Data;
import com.google.gson.Gson;

import java.util.Comparator;
import java.util.Iterator;

public class NoImproveFragment extends Fragment {

    private SharedPreferences sp;
    private NoImproveAdapter adapter;
    private ListView lv_list;
    private Gson gson;
    private Intent intent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_improve, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        gson = new Gson();
        // The static list is replaced from preferences each time the view is created, so it
        // reflects what was last persisted.
        Data.saveDataList = gson.fromJson(sp.getString("saveDataList", ""), JsonSaveDataList.class);
        init(view);
        initData();
    }

    private void init(View view) {
        lv_list = view.findViewById(R.id.lv_list);
        // The adapter is given the shared list object, so in-place removals below show up after
        // `notifyDataSetChanged`.
        adapter = new NoImproveAdapter(getActivity(), Data.saveDataList);
        lv_list.setAdapter(adapter);
    }

    private void initData() {
        // Pruning runs after `init` because it calls `adapter.notifyDataSetChanged`, which needs
        // the adapter to exist.
        delete_save();
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Row index `i` indexes `Data.saveDataList.saveDataList` directly, so the
                    // adapter's row order must match the list order.
                    if (Data.saveDataList.saveDataList.get(i).moduleID == 1) {
                        intent = new Intent(getActivity(), SafeInspectActivity.class);
                    } else if (Data.saveDataList.saveDataList.get(i).moduleID == 2) {
                        intent = new Intent(getActivity(), SafePatrolActivity.class);
                    } else if (Data.saveDataList.saveDataList.get(i).moduleID == 3) {
                        intent = new Intent(getActivity(), PatrolObserveActivity.class);
                    } else if (Data.saveDataList.saveDataList.get(i).moduleID == 4) {
                        intent = new Intent(getActivity(), ClassMeetingActivity.class);
                        // Modules 4 and 7 share `ClassMeetingActivity` and differ only by the
                        // "meetingtype" extra.
                        intent.putExtra("meetingtype", "4");
                    } else if (Data.saveDataList.saveDataList.get(i).moduleID == 7) {
                        intent = new Intent(getActivity(), ClassMeetingActivity.class);
                        intent.putExtra("meetingtype", "7");
                    } else if (Data.saveDataList.saveDataList.get(i).moduleID == 5) {
                        intent = new Intent(getActivity(), UEReportActivity.class);
                    } else if (Data.saveDataList.saveDataList.get(i).moduleID == 6) {
                        intent = new Intent(getActivity(), GoEvaluateActivity.class);
                    } else if (Data.saveDataList.saveDataList.get(i).moduleID == 8) {
                        intent = new Intent(getActivity(), GetProjectActivity.class);
                    } else if (Data.saveDataList.saveDataList.get(i).moduleID == 9) {
                        intent = new Intent(getActivity(), ApplyAdjustActivity.class);
                    } else if (Data.saveDataList.saveDataList.get(i).moduleID == 10) {
                        intent = new Intent(getActivity(), ApplyCloseActivity.class);
                    }
                    // The position is sent as a string, for example "2" for the third row, so the
                    // opened activity can locate the same entry in the shared list.
                    intent.putExtra("position", String.valueOf(i));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setMessage(getResources().getString(R.string.delete));
                builder1.setTitle(R.string.Notes);
                //为确认按钮添加事件,删除该条保存记录
                builder1.setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This re-checks the size, since the list may have shrunk between
                                // the long-press and the confirm tap.
                                if (Data.saveDataList.saveDataList.size() > i) {
                                    // The iterator's own `remove` is used so entries can be
                                    // dropped mid-loop without a concurrent-modification error;
                                    // every entry equal to the selected one is removed.
                                    Iterator<JsonSaveData> iterator = Data.saveDataList.saveDataList.iterator();
                                    JsonSaveData saveData1 = Data.saveDataList.saveDataList.get(i);
                                    while (iterator.hasNext()) {
                                        JsonSaveData saveData = iterator.next();
                                        if (saveData.equals(saveData1)) {
                                            iterator.remove();
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    SharedPreferences.Editor edit = sp.edit();
                                    // The whole list is re-serialized and stored, so the deletion
                                    // survives the next load from preferences.
                                    edit.putString("saveDataList", gson.toJson(Data.saveDataList));
                                    edit.apply();
                                }
                            }
                        });

                builder1.setNegativeButton(getResources().getString(R.string.cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                //创建对话框
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
                // Returning true consumes the long-press, so a normal click is not also fired.
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws rows from the shared list when a result comes back.
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes entries whose `time` is more than five days before now, then refreshes and saves.
     * Any exception is swallowed, leaving the list as far as it got.
     */
    private void delete_save() {
        try {
            // 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms, which fits in an int. An entry saved six
            // days ago is about 518,400,000 ms old and is dropped.
            long overTime = 5 * 24 * 60 * 60 * 1000;
            Iterator<JsonSaveData> iterator = Data.saveDataList.saveDataList.iterator();
            while (iterator.hasNext()) {
                JsonSaveData next = iterator.next();
                long l = System.currentTimeMillis() - next.time;
                if (l > overTime) {
                    iterator.remove();
                }
            }
            adapter.notifyDataSetChanged();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("saveDataList", gson.toJson(Data.saveDataList));
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Orders entries newest first: a smaller `time` returns 1 and sorts later. Equal times return
     * -1 rather than 0.
     */
    class ListComparator implements Comparator<JsonSaveData> {
        @Override
        public int compare(JsonSaveData o1, JsonSaveData o2) {
            return (o1.time < o2.time) ? 1 : -1;
        }
    }
}
