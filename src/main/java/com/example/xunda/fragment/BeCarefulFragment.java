/*
 * Builds the first step of the staff evaluation as a plain LinearLayout, one row per item of
 * Data.jsonNGFEData's patrol question list, with no adapter or recycling. Each row writes straight
 * into its JsonPatrolQuestionItem: the pass/fail/not-applicable choice goes into answer, edited
 * text into evidence and improve_action, and photos into imagePath through a TakePictureManager.
 * showAnswer rebuilds a row's visible state from answer after every choice. The next button sets
 * StaffEvaluateActivity.fragmentShow to "2" and posts a TwoEvent. Activity and permission results
 * are forwarded to the picture manager so photo capture can finish.
 */
package com.example.xunda.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;
import com.example.xunda.activity.StaffEvaluateActivity;
import com.example.xunda.info.TwoEvent;
import com.example.xunda.model.JsonPatrolQuestionItem;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.TakePictureManager;

import de.greenrobot.event.EventBus;

/**
 * 员工评估第一步：注意事项（Data.jsonNGFEData 的 patrolQuestionItemList），逐条作答、填写说明和整改行动、拍照
 */
public class BeCarefulFragment extends Fragment {

    /**
     * Created in onViewCreated and shared by every row; each row's slots are tied to its own
     * imagePath.
     */
    private TakePictureManager pictureManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_be_careful, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pictureManager = new TakePictureManager(this);
        LinearLayout ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
        // Rows are rebuilt from the global data each time the view is created, so returning to
        // this page shows the answers already stored in the items.
        for (JsonPatrolQuestionItem item : Data.jsonNGFEData.getPatrolQuestionItemList()) {
            // Inflated against ll_list with attachToRoot false and then added, so the row gets
            // LinearLayout params before initRow runs.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_evaluate_third, ll_list, false);
            ll_list.addView(row);
            initRow(row, item);
        }
        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is set before the event is posted, so any subscriber reading it sees
                // "2".
                StaffEvaluateActivity.fragmentShow = "2";
                EventBus.getDefault().post(new TwoEvent("TwoEvent"));
            }
        });
    }

    private void initRow(final View row, final JsonPatrolQuestionItem item) {
        ((TextView) row.findViewById(R.id.question_name)).setText(item.Name);
        ((TextView) row.findViewById(R.id.question_explain)).setText(item.Explain);
        // Answer codes are 1 pass, 2 fail and 3 not applicable, matching showAnswer. The priority
        // label that follows maps Level 1 to low, 2 to mid and any other value to high.
        choice(row, R.id.ll_eligibility, R.id.tv_eligibility, item.Select_arr.getPass(), item, 1);
        choice(row, R.id.ll_no_eligibility, R.id.tv_no_eligibility, item.Select_arr.getFail(), item, 2);
        choice(row, R.id.ll_no_applicable, R.id.tv_no_applicable, item.Select_arr.getNA(), item, 3);
        ((TextView) row.findViewById(R.id.tv_action_grade)).setText(item.Level == 1 ? R.string.low : item.Level == 2 ? R.string.mid : R.string.high);
        EditText et_remark = (EditText) row.findViewById(R.id.et_remark);
        EditText et_improve_action = (EditText) row.findViewById(R.id.et_improve_action);
        // Saved text is restored before the watchers are attached, so restoring it does not
        // trigger them.
        et_remark.setText(item.evidence);
        et_improve_action.setText(item.improve_action);
        // Each watcher captures its own item; rows are never recycled, so no tag lookup is needed.
        et_remark.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                item.evidence = s.toString();
            }
        });
        et_improve_action.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                item.improve_action = s.toString();
            }
        });
        // The photo slots of this row are bound to the item's own imagePath list.
        pictureManager.showSlots(row, item.imagePath);
        // Called last so a row built from saved data opens with the stored choice and the matching
        // sections.
        showAnswer(row, item);
    }

    /** 合格、不合格、不适用：文字为空的选项不显示 */
    private void choice(final View row, int layout, int text, String label, final JsonPatrolQuestionItem item, final int answer) {
        // Only a null label hides the option; an empty string leaves it visible with no text.
        row.findViewById(layout).setVisibility(label == null ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById(text)).setText(label);
        row.findViewById(layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored on the item first, then the whole row is redrawn, so the
                // other two markers turn off.
                item.answer = answer;
                showAnswer(row, item);
            }
        });
    }

    private void showAnswer(View row, JsonPatrolQuestionItem item) {
        // Example: answer 2 shows both evidence and improve action, answer 1 shows evidence only,
        // and any other value hides both; hidden text stays in the item's fields.
        row.findViewById(R.id.ll_evidence).setVisibility(item.answer == 1 || item.answer == 2 ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.ll_improve_action).setVisibility(item.answer == 2 ? View.VISIBLE : View.GONE);
        ((ImageView) row.findViewById(R.id.iv_eligibility)).setImageResource(item.answer == 1 ? R.mipmap.selected : R.mipmap.no_selected);
        ((ImageView) row.findViewById(R.id.iv_no_eligibility)).setImageResource(item.answer == 2 ? R.mipmap.selected : R.mipmap.no_selected);
        ((ImageView) row.findViewById(R.id.iv_no_applicable)).setImageResource(item.answer == 3 ? R.mipmap.selected : R.mipmap.no_selected);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the manager so a taken or chosen photo can reach the row that
        // asked for it.
        pictureManager.attachToActivityForResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pictureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Gives empty before and on-change methods, so each anonymous watcher only implements
     * afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
