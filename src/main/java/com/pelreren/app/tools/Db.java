package com.pelreren.app.tools;

import com.pelreren.fw.Core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A table of records and columns read from text: one record a line, columns split by tab (or by
 * comma in stage tables), "\n" in a column standing for a line break. Lines starting with # are
 * notes. save writes the record name + ".inf" in the same form.
 */
public class Db {
	private final Core core;
	private final char separator;
	private final ArrayList<String[]> rows = new ArrayList<String[]>();

	public Db(Core core, byte[] text, char separator) {
		this.core = core;
		this.separator = separator;
		if (text == null) return;
		for (String line : new String(text, StandardCharsets.UTF_8).split("\r?\n")) {
			if (line.startsWith("#")) continue;
			String[] cols = line.split(String.valueOf(separator), -1);
			for (int i = 0; i < cols.length; i++) cols[i] = cols[i].replace("\\n", "\n");
			rows.add(cols);
		}
	}

	public String getStr(int record, int column) {
		if (record < 0 || record >= rows.size() || column < 0 || column >= rows.get(record).length) return "";
		return rows.get(record)[column];
	}

	/** 0 where the column is empty or holds no number. */
	public int getInt(int record, int column) {
		try {
			return Integer.parseInt(getStr(record, column).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setStr(int record, int column, String value) {
		while (rows.size() <= record) rows.add(new String[0]);
		String[] cols = rows.get(record);
		if (cols.length <= column) {
			String[] grown = new String[column + 1];
			for (int i = 0; i < grown.length; i++) grown[i] = i < cols.length ? cols[i] : "";
			rows.set(record, cols = grown);
		}
		cols[column] = value;
	}

	public void setInt(int record, int column, int value) {
		setStr(record, column, Integer.toString(value));
	}

	/** Writes the record name + ".inf", which a later load by that name reads. */
	public boolean save(String name) {
		StringBuilder sb = new StringBuilder();
		for (String[] cols : rows) {
			for (int i = 0; i < cols.length; i++) {
				if (i > 0) sb.append(separator);
				sb.append(cols[i].replace("\n", "\\n"));
			}
			sb.append('\n');
		}
		return core.saveRecord(name + ".inf", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	public void release() {
		rows.clear();
	}
}
