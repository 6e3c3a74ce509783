/*
 * Second step of the safety patrol. An adapter over Data.safePatrolData shows the server questions
 * followed by the user-added ones, and answers are written straight into those shared objects. Row
 * taps arrive through onItemClick with question, sub and item indexes. These are saved in fields
 * so that a later popup choice or photo callback finds the same item through item(). Next collects
 * the qualifying failed items into Data.safePatrolQuestionNoItems and opens the third step.
 */
package com.example.xunda.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.xunda.Interface.InnerListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.adapter.PopupWindowAdapter;
import com.example.xunda.adapter.SafePatrolTwoAdapter;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.TakePictureManager;

import java.util.ArrayList;

/**
 * 安全巡查第二步：逐项回答检查表，可添加自己发现的问题（照片、优先级）；
 * 下一步把不合格项本身放进 Data.safePatrolQuestionNoItems 交给第三步
 */
public class SafePatrolTwoActivity extends BaseActivity implements View.OnClickListener, InnerListItemClickHelp {

    private SafePatrolTwoAdapter adapter;
    private TakePictureManager pictureManager;
    private PopupWindow popupWindow;
    /**
     * Row and indexes of the last tapped cell. The popup choice and the photo actions apply to
     * whichever cell was tapped most recently.
     */
    private View row;
    private int main_id, sub_id, item_id;
    /**
     * Handed to TakePictureManager on take and delete so the list can redraw once an image list
     * changes.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_patrol_two);
        pictureManager = new TakePictureManager(this);
        findViewById(R.id.ll_title_go_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.aqxs);
        // 前 question_count 行是服务器的检查项，之后是用户添加的问题
        adapter = new SafePatrolTwoAdapter(this, this, Data.safePatrolData.question_count);
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // Adds one empty question holding one sub with one item. It is appended after the
                // existing questions, so it shows after the server rows.
                JsonPatrolQuestion question = new JsonPatrolQuestion();
                JsonPatrolQuestionChildrenContent sub = new JsonPatrolQuestionChildrenContent();
                JsonPatrolQuestionItem item = new JsonPatrolQuestionItem();
                // Name and evidence start as empty strings rather than null. An item whose Name
                // stays empty is left out at Next.
                item.Name = "";
                item.evidence = "";
                sub.Item.add(item);
                question.Sub.add(sub);
                Data.safePatrolData.patrolQuestion.add(question);
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_next:
                // Rebuilt from scratch on every Next, so going back and changing answers replaces
                // the earlier selection.
                Data.safePatrolQuestionNoItems = new ArrayList<>();
                for (JsonPatrolQuestion q : Data.safePatrolData.patrolQuestion) {
                    for (JsonPatrolQuestionChildrenContent s : q.Sub) {
                        for (JsonPatrolQuestionItem it : s.Item) {
                            // Keeps items answered 2 that have a non-empty Name. For example, an
                            // added problem the user never titled is dropped even when marked 2.
                            if (it.answer == 2 && it.Name != null && !it.Name.isEmpty()) {
                                Data.safePatrolQuestionNoItems.add(it);
                            }
                        }
                    }
                }
                // This screen stays on the stack, so the third step can return here with
                // everything kept.
                startActivity(new Intent(this, SafePatrolThreeActivity.class));
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Resolves the current cell from the saved indexes on each call, reading the live shared list.
     */
    private JsonPatrolQuestionItem item() {
        return Data.safePatrolData.patrolQuestion.get(main_id).Sub.get(sub_id).Item.get(item_id);
    }

    @Override
    public void onItemClick(View row, View parent, int main, int type, int sub, int item) {
        // Saves the cell first, because popup choices and photo callbacks resolve it later through
        // item().
        this.row = row;
        this.main_id = main;
        this.sub_id = sub;
        this.item_id = item;
        int slot;
        switch (type) {
            // The priority cell opens a choice list and never reaches the photo logic.
            case R.id.ll_action_grade:
                showPopup(row.findViewById(R.id.ll_action_grade), R.array.priority);
                return;
            case R.id.iv_camera_one:
            case R.id.iv_camera_one_below:
                // Upper and lower camera views map to the same slot. For example,
                // iv_camera_two_below gives slot 1, and any view id not listed is treated as slot
                // 2.
                slot = 0;
                break;
            case R.id.iv_camera_two:
            case R.id.iv_camera_two_below:
                slot = 1;
                break;
            default:
                slot = 2;
                break;
        }
        // 已有照片的格子点击为删除，空格子为拍照或相册
        if (item().imagePath.size() > slot) {
            // With slot 1 and two photos, the size 2 is greater than 1, so the second photo is
            // deleted. With only one photo, the same tap offers a new photo instead.
            pictureManager.delete(item().imagePath, slot, refresh);
        } else {
            showPopup(row.findViewById(type), R.array.photoType);
        }
    }

    /**
     * Builds a full-screen popup listing the given string array. The array decides whether a pick
     * sets the priority or starts a photo.
     */
    private void showPopup(View anchor, final int array) {
        View v = LayoutInflater.from(this).inflate(R.layout.popupwindow_choice_item_two, null);
        ListView lv_choice = (ListView) v.findViewById(R.id.lv_choice);
        final String[] options = getResources().getStringArray(array);
        lv_choice.setAdapter(new PopupWindowAdapter(this, options));
        lv_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before acting, so the popup is gone whichever branch runs.
                popupWindow.dismiss();
                if (array == R.array.priority) {
                    // 低 1、中 2、其余为高 3
                    if (options[position].equals(getString(R.string.low))) {
                        item().Level = 1;
                    } else if (options[position].equals(getString(R.string.mid))) {
                        item().Level = 2;
                    } else {
                        item().Level = 3;
                    }
                    ((TextView) row.findViewById(R.id.tv_action_grade)).setText(options[position]);
                } else {
                    // position is passed on as the chosen entry of the photoType array, and the
                    // new photo goes into the current item's list.
                    pictureManager.take(position, item().imagePath, refresh);
                }
            }
        });
        // The match-parent size with a translucent grey background covers and dims the whole
        // screen. Being focusable lets the popup take input ahead of the list.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7DC0C0C0));
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so TakePictureManager can finish the photo requests it started and refresh the
        // list.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to the picture manager, which asks for them before taking photos.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
