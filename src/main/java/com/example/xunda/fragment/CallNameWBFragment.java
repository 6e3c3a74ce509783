/*
 * Stores and reads the rows of a roll-call page in Data.projectData's getWbCallNameData object by
 * overriding the storage hooks of CallNameFragment. It switches the meeting page by setting a
 * static tab field and then posting an EventBus event.
 */
package com.example.xunda.fragment;

import com.example.xunda.info.ThreeEvent;
import com.example.xunda.model.JsonWBCallNameData;
import com.example.xunda.model.JsonWBCallNameInfo;
import com.example.xunda.uitls.Data;
import com.example.xunda.widget.MaxLengthList;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 参约点名（维保会议第 2 页）：与 CallNameFragment 相同，数据在 Data.projectData.wbCallNameData
 */
public class CallNameWBFragment extends CallNameFragment {

    @Override
    protected List<?> rows() {
        // Returns null when no data object exists yet, and otherwise the list the data object
        // holds.
        return Data.projectData.getWbCallNameData() == null ? null : Data.projectData.getWbCallNameData().getData();
    }

    @Override
    protected void newRows() {
        // Replaces any existing data object with one that holds an empty list; row, addRow and
        // fill need such an object to exist first.
        JsonWBCallNameData data = new JsonWBCallNameData();
        data.setData(new ArrayList<JsonWBCallNameInfo>());
        Data.projectData.setWbCallNameData(data);
    }

    /**
     * Reads Data.projectData again on each call, so it throws if no data object is set or if i is
     * outside the list.
     */
    private JsonWBCallNameInfo row(int i) {
        return Data.projectData.getWbCallNameData().getData().get(i);
    }

    @Override
    protected void addRow(String name, String idc, String id) {
        JsonWBCallNameInfo info = new JsonWBCallNameInfo();
        info.setName(name);
        info.setIdc(idc);
        info.setId(id);
        Data.projectData.getWbCallNameData().getData().add(info);
    }

    @Override
    protected void fill(int i, String name, String idc, String id, int textEnable) {
        row(i).setName(name);
        row(i).setIdc(idc);
        row(i).setId(id);
        row(i).setTextEnable(textEnable);
    }

    @Override
    protected void setIdc(int i, String idc) {
        row(i).setIdc(idc);
    }

    @Override
    protected String name(int i) {
        return row(i).getName();
    }

    @Override
    protected String idc(int i) {
        return row(i).getIdc();
    }

    @Override
    protected int textEnable(int i) {
        return row(i).getTextEnable();
    }

    @Override
    protected MaxLengthList<String> photos(int i) {
        // Returns the row's own imagePath, so changes made through it stay on that row.
        return row(i).imagePath;
    }

    @Override
    protected void move(String tab) {
        // The tab is set before ThreeEvent is posted, so the field already holds it when the event
        // goes out.
        MaintenanceMeetingFragment.switchFragment = tab;
        EventBus.getDefault().post(new ThreeEvent("ThreeEvent"));
    }
}
