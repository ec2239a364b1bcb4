package com.ralletec.model;

/**
 * The questionnaire header shown by QuestionActivity.
 */
public class QuestionContext {

	public String title;
	public String description;
}
