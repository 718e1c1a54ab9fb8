/*
 * Holds a status and a list of Content option records with only string fields; the list starts
 * empty rather than null.
 */
package com.quarovan.international_transfer;

import java.util.ArrayList;

public class TransferPointItem {
	public String status;

	public ArrayList<Content> content = new ArrayList<Content>();

	public class Content {
		public String rate;
		public String id;
		public String currency;
		public String charge;
		public String charge_type;
		public String point;
		public String name;
		public String min_point;
		public String max_point;
	}
}
