/*
 * Shows one group of safety-inspection questions in a list and writes the answers into the
 * Data.safeInspectData lists. A subclass constructor sets group, and onCreateView picks that
 * group's list and count and hands them to SafeInspectAdapter. The adapter calls back onItemClick
 * for grade and photo taps. Photo picking goes through TakePictureManager, to which this fragment
 * forwards its activity results and permission results. Back and next either leave the step or set
 * SafeInspectTwoActivity.fragmentShow and post TwoEvent.
 */
package com.example.xunda.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.xunda.Interface.InnerListItemClickHelp;
import com.example.xunda.R;
import com.example.xunda.activity.SafeInspectThreeActivity;
import com.example.xunda.activity.SafeInspectTwoActivity;
import com.example.xunda.adapter.SafeInspectAdapter;
import com.example.xunda.info.TwoEvent;
import com.example.xunda.model.JsonPatrolQuestion;
import com.example.xunda.model.JsonPatrolQuestionChildrenContent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.TakePictureManager;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 安全检查第二步的一组问题（group：1资质 2检查 3管理 4信息），答案直接写入 Data.safeInspectData；
 * 返回到"检查"、下一步到"信息"（SafeInspectTwoActivity.fragmentShow + TwoEvent），"信息"的下一步进入第三步
 */
public class SafeInspectFragment extends Fragment implements View.OnClickListener, InnerListItemClickHelp {

    /**
     * Must be set before onCreateView runs; the subclasses set it in their constructors.
     */
    protected int group;
    /**
     * The list returned for this group; questions added on this page go into that list.
     */
    private List<JsonPatrolQuestion> list;
    private SafeInspectAdapter adapter;
    private TakePictureManager pictureManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safe_inspect, container, false);
        pictureManager = new TakePictureManager(this);
        int count;
        switch (group) {
            case 1:
                list = Data.safeInspectData.getQuestion_1();
                count = Data.safeInspectData.getQuestion_1_count();
                break;
            case 2:
                list = Data.safeInspectData.getQuestion_2();
                count = Data.safeInspectData.getQuestion_2_count();
                break;
            case 3:
                list = Data.safeInspectData.getQuestion_3();
                count = Data.safeInspectData.getQuestion_3_count();
                break;
            // Any group other than 1, 2 or 3 falls through to the fourth list.
            default:
                list = Data.safeInspectData.getQuestion_4();
                count = Data.safeInspectData.getQuestion_4_count();
                break;
        }
        adapter = new SafeInspectAdapter(getActivity(), list, this, count);
        ((ListView) view.findViewById(R.id.lv_list)).setAdapter(adapter);
        // 资质组上传时不带题目名称，不能加题
        view.findViewById(R.id.btn_add).setVisibility(group == 1 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // A new question gets one sub with one blank item, so the position, second, third
                // path that onItemClick reads resolves with second and third both 0.
                JsonPatrolQuestionChildrenContent sub = new JsonPatrolQuestionChildrenContent();
                sub.Item.add(new JsonPatrolQuestionItem());
                JsonPatrolQuestion question = new JsonPatrolQuestion();
                question.Sub.add(sub);
                list.add(question);
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_back:
                // Group 2 finishes the activity. Every other group sets fragmentShow to "1" before
                // posting, so the value is in place when the event is sent.
                if (group == 2) {
                    getActivity().finish();
                } else {
                    SafeInspectTwoActivity.fragmentShow = "1";
                    EventBus.getDefault().post(new TwoEvent("TwoEvent"));
                }
                break;
            case R.id.btn_next:
                // Group 4 opens the third step; the other groups set fragmentShow to "2" and post
                // TwoEvent.
                if (group == 4) {
                    startActivity(new Intent(getActivity(), SafeInspectThreeActivity.class));
                } else {
                    SafeInspectTwoActivity.fragmentShow = "2";
                    EventBus.getDefault().post(new TwoEvent("TwoEvent"));
                }
                break;
        }
    }

    @Override
    public void onItemClick(View item, View widget, int position, int viewId, int second, int third) {
        // Walks from the question at position to Sub[second] and then to Item[third]. The item is
        // final so that the dialog listener below can change it.
        final JsonPatrolQuestionItem questionItem = list.get(position).Sub.get(second).Item.get(third);
        switch (viewId) {
            case R.id.ll_action_grade:
                new AlertDialog.Builder(getActivity()).setItems(R.array.priority, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen row is 0-based and Level is 1-based, so picking the first
                        // entry gives Level 1.
                        questionItem.Level = which + 1;
                        adapter.notifyDataSetChanged();
                    }
                }).show();
                break;
            // Each camera icon and its below twin fill the same photo slot: one is 0, two is 1 and
            // three is 2.
            case R.id.iv_camera_one:
            case R.id.iv_camera_one_below:
                photo(questionItem, 0);
                break;
            case R.id.iv_camera_two:
            case R.id.iv_camera_two_below:
                photo(questionItem, 1);
                break;
            case R.id.iv_camera_three:
            case R.id.iv_camera_three_below:
                photo(questionItem, 2);
                break;
        }
    }

    private void photo(JsonPatrolQuestionItem questionItem, int index) {
        // Passes the item's imagePath and slot, plus a callback that redraws the list once a
        // picture is chosen.
        pictureManager.choose(questionItem.imagePath, index, new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to pictureManager, whatever the request code.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results arrive at this fragment, so they are passed on to pictureManager too.
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
