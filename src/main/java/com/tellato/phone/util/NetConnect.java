package com.tellato.phone.util;

import com.tellato.dtv.programsend.ProgramRunnable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * The one TCP connection to the box. connet() greets the box and, once it answers, hands the
 * socket's input to ProgramRunnable and its output to WriteUtil.
 */
public class NetConnect {
	public static final int VERSION = 1;

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int HELLO_TIMEOUT = 3000;

	private static Socket sSocket;
	private static boolean sBindDtv;

	/**
	 * @return 0 connected, 1 connect timed out, 2 socket error, 3 no HELLO answer in time, 5
	 *         version mismatch
	 */
	public static int connet(String ip, int port) {
		close();
		Socket socket = new Socket();
		sSocket = socket;
		try {
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
		} catch (SocketTimeoutException e) {
			close();
			return 1;
		} catch (IOException e) {
			close();
			return 2;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), StandardCharsets.UTF_8));
			socket.getOutputStream().write(("HELLO\t" + VERSION + "\n").getBytes(StandardCharsets.UTF_8));
			socket.setSoTimeout(HELLO_TIMEOUT);
			String line = reader.readLine();
			socket.setSoTimeout(0);
			// HELLO version dtv
			String[] fields = line == null ? new String[0] : line.split("\t");
			if (fields.length < 3 || !fields[0].equals("HELLO")) {
				close();
				return 3;
			}
			if (!fields[1].equals(String.valueOf(VERSION))) {
				close();
				return 5;
			}
			sBindDtv = fields[2].equals("1");
			WriteUtil.instance().setOutput(socket.getOutputStream());
			ProgramRunnable.instance().setReader(reader);
			new Thread(ProgramRunnable.instance()).start();
			return 0;
		} catch (SocketTimeoutException e) {
			close();
			return 3;
		} catch (IOException e) {
			close();
			return 2;
		}
	}

	public static void close() {
		WriteUtil.instance().setOutput(null);
		sBindDtv = false;
		if (sSocket != null) {
			try {
				sSocket.close();
			} catch (IOException e) {
				// already closed
			}
			sSocket = null;
		}
	}

	/**
	 * Whether the connected box said it has a DTV bound.
	 */
	public static boolean isBindDtv() {
		return sBindDtv;
	}
}
