/*
 * Holds a reply status and a list of Content records with only string fields; there is no logic
 * here, and content stays null until assigned.
 */
package com.quarovan.international_transfer;

import java.util.ArrayList;

public class TransferPointHistoryItem {
	public String status;

	public ArrayList<Content> content;

	public class Content {
		public String active_percentage;
		public String charge_type;
		public String amount;
		public String final_amount;
		public String status;
		public String charge;
		public String request_date;
		public String account_id;
		public String name;
		public String transaction_id;
		public String point;
		public String charge_amount;
	}
}
