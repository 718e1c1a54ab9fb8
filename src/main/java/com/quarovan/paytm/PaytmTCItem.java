/*
 * Holds a parsed terms reply: a status and condition texts, whose list starts null.
 */
package com.quarovan.paytm;

import java.util.ArrayList;

/**
 * The server's Paytm Terms and Conditions reply.
 */
public class PaytmTCItem {
	public String status;

	public ArrayList<Content> content;

	public class Content {
		public String condition;
	}
}
