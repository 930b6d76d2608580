package com.tellato.dtv.programsend;

import com.tellato.phone.util.WriteUtil;

/**
 * The DTV requests to the box, one line each.
 */
public class DTVMessageSender {
	private WriteUtil mWriteUtil;

	public DTVMessageSender(WriteUtil writeUtil) {
		mWriteUtil = writeUtil;
	}

	/**
	 * type: ProgramListActivity.TYPE_SHOW also shows the program on the phone; pin may be empty.
	 */
	public void programPlay(int id, int type, String pin) {
		mWriteUtil.write("PLAY", id, type, pin);
	}

	/**
	 * flag: 53 delete, 54 favour, 55 lock, 56 skip.
	 */
	public void editProgram(int flag, int id) {
		mWriteUtil.write("EDIT", flag, id);
	}

	public void programRename(int id, String name) {
		mWriteUtil.write("RENAME", id, name);
	}

	public void getEPGTime() {
		mWriteUtil.write("EPGTIME");
	}

	/**
	 * day: 0 today .. 6.
	 */
	public void getMoreEPG(int day) {
		mWriteUtil.write("EPG", day);
	}

	public void getShortEPG() {
		mWriteUtil.write("SHORTEPG");
	}

	public void getURL() {
		mWriteUtil.write("URL");
	}

	public void stopPlay() {
		mWriteUtil.write("STOP");
	}

	public void setAudioTrack(int index) {
		mWriteUtil.write("AUDIOTRACK", index);
	}

	public void getAudioTrack() {
		mWriteUtil.write("GETAUDIOTRACK");
	}
}
