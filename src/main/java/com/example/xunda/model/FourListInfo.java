/*
 * Holds three lowercase String fields and a toolsList of ToolsInfo, each with a plain accessor.
 */
package com.example.xunda.model;

import java.util.ArrayList;

public class FourListInfo {


  private String step;
  private String step_id;
  /**
   * tool is a single String kept apart from toolsList; setting one does not change the other.
   */
  private String tool;
  private ArrayList<ToolsInfo> toolsList;

  public String getStep() {
    return step;
  }

  public void setStep(String step) {
    this.step = step;
  }

  public String getStep_id() {
    return step_id;
  }

  public void setStep_id(String step_id) {
    this.step_id = step_id;
  }

  public String getTool() {
    return tool;
  }

  public void setTool(String tool) {
    this.tool = tool;
  }

  public ArrayList<ToolsInfo> getToolsList() {
    return toolsList;
  }

  public void setToolsList(ArrayList<ToolsInfo> toolsList) {
    this.toolsList = toolsList;
  }
}
