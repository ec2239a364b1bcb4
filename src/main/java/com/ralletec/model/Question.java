package com.ralletec.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One questionnaire question (JSON keys choiceType, qid, question, answers, isFirst).
 */
public class Question {

	// "2" = multiple choice, anything else single choice
	public String choiceType;
	public String qid;
	public String content;
	public List<Answer> answers = new ArrayList<Answer>();
	public boolean isFirst;

	// qid of the question it was reached from, set while walking the tree
	public String parentId;
}
