package com.tellato.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tellato.dtv.programsend.ProgramRunnable;
import com.tellato.phone.util.NetConnect;

import dtvbox.DtvBox;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs the box stand-in with the sample channel file on loopback for one test.
 */
public class BoxRule extends ExternalResource {
	public DtvBox box;

	/**
	 * A box of the given version, with or without a DTV bound; the caller closes it.
	 */
	public static DtvBox startBox(int version, boolean dtv) throws IOException {
		DtvBox box = new DtvBox(0, Paths.get("stubs/box/channels.txt"), version, dtv);
		box.start();
		return box;
	}

	@Override
	protected void before() throws Throwable {
		box = startBox(DtvBox.VERSION, true);
	}

	@Override
	protected void after() {
		NetConnect.close();
		box.close();
	}

	/**
	 * Connects as the connect screen does and waits for the box's list and current program.
	 */
	public void connect() {
		final boolean[] current = new boolean[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				current[0] |= msg.what == 113;
			}
		};
		ProgramRunnable.instance().setHandler(handler);
		assertEquals(0, NetConnect.connet("127.0.0.1", box.port()));
		waitFor(() -> current[0]);
		ProgramRunnable.instance().removeHandler(handler);
	}

	/**
	 * Waits until the box has received the line, running the UI thread meanwhile.
	 */
	public void awaitLine(String line) {
		waitFor(() -> box.received().contains(line));
	}

	public int count(String line) {
		return Collections.frequency(box.received(), line);
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
