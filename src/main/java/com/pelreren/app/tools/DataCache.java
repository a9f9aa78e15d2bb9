package com.pelreren.app.tools;

import com.pelreren.fw.Core;
import com.pelreren.fw.Image;

import java.util.ArrayList;

/**
 * Holds what DataFrames load, by id: images, slices and tables. A second load of the same name
 * shares the first until both are released. The sizes the game gives are the counts it expects
 * of each kind; no load is refused past them.
 */
public class DataCache {
	private final Core core;
	private final ArrayList<Object> entries = new ArrayList<Object>();
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<Integer> refs = new ArrayList<Integer>();

	public DataCache(Core core, int images, int slices, int dbs, int dbsComma, int sounds, int others) {
		this.core = core;
	}

	/** The id of what was loaded under key, now shared once more, or -1. */
	int find(String key) {
		int id = keys.indexOf(key);
		if (id >= 0) refs.set(id, refs.get(id) + 1);
		return id;
	}

	int add(String key, Object entry) {
		int id = entries.indexOf(null);
		if (id < 0) {
			id = entries.size();
			entries.add(null);
			keys.add(null);
			refs.add(0);
		}
		entries.set(id, entry);
		keys.set(id, key);
		refs.set(id, 1);
		return id;
	}

	void remove(int id) {
		if (id < 0 || id >= entries.size() || entries.get(id) == null) return;
		refs.set(id, refs.get(id) - 1);
		if (refs.get(id) > 0) return;
		keys.set(id, null);
		Object e = entries.set(id, null);
		if (e instanceof Image) ((Image) e).release();
		else if (e instanceof Slice) ((Slice) e).release();
		else if (e instanceof Db) ((Db) e).release();
	}

	private Object get(int id) {
		return id >= 0 && id < entries.size() ? entries.get(id) : null;
	}

	/** The image of an image or of a slice. */
	public Image getImage(int id) {
		Object e = get(id);
		return e instanceof Slice ? ((Slice) e).getImage() : (Image) e;
	}

	public Slice getSlice(int id) {
		return (Slice) get(id);
	}

	public Db getDb(int id) {
		return (Db) get(id);
	}

	/** A comma table (type 4), such as a stage. */
	public Db getDbs(int id) {
		return (Db) get(id);
	}

	public void release() {
		for (int i = 0; i < entries.size(); i++) {
			refs.set(i, 1);
			remove(i);
		}
		entries.clear();
		keys.clear();
		refs.clear();
	}
}
