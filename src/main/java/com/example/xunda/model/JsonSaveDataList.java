/*
 * Holds JsonSaveData entries in a public list that starts empty.
 */
package com.example.xunda.model;

import java.util.ArrayList;
import java.util.List;

public class JsonSaveDataList {
    public List<JsonSaveData> saveDataList = new ArrayList<>();
}
