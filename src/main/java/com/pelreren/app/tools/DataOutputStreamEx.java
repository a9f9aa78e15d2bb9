package com.pelreren.app.tools;

import java.io.DataOutputStream;
import java.io.OutputStream;

/** The data output stream that continue data is written with. */
public class DataOutputStreamEx extends DataOutputStream {
	public DataOutputStreamEx(OutputStream out) {
		super(out);
	}
}
