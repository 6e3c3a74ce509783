package com.example.xunda.model;

/**
 * Same reply (AppHandle-getMyUeInfo) as JsonPendingUEInfo, read by the improve side.
 */
public class JsonUEAnswerInfo extends JsonPendingUEInfo {
}
