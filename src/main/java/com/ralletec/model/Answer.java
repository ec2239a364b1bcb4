package com.ralletec.model;

/**
 * One answer of a questionnaire Question (JSON keys aid, answer, nextQid).
 */
public class Answer {

	public String aid;
	public String content;
	// qid of the question this answer leads to
	public String nextQid;

	// chosen in QuestionContextActivity, shown by AnswerAdapter
	public boolean selected = false;
}
