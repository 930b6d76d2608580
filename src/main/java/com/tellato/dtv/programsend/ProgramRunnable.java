package com.tellato.dtv.programsend;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Reads the box's lines on its own thread, keeps what they say and tells every handler set on it:
 * 112 list replaced, 113 current program (arg1 id), 114 short EPG (obj), 117 audio track (arg1),
 * 120 EPG list ready, 121 EPG list empty, 128 play answer (arg1), 129 EPG time (obj), 130 URL
 * answer (arg1, obj the URL), 131 the box stopped playing.
 */
public class ProgramRunnable implements Runnable {
	private static final ProgramRunnable sInstance = new ProgramRunnable();

	private final CopyOnWriteArraySet<Handler> mHandlers = new CopyOnWriteArraySet<Handler>();
	private volatile BufferedReader mReader;
	private volatile ArrayList<Program> mPrograms = new ArrayList<Program>();
	private volatile int mCurrentPlay = -1;
	private volatile ShortEPG mShortEPG = new ShortEPG("", "", "", "");
	private volatile ArrayList<String> mEPGList = new ArrayList<String>();

	public static ProgramRunnable instance() {
		return sInstance;
	}

	public void setHandler(Handler handler) {
		mHandlers.add(handler);
	}

	public void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	/**
	 * The connection that the next run() reads.
	 */
	public void setReader(BufferedReader reader) {
		mReader = reader;
	}

	@Override
	public void run() {
		BufferedReader reader = mReader;
		// the block being read: a program list or an EPG list
		ArrayList<Program> programs = null;
		ArrayList<String> events = null;
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split("\t", -1);
				switch (f[0]) {
				case "LIST":
					programs = new ArrayList<Program>();
					break;
				case "PROGRAM":
					programs.add(new Program(Integer.parseInt(f[1]), Integer.parseInt(f[2]),
							f[3].equals("1"), f[4].equals("1"), f[5].equals("1"), f[6].equals("1"), f[7]));
					break;
				case "EPG":
					events = new ArrayList<String>();
					break;
				case "EVENT":
					events.add(f[1]);
					break;
				case "END":
					if (programs != null) {
						mPrograms = programs;
						programs = null;
						send(112, 0, null);
					} else if (events != null) {
						mEPGList = events;
						send(events.isEmpty() ? 121 : 120, 0, null);
						events = null;
					}
					break;
				case "CURRENT":
					mCurrentPlay = Integer.parseInt(f[1]);
					send(113, mCurrentPlay, null);
					break;
				case "SHORTEPG":
					mShortEPG = new ShortEPG(f[1], f[2], f[3], f[4]);
					send(114, 0, mShortEPG);
					break;
				case "AUDIOTRACK":
					send(117, Integer.parseInt(f[1]), null);
					break;
				case "PLAYED":
					send(128, Integer.parseInt(f[1]), null);
					break;
				case "EPGTIME":
					send(129, 0, f[1]);
					break;
				case "URL":
					send(130, Integer.parseInt(f[1]), f.length > 2 ? f[2] : null);
					break;
				case "STOPPED":
					send(131, 0, null);
					break;
				default:
					break;
				}
			}
		} catch (IOException e) {
			// the connection was closed
		}
	}

	private void send(int what, int arg1, Object obj) {
		for (Handler handler : mHandlers) {
			handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}

	public ArrayList<Program> getAllList() {
		return new ArrayList<Program>(mPrograms);
	}

	public ArrayList<Program> getTVList() {
		return getTypeList(0);
	}

	public ArrayList<Program> getRadioList() {
		return getTypeList(1);
	}

	/**
	 * The programs of the given type: 0 TV, 1 radio.
	 */
	private ArrayList<Program> getTypeList(int type) {
		ArrayList<Program> programs = mPrograms;
		ArrayList<Program> list = new ArrayList<Program>();
		for (int i = 0; i < programs.size(); i++) {
			if (programs.get(i).getType() == type) {
				list.add(programs.get(i));
			}
		}
		return list;
	}

	public ArrayList<Program> getFavorList() {
		ArrayList<Program> programs = mPrograms;
		ArrayList<Program> list = new ArrayList<Program>();
		for (int i = 0; i < programs.size(); i++) {
			if (programs.get(i).isFavor()) {
				list.add(programs.get(i));
			}
		}
		return list;
	}

	/**
	 * The free-to-air programs of the given list.
	 */
	public ArrayList<Program> getFTAList(ArrayList<Program> programs) {
		ArrayList<Program> list = new ArrayList<Program>();
		for (int i = 0; i < programs.size(); i++) {
			if (!programs.get(i).isScrambler()) {
				list.add(programs.get(i));
			}
		}
		return list;
	}

	public int getCurrentPlay() {
		return mCurrentPlay;
	}

	/**
	 * Never null: empty until the box first answers.
	 */
	public ShortEPG getShortEPG() {
		return mShortEPG;
	}

	/**
	 * A new list with each answer.
	 */
	public ArrayList<String> getEPGList() {
		return mEPGList;
	}
}
