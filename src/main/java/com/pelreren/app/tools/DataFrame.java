package com.pelreren.app.tools;

import com.pelreren.fw.Core;
import com.pelreren.fw.Image;

/**
 * A screen's slots of data in a DataCache. Types: 0 image (name.png), 1 slice (name.png and its
 * table name.txt), 3 table (name.tsv, or the saved record name.inf where there is one), 4 comma
 * table (name.csv). Files come from the pack that core.usePackFile chose.
 */
public class DataFrame {
	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_SLICE = 1;
	private static final int TYPE_DB = 3;
	private static final int TYPE_DBS = 4;

	private final Core core;
	private final DataCache cache;
	private int[] ids = new int[0];

	public DataFrame(Core core, DataCache cache) {
		this.core = core;
		this.cache = cache;
	}

	public void init(int slots) {
		release();
		ids = new int[slots];
		java.util.Arrays.fill(ids, -1);
	}

	public boolean loadData(int slot, int type, String name) {
		int id = cache.find(type + name);
		if (id < 0) {
			Object data = load(type, name);
			if (data == null) return false;
			id = cache.add(type + name, data);
		}
		if (ids[slot] >= 0) cache.remove(ids[slot]);
		ids[slot] = id;
		return true;
	}

	private Object load(int type, String name) {
		Object data = null;
		switch (type) {
		case TYPE_IMAGE:
		case TYPE_SLICE: {
			Image img = new Image();
			img.setGl(core.getGl());
			img.load(core.readPackFile(name + ".png"));
			data = type == TYPE_IMAGE ? img : new Slice(img, core.readPackFile(name + ".txt"));
			break;
		}
		case TYPE_DB:
			byte[] text = core.fileExists(name + ".inf") ? core.loadRecord(name + ".inf")
					: core.readPackFile(name + ".tsv");
			data = new Db(core, text, '\t');
			break;
		case TYPE_DBS:
			data = new Db(core, core.readPackFile(name + ".csv"), ',');
			break;
		}
		return data;
	}

	public int getId(int slot) {
		return ids[slot];
	}

	public void release() {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] >= 0) cache.remove(ids[i]);
			ids[i] = -1;
		}
	}
}
