/*
 * Holds a parsed ticket reply: a status, and tickets with question, answer and their dates, all as
 * strings. Content starts as an empty list.
 */
package com.quarovan.support;

import java.util.ArrayList;

/**
 * The server's reply with the user's support tickets.
 */
public class SupportItem {
	public String status;

	public ArrayList<Content> content = new ArrayList<Content>();

	public class Content {
		public String ticket_no;
		public String question;
		public String status;
		public String question_date;
		public String answer;
		public String answer_date;
	}
}
