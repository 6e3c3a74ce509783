/*
 * Base of several reply wrappers here: public result code and msg fields.
 */
package com.example.xunda.model;

public class ResultBase {
    public int result;
    public String msg;
}
