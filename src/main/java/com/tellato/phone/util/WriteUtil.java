package com.tellato.phone.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends lines to the box: the fields of a line are joined by TAB, and the line is written on one
 * sending thread, in order, so no caller waits for the network. While no box is connected the
 * lines are dropped.
 */
public class WriteUtil {
	private static final WriteUtil sInstance = new WriteUtil();

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private volatile Writer mWriter;

	public static WriteUtil instance() {
		return sInstance;
	}

	/**
	 * null drops the lines written from now on.
	 */
	void setOutput(OutputStream out) {
		mWriter = out == null ? null : new OutputStreamWriter(out, StandardCharsets.UTF_8);
	}

	public void write(Object... fields) {
		final StringBuilder line = new StringBuilder();
		for (Object field : fields) {
			if (line.length() > 0) {
				line.append('\t');
			}
			line.append(field);
		}
		line.append('\n');
		final Writer writer = mWriter;
		if (writer == null) {
			return;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					writer.write(line.toString());
					writer.flush();
				} catch (IOException e) {
					// The box is gone; NetConnect closes the connection.
				}
			}
		});
	}
}
