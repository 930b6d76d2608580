/*
 * Holds one entry of the box's program list as ProgramRunnable builds it from a PROGRAM line. Id,
 * type and the scrambled flag are fixed once built; favour, lock, skip and name have setters, so
 * an entry can be changed in place.
 */
package com.tellato.dtv.programsend;

/**
 * One program of the box's list. Type 0 is TV, 1 radio.
 */
public class Program {
	private int mId;
	private int mType;
	/**
	 * Scrambled programs are the ones ProgramRunnable.getFTAList leaves out.
	 */
	private boolean mIsScrambler;
	private boolean mIsFavor;
	private boolean mIsLock;
	private boolean mIsSkip;
	private String mName;

	public Program(int id, int type, boolean isScrambler, boolean isFavor, boolean isLock,
			boolean isSkip, String name) {
		mId = id;
		mType = type;
		mIsScrambler = isScrambler;
		mIsFavor = isFavor;
		mIsLock = isLock;
		mIsSkip = isSkip;
		mName = name;
	}

	public int getId() {
		return mId;
	}

	public int getType() {
		return mType;
	}

	public boolean isScrambler() {
		return mIsScrambler;
	}

	public boolean isFavor() {
		return mIsFavor;
	}

	public void setIsFavor(boolean isFavor) {
		mIsFavor = isFavor;
	}

	public boolean isLock() {
		return mIsLock;
	}

	public void setIsLock(boolean isLock) {
		mIsLock = isLock;
	}

	public boolean isSkip() {
		return mIsSkip;
	}

	public void setIsSkip(boolean isSkip) {
		mIsSkip = isSkip;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}
