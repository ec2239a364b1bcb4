package com.ralletec.utils;

import com.ralletec.model.Question;

import java.util.HashMap;

/**
 * The questionnaire parsed by QuestionActivity, read by the question screens that follow.
 */
public class QuestionStore {
	private Question firstQuestion;
	private HashMap<String, Question> questions;
	private String pid;
	private String version;

	public void setFirstQuestion(Question question) {
		firstQuestion = question;
	}

	public void setQuestions(HashMap<String, Question> questions) {
		this.questions = questions;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Question getRootQuestion() {
		return firstQuestion;
	}

	public HashMap<String, Question> getQuestionMap() {
		return questions;
	}

	/** The questionnaire id, sent as the user id of the answers. */
	public String getUserId() {
		return pid;
	}

	/** The questionnaire version. */
	public String getSessionToken() {
		return version;
	}
}
