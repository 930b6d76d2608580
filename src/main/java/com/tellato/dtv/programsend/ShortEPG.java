package com.tellato.dtv.programsend;

/**
 * The box's date and time with the present and following events of the current program.
 */
public class ShortEPG {
	private final String mDate;
	private final String mTime;
	private final String mPresent;
	private final String mFollowing;

	public ShortEPG(String date, String time, String present, String following) {
		mDate = date;
		mTime = time;
		mPresent = present;
		mFollowing = following;
	}

	public boolean isEmpty() {
		return mPresent.equals("") && mFollowing.equals("");
	}

	/**
	 * The line the program list shows under the current program.
	 */
	public String getPFEpgs() {
		return isEmpty() ? "" : mPresent + "\n" + mFollowing;
	}

	public String getDate() {
		return mDate;
	}

	public String getTime() {
		return mTime;
	}

	public String getPEpgForTV() {
		return mPresent;
	}

	public String getFEpgForTV() {
		return mFollowing;
	}
}
