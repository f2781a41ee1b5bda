package com.elvano.analysis;

import java.util.List;

/**
 * Gson model of a DNS-over-HTTPS JSON response; only its "Answer" entries are read.
 */
public class Answer {

	private List<AnswerBean> Answer;

	public List<AnswerBean> getAnswer() {
		return Answer;
	}

	public static class AnswerBean {

		private String data;

		private int TTL;

		public String getData() {
			return data;
		}

		public int getTTL() {
			return TTL;
		}
	}
}
