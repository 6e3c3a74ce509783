/*
 * Holds two Strings, Name and Submit_name, behind plain getters and setters; both are null until
 * set.
 */
package com.example.xunda.model;

public class ProcessInfo{

	private String Name;
	private String Submit_name;

	public String getName() {
		return Name;
	}

	public String getSubmit_name() {
		return Submit_name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setSubmit_name(String submit_name) {
		Submit_name = submit_name;
	}
}
