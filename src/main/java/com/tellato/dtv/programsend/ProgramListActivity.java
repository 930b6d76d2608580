/*
 * Shows TV, radio or favourite program lists taken from the ProgramRunnable singleton. The lists
 * can be narrowed to FTA programs or searched by name, and a tap sends play, edit or rename
 * commands through DTVMessageSender. ProgramRunnable posts updates to mViewHandler, which swaps
 * the adapter's list, current program and EPG text, while ShortEPGGetter runs between onStart and
 * onStop. While a search is active the adapter shows mFindPrograms instead of mProgramList, and
 * mIsFind tells the click handlers which list a position indexes. Locked programs go through
 * PassEnterDialog, whose callback plays the ID stored in mPreparePlayID.
 */
package com.tellato.dtv.programsend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.phone.activity.FatherActivity;
import com.tellato.phone.activity.R;
import com.tellato.phone.util.PreferencesVisiter;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgramListActivity extends FatherActivity
{
	/**
	 * Play mode sent with programPlay; TYPE_SHOW is chosen only when the show-TV setting is on.
	 */
	public final static int TYPE_NO_SHOW = 0;
	public final static int TYPE_SHOW = 1;

	private ProgramAdapter mProgramAdapter;

	private ListView mProgramListView;

	private Button mLeftBtn;
	private Button mRightBtn;

	private Button mFTABtn;
	private Button mAllBtn;
	private Button mFindBtn;
	private Button mClearBtn;
	private EditText mFindProgramEdit;
	private LinearLayout mFindLayout;

	private ProgramRunnable mReceiveProgram;
	private PassEnterDialog mPassEnterDialog;

	/**
	 * Index of the shown list kind, matching the cases in changeListType: 0 is TV, 1 is radio and
	 * 2 is favourites.
	 */
	private int mCurrentListType;
	private int mCurrentProgramID;
	/**
	 * Holds the tapped program's ID between the tap and the password entry, so OnPassSend can
	 * still play it after the dialog.
	 */
	private int mPreparePlayID;

	/**
	 * Position in PROGRAM_TYPES that the left and right buttons step through with wraparound.
	 */
	private int mTypeIndex;

	/**
	 * True shows the whole list and false the FTA-filtered one; the All and FTA buttons flip it.
	 */
	private boolean mIsAll = true;
	/**
	 * True while the adapter holds mFindPrograms, so click and long-click positions index that
	 * list, not mProgramList.
	 */
	private boolean mIsFind;

	private DTVMessageSender mDTVMessageSender;
	private ShortEPGGetter mShortEPGGetter;

	private PreferencesVisiter mSetting;

	private TextView mTitalText;
	
	/**
	 * Used both as the SimpleAdapter key in the edit menu and as the intent extra key for the
	 * current program ID.
	 */
	private static final String ITEM_TEXT = "item text";
	
	private static final int[] PROGRAM_TYPES = new int[] {
		0, 1, 2
	};

	private ArrayList<Program> mProgramList;
	/**
	 * Reused for every search: findTV clears it before refilling, so the adapter never shows stale
	 * matches.
	 */
	private ArrayList<Program> mFindPrograms = new ArrayList<Program>();

	/**
	 * Program the long-press edit menu and the rename dialog act on, set from the list the adapter
	 * currently shows.
	 */
	private Program mEditProgram;

	private Handler mViewHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 112:
				{
					// Reloads the list for the current kind only; the search is also cleared, so
					// the adapter leaves find mode.
					switch (mCurrentListType)
					{
						case 0:
							mProgramList = mReceiveProgram.getTVList();
							break;
						case 1:
							mProgramList = mReceiveProgram.getRadioList();
							break;
						case 2:
							mProgramList = mReceiveProgram.getFavorList();
							break;
					}

					mProgramAdapter.setList(mProgramList);
					mProgramAdapter.notifyDataSetChanged();
					mFindProgramEdit.setText("");
					mIsFind = false;
					mProgramListView.requestFocusFromTouch();
					mProgramListView.setSelectionFromTop(getCurrentIndex(mProgramList), 10);
					break;
				}
				case 113:
				{
					// arg1 carries the playing program's ID; the highlight and scroll position
					// follow it, and the EPG getter restarts for it.
					mCurrentProgramID = msg.arg1;
					mProgramAdapter.setCurrentProgram(mCurrentProgramID);
					mProgramAdapter.notifyDataSetChanged();
					mFindProgramEdit.setText("");
					mIsFind = false;
					mProgramListView.requestFocusFromTouch();
					mProgramListView.setSelectionFromTop(getCurrentIndex(mProgramList), 10);
					mShortEPGGetter.start();
					break;
				}
				case 114:
				{
					// An empty EPG stops the getter, so polling halts until a new current program
					// restarts it.
					mShortEPG = (ShortEPG) msg.obj;
					Log.i("ProgramListActivty", "getPEpg : " + mShortEPG.getPFEpgs());
					if (mShortEPG.isEmpty())
					{
						mShortEPGGetter.stop();
					}
					mProgramAdapter.setEpgString(mShortEPG.getPFEpgs());
					mProgramAdapter.notifyDataSetChanged();
					break;
				}
				case 128:
				{
					// arg1 selects the reaction to the play request. 0 shows a toast and 1 opens
					// the player, both only when the show-TV setting is on. 2 does nothing. 3 asks
					// for the password again, saying it was wrong.
					switch (msg.arg1)
					{
						case 0:
						{
							if (mSetting.isShowTV())
							{
								Toast.makeText(ProgramListActivity.this, R.string.cannot_play, Toast.LENGTH_SHORT).show();
							}
							break;
						}
						case 1:
						{
							if (mSetting.isShowTV())
							{
								intentToTVView();
							}
							break;
						}
						case 2:
						{
							break;
						}
						case 3:
						{
							mPassEnterDialog.show(PassEnterDialog.DIALOG_TYPE_ERROR_PASSWRONG);
							break;
						}
					}
					break;

				}

			}
		}

	};

	@Override
	protected void setlayout()
	{
		// The other assignments are base-class fields, set here before init runs.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_programlist);
		super.item_current = 295;
		mLayoutID = R.id.linear_programlist;
		mID = R.id.btn_ChangeToProgramList;
	}

	@Override
	protected void init()
	{
		// Order matters: initView must run before initList, because initList sets mAllBtn's
		// background, and the adapter used by the handler is created in initList.
		mDTVMessageSender = new DTVMessageSender(mWriteUitl);

		mCurrentListType = 0;

		mReceiveProgram = ProgramRunnable.instance();
		mReceiveProgram.setHandler(mViewHandler);

		mShortEPGGetter = new ShortEPGGetter(mDTVMessageSender);

		mSetting = new PreferencesVisiter(this);
		mPassEnterDialog = new PassEnterDialog(this);
		mPassEnterDialog.setOnPassSendListener(mOnPassSendListener);

		initView();
		initList();
	}

	@SuppressWarnings("deprecation")
	private void initView()
	{
		mTitalText = (TextView) findViewById(R.id.text_tital);

		mLeftBtn = (Button) findViewById(R.id.btn_left);
		mRightBtn = (Button) findViewById(R.id.btn_right);
		mFTABtn = (Button) findViewById(R.id.btn_fta);
		mAllBtn = (Button) findViewById(R.id.btn_all);
		mFindBtn = (Button) findViewById(R.id.btn_search);
		mClearBtn = (Button) findViewById(R.id.btn_clear);
		mFindLayout = (LinearLayout) findViewById(R.id.linear_search);
		mFindProgramEdit = (EditText) findViewById(R.id.edit_find);

		mLeftBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Wraps backwards: from index 0 the left button jumps to the last type, 2, so the
				// order is TV, favourites, radio.
				if (mTypeIndex == 0)
				{
					mTypeIndex = PROGRAM_TYPES.length - 1;
				}
				else
				{
					mTypeIndex -= 1;
				}
				mCurrentListType = PROGRAM_TYPES[mTypeIndex];
				changeListType(mCurrentListType, mIsAll);
			}
		});

		mRightBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Wraps forwards: from index 2 the right button returns to 0 (TV).
				if (mTypeIndex == PROGRAM_TYPES.length - 1)
				{
					mTypeIndex = 0;
				}
				else
				{
					mTypeIndex += 1;
				}
				mCurrentListType = PROGRAM_TYPES[mTypeIndex];
				changeListType(mCurrentListType, mIsAll);
			}
		});

		mAllBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Acts only when leaving FTA mode or when the search box is open, so tapping All
				// while already showing all does nothing.
				if (!mIsAll || mFindProgramEdit.isShown())
				{
					mIsAll = true;

					changeListType(mCurrentListType, mIsAll);
				}
			}
		});

		mFTABtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Mirror of the All button: it switches to FTA only when not already in FTA mode
				// or when search is open.
				if (mIsAll || mFindProgramEdit.isShown())
				{
					mIsAll = false;

					changeListType(mCurrentListType, mIsAll);
				}
			}
		});

		mFindBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only marks the search button pressed and reveals the box; the list changes only
				// once the text watcher sees typing.
				mAllBtn.setBackgroundResource(R.drawable.all);
				mFTABtn.setBackgroundResource(R.drawable.fta);
				mFindBtn.setBackgroundResource(R.drawable.search_press);
				mFindLayout.setVisibility(View.VISIBLE);
			}
		});

		mClearBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mFindProgramEdit.setText("");
			}
		});

		mFindProgramEdit.addTextChangedListener(mTextWatcher);

	}

	private void changeListType(int type, boolean isAll)
	{

		switch (type)
		{
			case 0:
			{
				mProgramList = mReceiveProgram.getTVList();
				mCurrentListType = 0;
				mTitalText.setText(R.string.tv);
				break;
			}

			case 1:
			{
				mProgramList = mReceiveProgram.getRadioList();
				mCurrentListType = 1;
				mTitalText.setText(R.string.radio);
				break;
			}

			case 2:
			{
				mProgramList = mReceiveProgram.getFavorList();
				mCurrentListType = 2;
				mTitalText.setText(R.string.favor);
				break;
			}
		}

		if (!isAll)
		{
			// The FTA filter runs on the kind-specific list just chosen above, so FTA can mean FTA
			// radio or FTA favourites.
			mProgramList = mReceiveProgram.getFTAList(mProgramList);
			mAllBtn.setBackgroundResource(R.drawable.all);
			mFTABtn.setBackgroundResource(R.drawable.fta_press);
			mFindBtn.setBackgroundResource(R.drawable.search);
			mFindLayout.setVisibility(View.GONE);
		}
		else
		{
			mAllBtn.setBackgroundResource(R.drawable.all_press);
			mFTABtn.setBackgroundResource(R.drawable.fta);
			mFindBtn.setBackgroundResource(R.drawable.search);
			mFindLayout.setVisibility(View.GONE);
		}

		updateListView();
	}

	private void updateListView()
	{
		// The watcher is detached while the text is cleared, so setText("") does not run findTV on
		// the fresh list; it is reattached at the end.
		mFindProgramEdit.removeTextChangedListener(mTextWatcher);
		mFindProgramEdit.setText("");
		// The current program and EPG are re-read from ProgramRunnable, because they may have
		// changed while another list was shown.
		mCurrentProgramID = mReceiveProgram.getCurrentPlay();
		mShortEPG = mReceiveProgram.getShortEPG();
		mProgramAdapter.setCurrentProgram(mCurrentProgramID);
		mProgramAdapter.setEpgString(mShortEPG.getPFEpgs());
		mProgramAdapter.setList(mProgramList);
		mProgramAdapter.notifyDataSetChanged();
		mFindProgramEdit.setText("");
		mIsFind = false;
		mProgramListView.requestFocusFromTouch();
		mProgramListView.setSelectionFromTop(getCurrentIndex(mProgramList), 10);
		mFindProgramEdit.addTextChangedListener(mTextWatcher);
	}

	private TextWatcher mTextWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable s)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Typing triggers a search only while the search box is visible. The query is
			// upper-cased to match findTV's upper-cased names, so matching ignores case.
			if (mFindProgramEdit.isShown())
			{
				String name = s.toString().toUpperCase();
				findTV(name);
			}
		}

	};

	private ListView getEditList()
	{
		ListView listView = new ListView(this);
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		listView.setLayoutParams(lp);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		String[] items = new String[] {
				getString(R.string.favor), getString(R.string.lock), getString(R.string.skip),
				getString(R.string.delete), getString(R.string.rename) };
		for (int i = 0; i < items.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(ITEM_TEXT, items[i]);
			list.add(map);

		}
		listView.setAdapter(new SimpleAdapter(this, list, R.layout.item_program_edit, new String[] {
			ITEM_TEXT
		}, new int[] {
			R.id.text_item
		}));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions follow the items array: 0 favourite, 1 lock, 2 skip, 3 delete, 4
				// rename. Rename sends nothing here, because its dialog sends the command.
				int flag = 0;
				if (position == 4)
				{
					showEditNameDialog();
				}
				else
				{
					// Toggle the local state and send the matching edit command
					switch (position)
					{
						case 0:
							mEditProgram.setIsFavor(!mEditProgram.isFavor());
							flag = 54;
							break;
						case 1:
							mEditProgram.setIsLock(!mEditProgram.isLock());
							flag = 55;
							break;
						case 2:
							mEditProgram.setIsSkip(!mEditProgram.isSkip());
							flag = 56;
							break;
						case 3:
							// Delete sends its command without changing any local state on
							// mEditProgram.
							flag = 53;
							break;
					}

					mDTVMessageSender.editProgram(flag, mEditProgram.getId());

				}
				// Every choice closes the menu, rename included, since the rename dialog is built
				// as a separate AlertDialog.
				mEditDialog.dismiss();
				mProgramAdapter.notifyDataSetChanged();
			}
		});
		return listView;
	}

	private void showEditNameDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.program_edit);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
		builder.setView(view);
		final EditText edit = (EditText) view.findViewById(R.id.edit);
		edit.setText(mEditProgram.getName());
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String name = edit.getText().toString();
				// An empty name is rejected with a toast; otherwise the rename is sent first and
				// the local name is then updated so the row redraws.
				if (!name.equals(""))
				{
					mDTVMessageSender.programRename(mEditProgram.getId(), name);

					mEditProgram.setName(name);
					mProgramAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(ProgramListActivity.this, R.string.input_cannot_null, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	private AlertDialog mEditDialog;
	private ShortEPG mShortEPG;

	private void findTV(String name)
	{
		// Substring match on upper-cased names: with names "BBC One" and "CNN", query "BB" keeps
		// only "BBC One". An empty query keeps every program, because contains("") is true.
		mFindPrograms.clear();

		for (int i = 0; i < mProgramList.size(); i++)
		{
			if (mProgramList.get(i).getName().toUpperCase().contains(name))
			{
				mFindPrograms.add(mProgramList.get(i));
			}
		}

		mProgramAdapter.setList(mFindPrograms);
		mProgramAdapter.notifyDataSetChanged();
		// Scrolls to the playing program if it survived the filter, otherwise to the top.
		mProgramListView.setSelectionFromTop(getCurrentIndex(mFindPrograms), 10);
		mIsFind = true;
	}

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Uses the same list the adapter shows, so the pressed row and mEditProgram stay the
			// same program during a search.
			if (mIsFind)
			{
				mEditProgram = mFindPrograms.get(position);
			}
			else
			{
				mEditProgram = mProgramList.get(position);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(ProgramListActivity.this);
			builder.setTitle(R.string.program_edit);
			builder.setView(getEditList());
			mEditDialog = builder.create();
			mEditDialog.show();
			// Returning true consumes the press, so the normal item click does not also fire and
			// start playback.
			return true;
		}
	};

	private void initList()
	{

		mProgramListView = (ListView) findViewById(R.id.list_programlist);
		mProgramList = mReceiveProgram.getTVList();
		mCurrentListType = 0;
		// Marks All as pressed to match mIsAll's initial true.
		mAllBtn.setBackgroundResource(R.drawable.all_press);
		mCurrentProgramID = mReceiveProgram.getCurrentPlay();
		mShortEPG = mReceiveProgram.getShortEPG();
		mProgramAdapter = new ProgramAdapter(this, mProgramList, mCurrentProgramID, mShortEPG.getPFEpgs());
		mProgramListView.setAdapter(mProgramAdapter);
		mProgramListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Program program;
				if (mIsFind)
				{
					program = mFindPrograms.get(position);
				}
				else
				{
					program = mProgramList.get(position);
				}

				// Types 10 and 11 cannot be played from the list
				switch (program.getType())
				{
					case 11:
					case 10:
					{
						break;
					}
					default:
					{
						int type;
						// TYPE_SHOW needs both the setting and a type 0 program; any other type
						// plays as TYPE_NO_SHOW.
						if (mSetting.isShowTV() && program.getType() == 0)
						{
							type = TYPE_SHOW;
						}
						else
						{
							type = TYPE_NO_SHOW;
						}
						mPreparePlayID = program.getId();
						// Locked programs send nothing yet; the password dialog's callback sends
						// the play request with mPreparePlayID.
						if (program.isLock())
						{
							mPassEnterDialog.show(PassEnterDialog.DIALOG_TYPE_NORMAL);
						}
						else
						{
							mDTVMessageSender.programPlay(mPreparePlayID, type, "");
						}
					}
				}
			}
		});

		mProgramListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mProgramListView.requestFocusFromTouch();
		mProgramListView.setSelectionFromTop(getCurrentIndex(mProgramList), 10);
		
		
	}

	/**
	 * Returns the position of mCurrentProgramID in programs, or 0 when it is absent or the list is
	 * empty. For IDs [5, 9, 12] and current ID 9 it returns 1.
	 */
	private int getCurrentIndex(ArrayList<Program> programs)
	{
		int index = 0;
		for (int i = 0; i < programs.size(); i++) 
		{
			if (programs.get(i).getId() == mCurrentProgramID) 
			{
				index = i;
				break;
			}
		}
		
		return index;
	}

	private void intentToTVView()
	{
		// The handler is detached before leaving, so list updates are no longer posted to this
		// finishing activity; the player receives the current ID under ITEM_TEXT.
		mReceiveProgram.removeHandler(mViewHandler);
		Intent intent = new Intent();
		intent.putExtra(ITEM_TEXT, mCurrentProgramID);
		intent.setClass(ProgramListActivity.this, TVPlayerActivity.class);
		startActivity(intent);
		finish();
	}

	private PassEnterDialog.OnPassSendListener mOnPassSendListener = new PassEnterDialog.OnPassSendListener()
	{

		@Override
		public void OnPassSend(String pass)
		{
			// Unlike the tap path, the mode here depends only on the setting, not on the program's
			// type.
			int type;
			if (mSetting.isShowTV())
			{
				type = ProgramListActivity.TYPE_SHOW;
			}
			else
			{
				type = ProgramListActivity.TYPE_NO_SHOW;
			}

			mDTVMessageSender.programPlay(mPreparePlayID, type, pass);
		}
	};

	@Override
	protected void onStart()
	{

		// The handler is registered again on every start, because onStop and intentToTVView remove
		// it; the current program is re-read so the highlight matches playback.
		mReceiveProgram.setHandler(mViewHandler);
		mShortEPGGetter.start();
		mCurrentProgramID = mReceiveProgram.getCurrentPlay();
		mProgramAdapter.setCurrentProgram(mCurrentProgramID);
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		mReceiveProgram.removeHandler(mViewHandler);
		// Stopping the getter while hidden pairs with the start in onStart; release in onDestroy
		// frees it for good.
		mShortEPGGetter.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		mShortEPGGetter.release();
		super.onDestroy();
	}
}
