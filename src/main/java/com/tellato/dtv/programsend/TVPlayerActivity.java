/*
 * Plays a TV program's stream through LibVLC on a landscape screen and lets the user switch
 * program, aspect ratio, audio track, audio language and subtitle from two side popups. The stream
 * URL is requested from the device through DTVMessageSender, and replies reach mViewHandler, which
 * is registered on the shared ProgramRunnable; a reply carrying a URL calls play. LibVLC playback
 * events go to VideoPlayerEventHandler, and LibVLC's size callback posts SURFACE_SIZE so
 * changeSurfaceSize resizes the views. init uses objects built in setlayout (mSettings,
 * mDTVMessageSender, mShortEPGGetter), so setlayout has to run first.
 */
package com.tellato.dtv.programsend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.phone.activity.FatherActivity;
import com.tellato.phone.activity.R;
import com.tellato.phone.util.PreferencesVisiter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Util;
import org.videolan.libvlc.WeakHandler;

/**
 * 播放的activity
 * 
 */

public class TVPlayerActivity extends FatherActivity implements IVideoPlayer{
	private static final String TAG = "PhoneClient/TVActivity";

	/**
	 * 设置播放比例
	 */
	private static final int OSD_RATIO = 1;

	/**
	 * Sizing modes handled by the switch in changeSurfaceSize, which chooses one through
	 * mCurrentSize.
	 */
	private static final int SURFACE_BEST_FIT = 0;

	private static final int SURFACE_FIT_HORIZONTAL = 1;

	private static final int SURFACE_FIT_VERTICAL = 2;

	private static final int SURFACE_FILL = 3;

	private static final int SURFACE_16_9 = 4;

	private static final int SURFACE_4_3 = 5;

	private static final int SURFACE_ORIGINAL = 6;

	/**
	 * 播放比例
	 */

	private static final int[] RATIO = { SURFACE_FILL, SURFACE_16_9, SURFACE_4_3 };

	/**
	 * 设置声道
	 */
	private static final int OSD_AUDIO_TRACK = 2;

	/**
	 * Message code for mHandler asking for a resize; it shares its value with OSD_AUDIO_LANGUAGE,
	 * but each code goes to a different handler.
	 */
	private static final int SURFACE_SIZE = 3;

	/**
	 * 设置语言
	 */
	private static final int OSD_AUDIO_LANGUAGE = 3;

	/**
	 * 设置字幕
	 */
	private static final int OSD_SUB = 4;

	/**
	 * Milliseconds before the edge buttons are hidden again by mHidePop.
	 */
	private static final int POP_HIDE_WAIT = 5000;

	/**
	 * Milliseconds to wait before asking for the URL again after message 130 arrives with arg1 0.
	 */
	private static final int GET_URL_DELAY = 1000;

	/**
	 * 从ProgramRunable获取节目id
	 */
	private int mCurrentProgramID;
	/**
	 * 从ProgramRunnable获取节目列表
	 */
	private ArrayList<Program> mProgramList;
	/**
	 * Latest short EPG, taken from ProgramRunnable in init and replaced by message 114; passed to
	 * the info overlay.
	 */
	private ShortEPG mShortEPG;

	/**
	 * Shared singleton that feeds mViewHandler; the handler is registered in init and removed in
	 * onDestroy.
	 */
	private ProgramRunnable mReceiveProgram;
	/**
	 * Supplies the chroma format index read in initPlayer.
	 */
	private PreferencesVisiter mSettings;

	/**
	 * Anchor view that both side popups are shown against.
	 */
	private FrameLayout mLayout;
	/**
	 * Made visible by message 130 with arg1 2 and hidden again once playback starts.
	 */
	private TextView mNoticeText;
	/**
	 * 播放的的surface
	 */
	private SurfaceView mSurface;
	/**
	 * The surface's pixel format and fixed buffer size are set through this holder.
	 */
	private SurfaceHolder mSurfaceHolder;
	/**
	 * 装播放的surface的FrameLayout
	 */
	private FrameLayout mSurfaceFrame;
	/**
	 * Shown in onStart and hidden by hideProgressBar when LibVLC reports that playback has
	 * started.
	 */
	private ProgressBar mProgressBar;

	/**
	 * Instance from Util.getLibVlcInstance; every playback, track and surface call goes through
	 * it.
	 */
	private LibVLC mLibVLC;

	/**
	 * 右部的按钮栏
	 */
	private PopupWindow mPopButtons;
	/**
	 * 左部节目列表
	 */
	private PopupWindow mPopList;
	/**
	 * Holds the program list and highlights the current program id; it is re-attached to the list
	 * view each time the list popup opens.
	 */
	private TVProgramAdapter mProgramAdapter;
	private ListView mProgramListView;

