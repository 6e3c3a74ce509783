/*
 * Pairs an int Answer with an int Qid, both of which read 0 until set.
 */
package com.example.xunda.model;

public class PersonAnswerInfo{
	private int Answer;
	private int Qid;

	public int getAnswer() {
		return Answer;
	}

	public int getQid() {
		return Qid;
	}

	public void setAnswer(int answer) {
		Answer = answer;
	}

	public void setQid(int qid) {
		Qid = qid;
	}
}
