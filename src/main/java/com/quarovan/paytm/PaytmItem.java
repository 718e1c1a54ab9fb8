/*
 * Holds a parsed history reply: a status and a list of entries whose fields, amounts and dates
 * included, are all kept as strings.
 */
package com.quarovan.paytm;

import java.util.ArrayList;

/**
 * The server's Paytm history reply.
 */
public class PaytmItem {
	public String status;

	/**
	 * Starts as an empty list rather than null.
	 */
	public ArrayList<Content> content = new ArrayList<Content>();

	public class Content {
		public String active_percentage;
		public String charge_type;
		public String amount;
		public String final_amount;
		public String status;
		public String charge;
		public String request_date;
		public String account_id;
		public String transaction_id;
		public String point;
		public String charge_amount;
		public String type;
	}
}