	/**
	 * Edge buttons that a touch near the left or right quarter of the screen reveals; they open
	 * the two popups.
	 */
	private Button mPopRightBtn;
	private Button mPopLeftBtn;
	/**
	 * One overlay list reused for the ratio, audio track, language and subtitle menus; currentOSD
	 * tells which attribute is showing, so each button toggles only its own menu.
	 */
	private OSDCommonList mOSDCommonList;
	/**
	 * Shows the 1-based program number, its name and the short EPG.
	 */
	private OSDProgramInfo mOSDProgramInfo;
	/**
	 * Sends the device requests: play, URL, audio track and stop.
	 */
	private DTVMessageSender mDTVMessageSender;
	/**
	 * Asks for a password before a locked program plays; the entered text goes to
	 * mOnPassSendListener.
	 */
	private PassEnterDialog mPassEnterDialog;

	/**
	 * Audio track id to description, filled by getVideoInfo; the language menu maps rows to ids by
	 * the map's iteration order.
	 */
	private Map<Integer, String> mAudioTracksList;
	/**
	 * Row index reported by message 117; the audio track menu opens with this row selected.
	 */
	private int mAudioTrackIndex;
	/**
	 * 	播放的声道
	 */
	private int mTrackID = -1;

	/**
	 * Subtitle track id to description from LibVLC, filled by getVideoInfo.
	 */
	private Map<Integer, String> mSubtitleTracksList;
	/**
	 * A value of -2 means no subtitle was picked yet; getVideoInfo replaces it with the first
	 * listed id, and play resets it to -2.
	 */
	private int mSubtitleID = -2;

	/**
	 * Polls the short EPG; it starts in onStart and on message 113, stops on an empty EPG or in
	 * onStop, and is released in onDestroy.
	 */
	private ShortEPGGetter mShortEPGGetter;

	/**
	 * Sizing mode used by changeSurfaceSize; it starts as FILL and is changed only by the ratio
	 * menu.
	 */
	private int mCurrentSize = SURFACE_FILL;

	/**
	 * Screen width at init; dispatchTouchEvent uses its quarters as the edge zones.
	 */
	private int mScreenWidth;

	/**
	 * Video size from the last setSurfaceSize call, kept so changeSurfaceSize and
	 * onConfigurationChanged can reuse it.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;

	/**
	 * An empty string until the first play; play compares each new URL against this value.
	 */
	private String mCurrentUrl = "";
	/**
	 * Sample aspect ratio numerator and denominator; changeSurfaceSize widens the video by their
	 * quotient.
	 */
	private int mSarNum;
	private int mSarDen;

	/**
	 * Alignment mask set by initPlayer: 4 bytes per pixel gives 3, 2 bytes gives 7, and YV12's 1
	 * byte gives 15, so the width rounds up to a 16-byte row.
	 */
	private int mSurfaceAlign;
	/**
	 * 当前播放完毕 
	 */
	private boolean mEndReached;

