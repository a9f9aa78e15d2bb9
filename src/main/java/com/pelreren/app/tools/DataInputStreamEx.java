package com.pelreren.app.tools;

import java.io.DataInputStream;
import java.io.InputStream;

/** The data input stream that continue data is read with. */
public class DataInputStreamEx extends DataInputStream {
	public DataInputStreamEx(InputStream in) {
		super(in);
	}
}
