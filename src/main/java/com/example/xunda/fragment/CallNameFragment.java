/*
 * Keeps the roll-call list in the global Data.projectData and shows it in a ListView whose adapter
 * reads and writes rows only through the protected accessors. A subclass that overrides those
 * accessors gets the same screen on other storage. On first display with no list, a new list is
 * created whose row 0 is the logged-in staff member. The footer appends blank rows, and a name tap
 * on any later row opens PersonSearchActivity with request code 3; its result fills that row.
 * Photo slots go through TakePictureManager, and the back and next buttons set
 * InstallMeetingFragment.switchFragment and post a ThreeEvent.
 */
package com.example.xunda.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.xunda.R;
import com.example.xunda.activity.PersonSearchActivity;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.info.ThreeEvent;
import com.example.xunda.model.JsonCallNameData;
import com.example.xunda.model.JsonCallNameInfo;
import com.example.xunda.uitls.Common;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.TakePictureManager;
import com.example.xunda.widget.MaxLengthList;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 参约点名（安装会议第 2 页）：第 0 行是当前用户，其余人员经 PersonSearchActivity 按姓名查找；
 * 查到的人没有身份证号时手填（textEnable = 1），每人最多 3 张照片。
 * 维保会议的 CallNameWBFragment 只换掉下面几个按行读写点名数据的方法。
 */