	/**
	 * Gets LibVLC events once initPlayer adds it to EventHandler; as a WeakHandler it does nothing
	 * once the activity is gone.
	 */
	private final Handler mEventHandler = new VideoPlayerEventHandler(this);
	/**
	 * Runs the SURFACE_SIZE resize and the delayed URL retry; removing callbacks on this handler
	 * cancels a pending retry.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);

	/**
	 * The row position indexes RATIO directly, so row 1 selects SURFACE_16_9; the surface is
	 * resized at once.
	 */
	private OSDCommonList.OSDCommonAttribute mRatioOSDCommonAttribute
			= new OSDCommonList.OSDCommonAttribute(OSD_RATIO, R.string.ratio,
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					mCurrentSize = RATIO[position];
					changeSurfaceSize();
					mOSDCommonList.hide();
				}

			});

	/**
	 * Sends the raw row position to the device, unlike the language menu, which maps rows to
	 * LibVLC track ids.
	 */
	private OSDCommonList.OSDCommonAttribute mAudioTrackOSDCommonAttribute
			= new OSDCommonList.OSDCommonAttribute(OSD_AUDIO_TRACK,
			R.string.audio_track,
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					mDTVMessageSender.setAudioTrack(position);
					mOSDCommonList.hide();
				}
			});

	/**
	 * Walks the map in the same order used when the rows were built, so row N gives the Nth key.
	 * If no key is found, mTrackID stays -1 and the menu stays open.
	 */
	private OSDCommonList.OSDCommonAttribute mAudioLanguageOSDCommonAttribute
			= new OSDCommonList.OSDCommonAttribute(OSD_AUDIO_LANGUAGE,
			R.string.audio_language,
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					mTrackID = -1;
					int index = 0;
					for (Map.Entry<Integer, String> entry : mAudioTracksList.entrySet()) {
						if (position == index) {
							mTrackID = entry.getKey();
							break;
						}
						++index;
					}
					if (mTrackID >= 0) {
						mLibVLC.setAudioTrack(mTrackID);
						mOSDCommonList.hide();
					}
				}

			});

	/**
	 * -2 marks a row with no matching key; any key of -1 or above is passed to setSpuTrack,
	 * including -1 itself.
	 */
	private OSDCommonList.OSDCommonAttribute mSubOSDCommonAttribute
			= new OSDCommonList.OSDCommonAttribute(OSD_SUB, R.string.subtitle,
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					int trackID = -2;
					int index = 0;
					for (Map.Entry<Integer, String> entry : mSubtitleTracksList.entrySet()) {
						if (position == index) {
							trackID = entry.getKey();
							break;
						}
						++index;
					}
					if (trackID >= -1) {
						mLibVLC.setSpuTrack(trackID);
						mOSDCommonList.hide();
					}
				}

			});

	/**
	 * 播放界面的消息处理
	 */
	private Handler mViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Stops current playback and reloads the full program list into the adapter.
				case 112: {
					if (mLibVLC.isPlaying()) {
						mLibVLC.stop();
					}
					mProgramList = mReceiveProgram.getAllList();
					mProgramAdapter.setList(mProgramList);
					mProgramAdapter.notifyDataSetChanged();
					break;
				}
				// Takes the program id in arg1, moves the highlight to it, and restarts EPG
				// polling for the new program.
				case 113: {
					mCurrentProgramID = msg.arg1;
					mProgramAdapter.setCurrentProgram(mCurrentProgramID);
					mProgramAdapter.notifyDataSetChanged();
					mShortEPGGetter.start();
					break;
				}

				case 114: {
					mShortEPG = (ShortEPG) msg.obj;
					// 信息为空不再获取
					if (mShortEPG.isEmpty()) {
						mShortEPGGetter.stop();
					}
					// 刷新控制栏
					int index = getCurrentIndex(mProgramList);
					// getCurrentIndex falls back to row 0 when the id is missing, and the overlay
					// shows the row number plus one.
					mOSDProgramInfo.refresh(index + 1,
							mProgramList.get(index).getName(), mShortEPG);
					break;
				}
				case 117: {
					mAudioTrackIndex = msg.arg1;
					// Moves the selection only while the audio track menu is the one showing, so
					// other menus are not disturbed.
					if (mOSDCommonList.isShown() && mOSDCommonList.currentOSD() == OSD_AUDIO_TRACK) {
						mOSDCommonList.select(mAudioTrackIndex);
					}
					break;
				}

				// arg1 1 asks for the play URL; 3 asks again for the password, saying it was wrong.
				// Every other value only shows a toast.
				case 128: {
					switch (msg.arg1) {
						case 1: {
							mDTVMessageSender.getURL();
							break;
						}
						// 加密内容才显示密码框
						case 3: {
							mPassEnterDialog.show(PassEnterDialog.DIALOG_TYPE_ERROR_PASSWRONG);
							break;
						}
						default:
							Toast.makeText(TVPlayerActivity.this,
									R.string.cannot_play, Toast.LENGTH_SHORT).show();
							break;
					}
					break;
				}
				// arg1 0 retries the URL request after GET_URL_DELAY, 1 plays the URL in obj, and
				// 2 shows the notice text; other values are ignored.
				case 130: {
					switch (msg.arg1) {
						case 0: {
							mHandler.postDelayed(mGetURLRunnable, GET_URL_DELAY);
							break;
						}
						case 1: {
							String url = (String) msg.obj;
							Log.d(TAG, "Receiver " + url);
							play(url);
							break;
						}
						case 2: {
							mNoticeText.setVisibility(View.VISIBLE);
							break;
						}
						default:
							break;
					}
					break;
				}
				// 停止播放
				case 131: {
					Toast.makeText(TVPlayerActivity.this, R.string.stop_play, Toast.LENGTH_SHORT)
							.show();
					intentToTVList();
					break;
				}
			}
		}
	};
	/**
	 * 隐藏按钮界面
	 */
	private Runnable mHidePop = new Runnable() {
		// Hides both edge buttons; it is posted with a delay, and opening a popup removes it so
		// the buttons stay while in use.
		public void run() {
			hidePopWindow();
		}
	};

	/**
	 * delay 执行获得 播放地址的指令
	 */
	private Runnable mGetURLRunnable = new Runnable() {
		// Posted on mHandler, so onStop and a program change cancel it through
		// mHandler.removeCallbacks.
		public void run() {
			mDTVMessageSender.getURL();
		}
	};
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Reattaches the surface on every change and passes this activity as the IVideoPlayer,
			// so LibVLC reports video size through setSurfaceSize.
			mLibVLC.attachSurface(holder.getSurface(), TVPlayerActivity.this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Detaches the surface when it is destroyed, so LibVLC stops drawing to it.
			mLibVLC.detachSurface();
		}
	};

	/**
	 * 设置layout ，设置固定为横屏
	 */
	@Override
	protected void setlayout() {
		setContentView(R.layout.layout_tv);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mSettings = new PreferencesVisiter(this);
		mOSDCommonList = new OSDCommonList(this);
		mOSDProgramInfo = new OSDProgramInfo(this);

		// mWriteUitl is inherited from FatherActivity; the EPG getter sends its requests through
		// the same sender.
		mDTVMessageSender = new DTVMessageSender(mWriteUitl);
		mShortEPGGetter = new ShortEPGGetter(mDTVMessageSender);

		mPassEnterDialog = new PassEnterDialog(this);
		mPassEnterDialog.setOnPassSendListener(mOnPassSendListener);

		setIsHasMenu(false);
	}

	/**
	 * 初始化，直接获取ProgramRunnable
	 * 接活当前播放的节目id。播放节目列表。播放节目的信息
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void init() {
		// mViewHandler is registered first, then the current program id, short EPG and list are
		// read, so the adapter starts in the right state.
		mReceiveProgram = ProgramRunnable.instance();
		mReceiveProgram.setHandler(mViewHandler);
		mCurrentProgramID = mReceiveProgram.getCurrentPlay();
		mShortEPG = mReceiveProgram.getShortEPG();
		mProgramList = mReceiveProgram.getTVList();

		mProgramAdapter = new TVProgramAdapter(this, mProgramList,
				mCurrentProgramID);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		// The player comes first, then the views; the popups are built last, and the view click
		// listeners use them only when a button is clicked.
		initPlayer();
		initViews();
		initPopupWindow();
	}

	/**
	 * 初始化播放，设置surface，设置libVLC
	 * 
	 */
	private void initPlayer() {
		mSurface = (SurfaceView) findViewById(R.id.player_surface);
		mSurfaceHolder = mSurface.getHolder();
		mSurfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame);
		int pitch;

		// The chroma setting indexes the chroma_formats_values array. YV12 is used only on
		// Gingerbread or later, RV16 maps to RGB_565 at 2 bytes, and anything else falls back to
		// RGBX_8888 at 4 bytes.
		String chroma = getResources().getStringArray(R.array.chroma_formats_values)[mSettings
				.getChromaFormat()];
		if (Util.isGingerbreadOrLater() && chroma.equals("YV12")) {
			mSurfaceHolder.setFormat(ImageFormat.YV12);
			pitch = ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8;
		} else if (chroma.equals("RV16")) {
			mSurfaceHolder.setFormat(PixelFormat.RGB_565);
			PixelFormat info = new PixelFormat();
			PixelFormat.getPixelFormatInfo(PixelFormat.RGB_565, info);
			pitch = info.bytesPerPixel;
		} else {
			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
			PixelFormat info = new PixelFormat();
			PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
			pitch = info.bytesPerPixel;
		}
		// Converts bytes per pixel into a mask, for example 16 / 4 - 1 = 3 for RGBX_8888.
		mSurfaceAlign = (16 / pitch) - 1;
		mSurfaceHolder.addCallback(mSurfaceCallback);
		// If LibVLC cannot start, the screen returns to the program list and finishes.
		try {
			mLibVLC = Util.getLibVlcInstance(getApplicationContext());
		} catch (LibVlcException e) {
			Log.d(TAG, "LibVLC initialisation failed");
			intentToTVList();
		}
		EventHandler em = EventHandler.getInstance();
		em.addHandler(mEventHandler);
	}

	/**
	 * 初始化界面控件和左右两侧的浮动按钮
	 * 
	 */
	private void initViews() {
		mLayout = (FrameLayout) findViewById(R.id.frame_tv);

		mNoticeText = (TextView) findViewById(R.id.text_notice);

		mPopRightBtn = (Button) findViewById(R.id.btn_buttons);
		mPopLeftBtn = (Button) findViewById(R.id.btn_list);

		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_wait);

		// Cancels the pending hide so the edge buttons stay, closes the list popup, then shows the
		// buttons popup on the right.
		mPopRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewHandler.removeCallbacks(mHidePop);
				if (mPopList.isShowing()) {
					mPopList.dismiss();
				}
				mPopButtons.showAtLocation(mLayout, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
			}
		});

		// Mirrors the right button; updateList runs after the popup shows so the list can scroll
		// to the current program.
		mPopLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewHandler.removeCallbacks(mHidePop);
				if (mPopButtons.isShowing()) {
					mPopButtons.dismiss();
				}
				mPopList.showAtLocation(mLayout, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
				updateList();
			}
		});
	}

	private void initPopupWindow() {
		View buttonsLayout = getLayoutInflater().inflate(R.layout.popup_right_buttons, null);
		mPopButtons = new PopupWindow(buttonsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopButtons.setAnimationStyle(R.style.AnimRight);
		// Closing the buttons popup also hides the info and menu overlays, so neither is left on
		// screen without it.
		mPopButtons.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mOSDProgramInfo.hide();
				mOSDCommonList.hide();
			}
		});
		initButtons(buttonsLayout);
		View listLayout = getLayoutInflater().inflate(R.layout.popup_left_list, null);
		mPopList = new PopupWindow(listLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopList.setAnimationStyle(R.style.AnimLeft);
		// Focusable so the list gets key events, which the BACK handling in initList depends on.
		mPopList.setFocusable(true);
		initList(listLayout);
	}

	/**
	 * 初始化设置视频播放的具体参数
	 *  pops button
	 * 				hide
	 * 			info
	 *  		size
	 *  		track
	 *  		language
	 * 		subtitle
	 * @param layout
	 */

	private void initButtons(View layout) {
		Button hideButton = (Button) layout.findViewById(R.id.btn_pophide);
		Button infoBtn = (Button) layout.findViewById(R.id.btn_info);
		Button ratioBtn = (Button) layout.findViewById(R.id.btn_ratio);
		Button audioTrackBtn = (Button) layout.findViewById(R.id.btn_audio_track);
		Button audioLanguageBtn = (Button) layout.findViewById(R.id.btn_audio_language);
		Button subBtn = (Button) layout.findViewById(R.id.btn_subtitle);

		hideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the popup and schedules the edge buttons to hide after POP_HIDE_WAIT.
				mPopButtons.dismiss();
				mViewHandler.postDelayed(mHidePop, POP_HIDE_WAIT);
			}
		});

		infoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOSDProgramInfo.isShown()) {
					Log.i(TAG, "mOSDProgramInfo.hide");
					mOSDProgramInfo.hide();
				} else {
					int index = getCurrentIndex(mProgramList);
					Log.i(TAG, "mCurrentProgramID : " + mCurrentProgramID);
					Log.i(TAG, "getName : " + mProgramList.get(index).getName());
					mOSDProgramInfo.show(index + 1, mProgramList.get(index).getName(), mShortEPG);
				}
			}
		});

		// Toggles the ratio menu and preselects the row whose RATIO value equals mCurrentSize, or
		// row 0; with SURFACE_4_3 the selection is row 2.
		ratioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOSDCommonList.isShown() && mOSDCommonList.currentOSD() == OSD_RATIO) {
					mOSDCommonList.hide();
				} else {
					mRatioOSDCommonAttribute.setItems(getResources().getStringArray(
							R.array.videoRatio));
					int select = 0;
					for (int i = 0; i < RATIO.length; ++i) {
						if (mCurrentSize == RATIO[i]) {
							select = i;
							break;
						}
					}
					mOSDCommonList.show(mRatioOSDCommonAttribute, select);
				}
			}
		});

		audioTrackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOSDCommonList.isShown() && mOSDCommonList.currentOSD() == OSD_AUDIO_TRACK) {
					mOSDCommonList.hide();
				} else {
					// Asks the device for its current track; the menu opens on the last known
					// index, and message 117 moves the selection if the reply arrives while it is
					// open.
					mDTVMessageSender.getAudioTrack();
					mAudioTrackOSDCommonAttribute.setItems(getResources().getStringArray(
							R.array.audioTrack));
					mOSDCommonList.show(mAudioTrackOSDCommonAttribute, mAudioTrackIndex);
				}
			}
		});

		audioLanguageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing opens when LibVLC has reported no track list. Rows are built from the
				// map values in iteration order, and the row whose key equals LibVLC's current
				// audio track is preselected.
				if (mOSDCommonList.isShown() && mOSDCommonList.currentOSD() == OSD_AUDIO_LANGUAGE) {
					mOSDCommonList.hide();
				} else if (mAudioTracksList == null || mAudioTracksList.isEmpty()){
					return;
				} else {
					String[] arrList = new String[mAudioTracksList.size()];
					int i = 0;
					int listPosition = 0;
					for (Map.Entry<Integer, String> entry : mAudioTracksList.entrySet()) {
						arrList[i] = entry.getValue();
						if (entry.getKey() == mLibVLC.getAudioTrack()) {
							listPosition = i;
						}
						++i;
					}
					mAudioLanguageOSDCommonAttribute.setItems(arrList);
					mOSDCommonList.show(mAudioLanguageOSDCommonAttribute, listPosition);
					return;
				}
			}
		});

		subBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the language menu, matched against LibVLC's current subtitle track.
				if (mOSDCommonList.isShown() && mOSDCommonList.currentOSD() == OSD_SUB) {
					mOSDCommonList.hide();
				} else if (mSubtitleTracksList == null || mSubtitleTracksList.isEmpty()){
					return;
				} else {
					String[] arrList = new String[mSubtitleTracksList.size()];
					int i = 0;
					int listPosition = 0;
					for (Map.Entry<Integer, String> entry : mSubtitleTracksList.entrySet()) {
						arrList[i] = entry.getValue();
						if (entry.getKey() == mLibVLC.getSpuTrack()) {
							listPosition = i;
						}
						++i;
					}
					mSubOSDCommonAttribute.setItems(arrList);
					mOSDCommonList.show(mSubOSDCommonAttribute, listPosition);
					return;
				}
			}
		});

	}

	private void initList(View layout) {
		Button hideButton = (Button) layout.findViewById(R.id.btn_pophide);
		hideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopList.dismiss();
				mViewHandler.postDelayed(mHidePop, POP_HIDE_WAIT);
			}
		});
		mProgramListView = (ListView) layout.findViewById(R.id.list_programs);

		// BACK on the list closes only the popup and consumes the key, so onBackPressed does not
		// also run.
		mProgramListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK: {
							mPopList.dismiss();
							return true;
						}
					}
				}
				return false;
			}
		});

		mProgramListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Program program = mProgramList.get(position);
				// Tapping the program already playing does nothing. Locked programs go through the
				// password dialog, and any pending URL retry is dropped first.
				if (program.getId() != mCurrentProgramID) {
					mCurrentProgramID = program.getId();
					mHandler.removeCallbacks(mGetURLRunnable);
					if (program.isLock()) {
						mPassEnterDialog.show(PassEnterDialog.DIALOG_TYPE_NORMAL);
					} else {
						// Unlocked programs are asked to play and for their URL right away; for
						// locked ones the password listener sends only programPlay, and the URL is
						// then requested when message 128 arrives with arg1 1.
						mDTVMessageSender.programPlay(mCurrentProgramID,
								ProgramListActivity.TYPE_SHOW, "");
						mDTVMessageSender.getURL();
					}
				}
			}

		});
	}

	private void updateList() {
		// The adapter is set again on each opening, then the current row is selected 10 pixels
		// from the top.
		mProgramListView.setAdapter(mProgramAdapter);
		mProgramListView.requestFocusFromTouch();
		mProgramListView.setSelectionFromTop(getCurrentIndex(mProgramList), 10);
	}

	/**
	 * 获取当前播放节目的index
	 * 
	 * @param programs
	 * @return index or 0
	 */
	private int getCurrentIndex(ArrayList<Program> programs) {
		// A linear search by id; it returns 0 when no entry matches, including on an empty list.
		for (int i = 0; i < programs.size(); i++) {
			if (programs.get(i).getId() == mCurrentProgramID) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onStart() {
		// Shows the progress bar and asks for the URL; playback starts only when the URL reply
		// reaches mViewHandler.
		mShortEPGGetter.start();
		mSurface.setKeepScreenOn(true);
		mProgressBar.setVisibility(View.VISIBLE);
		mDTVMessageSender.getURL();
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Stops LibVLC; because play skips a URL only while it is playing, the same URL plays
		// again on the next reply.
		mLibVLC.stop();
		mSurface.setKeepScreenOn(false);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Cancels a pending URL retry and EPG polling while the screen is not visible.
		mHandler.removeCallbacks(mGetURLRunnable);
		mShortEPGGetter.stop();
		mSurface.setKeepScreenOn(false);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "On Destory");
		// Unregisters from the shared EventHandler and ProgramRunnable so neither calls into this
		// finished activity, then tells the device to stop.
		EventHandler em = EventHandler.getInstance();
		em.removeHandler(mEventHandler);

		mShortEPGGetter.release();
		mReceiveProgram.removeHandler(mViewHandler);
		mDTVMessageSender.stopPlay();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the stored video size; setSurfaceSize returns early if no video size is known
		// yet.
		setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth,
				mVideoVisibleHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// BACK closes an open popup first; only when none is open does it stop playback and return
		// to the list.
		if (mPopButtons.isShowing()) {
			mPopButtons.dismiss();
		} else if (mPopList.isShowing()) {
			mPopList.dismiss();
		} else {
			mDTVMessageSender.stopPlay();
			intentToTVList();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Only ACTION_DOWN counts. On a 1280-pixel-wide screen, x below 320 shows the left button
		// and x above 960 the right; the hide timer restarts, and the event still passes to super.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			float x = e.getX();
			if (x < mScreenWidth / 4 && !mPopLeftBtn.isShown()) {
				mViewHandler.removeCallbacks(mHidePop);
				mViewHandler.postDelayed(mHidePop, POP_HIDE_WAIT);
				mPopLeftBtn.setVisibility(View.VISIBLE);
			} else if (x > mScreenWidth * 3 / 4 && !mPopRightBtn.isShown()) {
				mViewHandler.removeCallbacks(mHidePop);
				mViewHandler.postDelayed(mHidePop, POP_HIDE_WAIT);
				mPopRightBtn.setVisibility(View.VISIBLE);
			}
		}
		return super.dispatchTouchEvent(e);
	}

	/**
	 * 跳转到列表
	 */
	private void intentToTVList() {
		// Opens the program list and finishes this activity, so BACK there does not return here.
		Intent intent = new Intent();
		intent.setClass(this, ProgramListActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 重启播放
	 */
	private void restartPlayer() {
		// Stops and plays again with the media LibVLC already holds; it does nothing if LibVLC
		// never started.
		if (mLibVLC != null) {
			mLibVLC.stop();
			mLibVLC.play();
		}
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// A zero width or height is ignored. Otherwise the values are stored and changeSurfaceSize
		// runs later, when mHandler handles SURFACE_SIZE.
		if (width * height == 0)
			return;
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取音轨数量
	 * 获取字幕数量
	 * 设置字幕id
	 */
	private void getVideoInfo() {
		// The audio list is read only when LibVLC reports more than two tracks, and a language
		// chosen earlier is reapplied to the new stream.
		if (mLibVLC.getAudioTracksCount() > 2) {
			mAudioTracksList = mLibVLC.getAudioTrackDescription();
			if (mTrackID >= 0) {
				mLibVLC.setAudioTrack(mTrackID);
			}
		}
		if (mLibVLC.getSpuTracksCount() > 0) {
			mSubtitleTracksList = mLibVLC.getSpuTrackDescription();
			// On the first Playing event after play, the first listed subtitle id is chosen; if
			// the map is empty, the id stays -2 and nothing is set.
			if (mSubtitleID < -1) {
				Iterator<Map.Entry<Integer, String>> iterator = mSubtitleTracksList
						.entrySet().iterator();
				if (iterator.hasNext()) {
					Map.Entry<Integer, String> entry = iterator.next();
					mSubtitleID = entry.getKey();
				}
				if (mSubtitleID < -1) {
					return;
				}
			}
			mLibVLC.setSpuTrack(mSubtitleID);
		}
	}

	/**
	 * 调用libvlc的播放方法
	 * @param url
	 */
	private void play(String url) {
		// Starts playback unless the same URL is received while it plays: a new URL, or the same
		// one after onPause stopped it, plays. Track lists and selections are reset first so
		// getVideoInfo picks tracks again for the new stream.
		if ("".equals(mCurrentUrl)
				|| !(mCurrentUrl.equals(url) && mLibVLC.isPlaying())) {
			if (mSubtitleTracksList != null) {
				mSubtitleTracksList.clear();
			}
			if (mAudioTracksList != null) {
				mAudioTracksList.clear();
			}
			mSubtitleID = -2;
			mTrackID = -1;
			Log.d(TAG, "Play URL " + mCurrentUrl);
			mCurrentUrl = url;
			mLibVLC.playMRL(url);
		}
	}

	/**
	 * 开始播放后调用的。
	 * 1. 隐藏mProgressBar
	 * 2. 隐藏提示文本
	 */
	private void hideProgressBar() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mNoticeText.setVisibility(View.INVISIBLE);
	}

	/**
	 * While this flag is set, handleVout does not restart on a video output count of 0, so the end
	 * of the stream causes only this one restart.
	 */
	private void endReached() {
		mEndReached = true;
		restartPlayer();
	}

	private void handleVout(Message msg) {
		// A video output count of 0 means video was lost; playback restarts unless the stream has
		// already ended. A new video output clears the end mark, so a later loss restarts again.
		if (msg.getData().getInt("data") == 0 && !mEndReached) {
			Log.i(TAG, "Video track lost, switching to audio");
			restartPlayer();
		} else if (msg.getData().getInt("data") > 0) {
			mEndReached = false;
		}
	}

	/**
	 * 弹框错误，当从消息队列中处理到错误是，diaog提示
	 * 
	 */
	private void encounteredError() {
		// Stops playback and shows a dialog; pressing OK returns to the program list.
		if (mLibVLC != null) {
			mLibVLC.stop();
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								intentToTVList();
							}
						}).setTitle(R.string.encountered_error_title)
				.setMessage(R.string.encountered_error_message).create();
		dialog.show();
	}

	private void hidePopWindow() {
		mPopLeftBtn.setVisibility(View.INVISIBLE);
		mPopRightBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 调整surface的比例
	 * ar: 宽高比, vw: 视频宽度
	 * 
	 * 4.3 ,16.9
	 */
	private void changeSurfaceSize() {
		// Decor view size, swapped below when it disagrees with the reported orientation, so dw is
		// the long side in landscape.
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();
		final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		if (dw > dh && isPortrait || dw < dh && !isPortrait) {
			int d = dw;
			dw = dh;
			dh = d;
		}

		// Nothing is resized until both the window and the video have a non-zero size.
		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
			Log.e(TAG, "Invalid surface size");
			return;
		}
		double ar, vw;
		// Applies the sample aspect ratio; for example, 720x576 with 16:15 gives vw 768 and ar 768
		// / 576 = 1.33.
		double density = (double) mSarNum / (double) mSarDen;
		if (density == 1.0) {
			vw = mVideoWidth;
			ar = (double) mVideoWidth / (double) mVideoHeight;
		} else {
			vw = mVideoWidth * density;
			ar = vw / mVideoHeight;
		}

		// The window's own aspect ratio, compared with ar to choose which side to shrink.
		double dar = (double) dw / (double) dh;

		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = (int) (dw / ar);
			break;
		case SURFACE_FIT_VERTICAL:
			dw = (int) (dh * ar);
			break;
		case SURFACE_FILL:
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		// On a 1280x720 window, dar 1.78 is not below 1.33, so dw becomes (int)(720 * 1.333) = 960
		// and dh stays 720.
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_ORIGINAL:
			dh = mVideoHeight;
			dw = (int) vw;
			break;
		}
		// Rounds the width up to the alignment; 1000 with mask 15 gives 1015 & ~15 = 1008.
		int alignedWidth = (mVideoWidth + mSurfaceAlign) & ~mSurfaceAlign;

		// The buffer uses the padded width at the video's real height.
		mSurfaceHolder.setFixedSize(alignedWidth, mVideoHeight);

		ViewGroup.LayoutParams lp = mSurface.getLayoutParams();

		// The view is widened by the same ratio as the padding, for example 960 * 1008 / 1000 =
		// 967, while the frame below stays dw wide.
		lp.width = dw * alignedWidth / mVideoWidth;
		lp.height = dh;
		mSurface.setLayoutParams(lp);

		lp = mSurfaceFrame.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		mSurfaceFrame.setLayoutParams(lp);

		mSurface.invalidate();
	}

	/**
	 * 密码对话框
	 * 
	 */
	private PassEnterDialog.OnPassSendListener mOnPassSendListener = new PassEnterDialog.OnPassSendListener() {
		// Sends the typed password with mCurrentProgramID, which the list click has already set to
		// the locked program.
		public void OnPassSend(String pass) {
			mDTVMessageSender.programPlay(mCurrentProgramID,
					ProgramListActivity.TYPE_SHOW, pass);
		}
	};

	private static class VideoPlayerEventHandler extends
			WeakHandler<TVPlayerActivity> {
		public VideoPlayerEventHandler(TVPlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// Returns at once when the activity has been collected, because the handler holds it
			// only weakly.
			TVPlayerActivity activity = getOwner();
			if (activity == null) {
				return;
			}
			int event = msg.getData().getInt("event");
			Log.i(TAG, "VideoPlayerEventHandler handleMessage "+event);
			switch (msg.getData().getInt("event")) {
			// On Playing, the track lists are read and tracks applied, then the progress bar,
			// notice and edge buttons are hidden.
			case EventHandler.MediaPlayerPlaying:
				Log.i(TAG, "MediaPlayerPlaying");
				activity.getVideoInfo();
				activity.hideProgressBar();
				activity.hidePopWindow();
				break;
			case EventHandler.MediaPlayerPaused:
				Log.i(TAG, "MediaPlayerPaused");
				break;
			case EventHandler.MediaPlayerStopped:
				Log.i(TAG, "MediaPlayerStopped");
				break;
			case EventHandler.MediaPlayerEndReached:
				Log.i(TAG, "MediaPlayerEndReached");
				activity.endReached();
				break;
			case EventHandler.MediaPlayerEncounteredError:
				Log.i(TAG, "MediaPlayerEncounteredError");
				activity.encounteredError();
				break;
			case EventHandler.MediaPlayerPositionChanged:
				break;
			case EventHandler.MediaPlayerVout:
				activity.handleVout(msg);
				break;
			default:
				Log.e(TAG,
						String.format("Event not handled (0x%x)",
								msg.getData().getInt("event")));
				break;
			}
		}
	};

	/**
	 * Handles only SURFACE_SIZE, calling changeSurfaceSize on the activity if it still exists.
	 */
	private static class VideoPlayerHandler extends WeakHandler<TVPlayerActivity> {
		public VideoPlayerHandler(TVPlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			TVPlayerActivity activity = getOwner();
			if(activity == null)
				return;
			switch (msg.what) {
				case SURFACE_SIZE:
					activity.changeSurfaceSize();
					break;
			}
		}
	}

}
