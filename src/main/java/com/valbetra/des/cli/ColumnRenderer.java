/*
 * Collects rows of text cells and prints them as left-aligned columns. Each cell is padded to the
 * widest value seen in its column plus a fixed spacing, and rows may have different lengths.
 */
package com.valbetra.des.cli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnRenderer {

	protected int maxWidth = 80;
	protected int spacing = 4;

	/**
	 * Holds the widest untruncated length for each column index and grows whenever a row is longer
	 * than any earlier row, so it always has at least as many entries as the longest stored row.
	 */
	protected List<Integer> widths = new ArrayList<Integer>();
	protected List<String[]> lines = new LinkedList<String[]>();

	public void add(String... data) {

		if (data == null) {
			return;
		}

		String[] modifiedData = data.clone();
		for (int i = 0; i < modifiedData.length; i++) {
			if (modifiedData[i] == null) {
				modifiedData[i] = "-";
			}
			int length = modifiedData[i].length();
			if (widths.size() == i) {
				widths.add(length);
			} else if (length > widths.get(i)) {
				widths.set(i, length);
			}
		}

		lines.add(modifiedData);

	}

	public void add(JSONObject obj, String... keys) {
		ArrayList<String> values = new ArrayList<String>();
		for (String key : keys) {
			try {
				// getString throws for values that are not strings, and these fall to the catch.
				// Arrays are joined, so ["a","b"] gives "a, b" and an empty array gives null,
				// shown as "-"; other values use toString, and a missing key also shows "-".
				values.add(obj.has(key) ? obj.getString(key) : null);
			} catch (JSONException e) {
				JSONArray array = obj.optJSONArray(key);
				if (array == null) {
					values.add(obj.get(key).toString());
					continue;
				}
				String value = "";
				for (Object item : array) {
					value += item + ", ";
				}
				if (value.length() > 0) {
					value = value.substring(0, value.length() - 2);
				} else {
					value = null;
				}
				values.add(value);
			}
		}
		add(values.toArray(String[]::new));
	}

	public void write(PrintStream out) {

		for (String[] line : lines) {
			for (int i = 0; i < line.length; i++) {
				String output = line[i];
				int length = output.length();

				if (length > maxWidth) {
					// With maxWidth 80, a 100-character cell becomes 77 characters followed by
					// "...".
					output = output.substring(0, maxWidth - 3) + "...";
				}
				length = output.length();

				out.print(output);
				// The width used here was measured before truncation, so a column holding a long
				// cell stays wide; "ab" in a column of width 5 with spacing 4 gets 7 spaces.
				for (int z = 0; z < widths.get(i) - length + spacing; z++) {
					out.print(" ");
				}
			}

			out.println();
		}

		out.flush();
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
}