public class CallNameFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept so every change to the stored rows can be followed by notifyDataSetChanged.
     */
    private BaseAdapter adapter;
    private TakePictureManager pictureManager;

    /**
     * Returns null while no call-name data exists; onViewCreated checks this before building the
     * list, and the adapter then assumes it is non-null.
     */
    protected List<?> rows() {
        return Data.projectData.getCallNameData() == null ? null : Data.projectData.getCallNameData().getData();
    }

    /**
     * Replaces any existing data with an empty list; onViewCreated calls it only when rows() is
     * null.
     */
    protected void newRows() {
        JsonCallNameData data = new JsonCallNameData();
        data.setData(new ArrayList<JsonCallNameInfo>());
        Data.projectData.setCallNameData(data);
    }

    /**
     * Private helper for the base accessors; it reads the call-name data directly rather than
     * through rows().
     */
    private JsonCallNameInfo row(int i) {
        return Data.projectData.getCallNameData().getData().get(i);
    }

    /**
     * Appends at the end, so the new row's index equals the previous count.
     */
    protected void addRow(String name, String idc, String id) {
        JsonCallNameInfo info = new JsonCallNameInfo();
        info.setName(name);
        info.setIdc(idc);
        info.setId(id);
        Data.projectData.getCallNameData().getData().add(info);
    }

    /**
     * textEnable 1 makes the ID field editable in getView, while 0 shows it masked and read-only.
     */
    protected void fill(int i, String name, String idc, String id, int textEnable) {
        row(i).setName(name);
        row(i).setIdc(idc);
        row(i).setId(id);
        row(i).setTextEnable(textEnable);
    }

    protected void setIdc(int i, String idc) {
        row(i).setIdc(idc);
    }

    protected String name(int i) {
        return row(i).getName();
    }

    protected String idc(int i) {
        return row(i).getIdc();
    }

    protected int textEnable(int i) {
        return row(i).getTextEnable();
    }

    /**
     * Returns the row's own list, so the picture manager's adds and deletes change the stored data
     * directly.
     */
    protected MaxLengthList<String> photos(int i) {
        return row(i).imagePath;
    }

    /**
     * The target tab is set before posting, so subscribers reading switchFragment see "1" or "3".
     */
    protected void move(String tab) {
        InstallMeetingFragment.switchFragment = tab;
        EventBus.getDefault().post(new ThreeEvent("ThreeEvent"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_name, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pictureManager = new TakePictureManager(this);
        // Seeds the current user only when no list exists, so rows added earlier survive when the
        // view is recreated.
        if (rows() == null) {
            newRows();
            addRow(Data.staffInfo.Tname, Data.staffInfo.Idc, Data.u_id);
        }
        ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
        // Inflated with no parent and added before setAdapter, which older ListView versions
        // require for footers.
        View foot = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_foot_view, null);
        lv_list.addFooterView(foot);
        foot.findViewById(R.id.ll_callname_add).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        adapter = new CallNameAdapter();
        lv_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_callname_add:
                addRow("", "", "");
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_back:
                move("1");
                break;
            case R.id.btn_next:
                move("3");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the picture manager before the search result is checked.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
        // Request code 3 matches the name search. The "position" extra names the row to fill,
        // defaulting to 0. Example: a null idc is stored as "" with textEnable 1, so the field
        // becomes editable; a non-empty idc gives textEnable 0, so it is shown masked.
        if (requestCode == 3 && data != null) {
            String idc = data.getStringExtra("idc");
            fill(data.getIntExtra("position", 0), data.getStringExtra("name"), idc == null ? "" : idc,
                    data.getStringExtra("id"), idc == null || idc.equals("") ? 1 : 0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 点照片框：已有照片则询问删除，否则选择拍照或相册
     */
    private void clickPhoto(int position, int slot, View anchor) {
        // Example: with two photos, tapping slot 0 or 1 asks to delete that photo, while slot 2
        // opens the chooser.
        final MaxLengthList<String> photos = photos(position);
        // One callback redraws the list after either a delete or a new photo changes the list.
        final Runnable changed = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
        if (photos.size() > slot) {
            pictureManager.delete(photos, slot, changed);
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) view.findViewById(R.id.lv_choice);
        lv_choice.setAdapter(new PopupWindowAdapter(getActivity(), getResources().getStringArray(R.array.photoType)));
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7DC0C0C0));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // which is the index of the chosen entry in R.array.photoType; the manager decides
                // what each index means.
                pictureManager.take(which, photos, changed);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public class CallNameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Relies on onViewCreated having created the list, so rows() is non-null here.
            return rows().size();
        }

        @Override
        public Object getItem(int position) {
            return rows().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 每次新建行视图，监听只绑定本行
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.call_name_adapter, null);
            TextView et_callname_name = (TextView) convertView.findViewById(R.id.et_callname_name);
            EditText et_callname_idc = (EditText) convertView.findViewById(R.id.et_callname_idc);
            ImageView iv_callname_delete = (ImageView) convertView.findViewById(R.id.iv_callname_delete);
            ImageView[] slots = {(ImageView) convertView.findViewById(R.id.iv_callname_camera_one),
                    (ImageView) convertView.findViewById(R.id.iv_callname_camera_two),
                    (ImageView) convertView.findViewById(R.id.iv_callname_camera_three)};

            et_callname_name.setText(name(position));
            // The name is never typed; row 0, the current user, gets no listener, so its name
            // cannot be changed.
            et_callname_name.setFocusable(false);
            if (position > 0) {
                et_callname_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PersonSearchActivity.class);
                        intent.putExtra("position", position);
                        startActivityForResult(intent, 3);
                    }
                });
            }
            // 查到的人没有身份证号才可手填，否则只显示隐藏中间位的号码
            if (textEnable(position) == 1) {
                et_callname_idc.setText(idc(position));
                et_callname_idc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Writes through setIdc so a subclass's storage receives the typed number;
                        // a fresh view per bind means watchers never stack.
                        setIdc(position, s.toString());
                    }
                });
            } else {
                // Only the displayed text is masked; the stored number is unchanged.
                et_callname_idc.setText(Common.HideID(idc(position)));
                et_callname_idc.setFocusable(false);
            }
            // Row 0 can't be removed, so the current user always stays on the list.
            iv_callname_delete.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            iv_callname_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal shifts later rows up by one; since getView rebuilds every row with
                    // fresh listeners, positions match again after notifyDataSetChanged.
                    rows().remove(position);
                    notifyDataSetChanged();
                }
            });

            MaxLengthList<String> photo = photos(position);
            for (int i = 0; i < slots.length; i++) {
                final int slot = i;
                // 已有照片的框和其后一个空框可见
                slots[i].setVisibility(i <= photo.size() ? View.VISIBLE : View.GONE);
                if (i < photo.size()) {
                    // Skips Glide's memory cache, so each bind reads the image again instead of
                    // reusing a cached bitmap for that path.
                    Glide.with(CallNameFragment.this).load(photo.get(i)).skipMemoryCache(true).into(slots[i]);
                }
                // Every slot gets a listener; clickPhoto compares the slot with the photo count to
                // choose between deleting and taking a photo.
                slots[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickPhoto(position, slot, v);
                    }
                });
            }
            return convertView;
        }
    }
}
