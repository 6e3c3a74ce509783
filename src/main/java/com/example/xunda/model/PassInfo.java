/*
 * Pairs an int Pass with a String Series behind getters and setters, and is Serializable.
 */
package com.example.xunda.model;

import java.io.Serializable;

public class PassInfo implements Serializable{
	private int Pass;
	private String Series;

	public int getPass() {
		return Pass;
	}

	public String getSeries() {
		return Series;
	}

	public void setPass(int pass) {
		Pass = pass;
	}

	public void setSeries(String series) {
		Series = series;
	}
}
