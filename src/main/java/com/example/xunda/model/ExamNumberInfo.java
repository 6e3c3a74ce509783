/*
 * Holds one Serializable record that mixes capitalized fields (Id, Pic, Name, Choose_list, Answer)
 * with lowercase ones (answerList, num, current, check, result, abc, right), each with a plain
 * accessor; the boolean fields use is-prefixed getters.
 */
package com.example.xunda.model;

import java.io.Serializable;
import java.util.ArrayList;


/**
 * Serializing works only if every ExamAnswerInfo in answerList is Serializable too. No
 * serialVersionUID is declared, so adding or renaming fields changes the computed one, and older
 * serialized copies no longer read back.
 */
public class ExamNumberInfo implements Serializable {

    /**
     * Id, Answer and result are ints that start at 0, and the booleans start false, so an unset
     * value cannot be told apart from a real 0 or false.
     */
    private int Id;
    private String Pic;
    private String Name;
    private ArrayList<String> Choose_list;
    private int Answer;
    private ArrayList<ExamAnswerInfo> answerList;
    private String num;
    private boolean current;
    private boolean check;
    private int result;
    private String abc;
    private boolean right;


    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String Pic) {
        this.Pic = Pic;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public ArrayList<String> getChoose_list() {
        return Choose_list;
    }

    public void setChoose_list(ArrayList<String> Choose_list) {
        this.Choose_list = Choose_list;
    }

    public int getAnswer() {
        return Answer;
    }

    public void setAnswer(int Answer) {
        this.Answer = Answer;
    }

    public ArrayList<ExamAnswerInfo> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(ArrayList<ExamAnswerInfo> answerList) {
        this.answerList = answerList;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getAbc() {
        return abc;
    }

    public void setAbc(String abc) {
        this.abc = abc;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }
}
