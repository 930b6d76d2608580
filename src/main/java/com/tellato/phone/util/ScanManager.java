package com.tellato.phone.util;

import android.content.Context;
import android.os.Handler;

import com.tellato.phone.stat.ScanData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Looks for boxes: sends DISCOVER to the scan address on the box port and collects the answers
 * ("BOX version name") into ScanData. scan() blocks, so it runs on a worker thread.
 */
public class ScanManager {
	private static final int ANSWER_WAIT = 2000;

	private final String mIp;
	private final Context mContext;
	private final PreferencesVisiter mSetting;
	private final OnScanCompleteListener mListener;

	public interface OnScanCompleteListener {
		void onScanComplete();
	}

	public ScanManager(String ip, Context context, OnScanCompleteListener listener) {
		mIp = ip;
		mContext = context;
		mSetting = new PreferencesVisiter(context);
		mListener = listener;
	}

	public void scan() {
		final ArrayList<ScanData.ScanInfo> found = new ArrayList<ScanData.ScanInfo>();
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setBroadcast(true);
			socket.setSoTimeout(ANSWER_WAIT);
			byte[] ask = "DISCOVER".getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(ask, ask.length, InetAddress.getByName(mIp),
					mSetting.readPort()));
			byte[] buffer = new byte[512];
			while (true) {
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				socket.receive(answer);
				// BOX version name
				String[] fields = new String(answer.getData(), 0, answer.getLength(),
						StandardCharsets.UTF_8).trim().split("\t");
				if (fields.length == 3 && fields[0].equals("BOX")) {
					found.add(new ScanData.ScanInfo(answer.getAddress().getHostAddress(),
							fields[2], fields[1].equals(String.valueOf(NetConnect.VERSION))));
				}
			}
		} catch (SocketTimeoutException e) {
			// no more answers
		} catch (IOException e) {
			// no network: nothing found
		}
		// The shared list is what the connect screen's adapter draws, so it changes on the UI thread.
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			public void run() {
				ArrayList<ScanData.ScanInfo> list = ScanData.instance().getScanList();
				list.clear();
				list.addAll(found);
				mListener.onScanComplete();
			}
		});
	}
}
