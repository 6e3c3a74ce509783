/*
 * Bundles the data for one saved item: a moduleID, a time value and one holder object per record
 * kind. Most holders are created empty on construction so their fields are ready to fill.
 * jsonNGFEData and projectData start null and must be set before use.
 */
package com.example.xunda.model;

public class JsonSaveData {
    private JsonNGFEData jsonNGFEData;
    public int moduleID = 0;
    public JsonProjectData projectData;
    public JsonSafeInspectData safeInspectData = new JsonSafeInspectData();
    public JsonSafePatrolData safePatrolData = new JsonSafePatrolData();
    public JsonPatrolObserveData patrolObserveData = new JsonPatrolObserveData();
    public JsonUeReport ueReport = new JsonUeReport();
    public JsonApplyData jsonApplyData = new JsonApplyData();
    public JsonAdjustData jsonAdjustData = new JsonAdjustData();
    public JsonCloseData jsonCloseData = new JsonCloseData();
    /**
     * This field is public and starts at 0, and nothing in this class assigns it.
     */
    public long time = 0;

    public JsonNGFEData getJsonNGFEData() {
        return jsonNGFEData;
    }

    public int getModuleID() {
        return moduleID;
    }

    public JsonProjectData getProjectData() {
        return projectData;
    }

    public void setJsonNGFEData(JsonNGFEData ngfeData) {
        this.jsonNGFEData = ngfeData;
    }

    public void setModuleID(int moduleID) {
        this.moduleID = moduleID;
    }

    public void setProjectData(JsonProjectData projectData) {
        this.projectData = projectData;
    }
}
