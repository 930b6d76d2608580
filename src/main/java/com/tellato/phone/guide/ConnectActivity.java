/*
 * Lets the user reach a box in one of two ways: by typing an IPv4 address and port, or by picking
 * an entry from a network scan. Once the connection succeeds, it opens GuideActivity. Both ways
 * end in connect(), which shows a progress dialog and calls NetConnect.connet on a worker thread
 * using the shared fields mIp and mPort. On failure the worker only sets flags, and
 * onWindowFocusChanged later turns them into toasts. Scan completion is posted to myHandler so the
 * result list is rebuilt on the UI thread. The port, the address octets and both checkbox states
 * are kept through PreferencesVisiter.
 */
package com.tellato.phone.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tellato.phone.activity.R;
import com.tellato.phone.stat.DefaultData;
import com.tellato.phone.stat.ScanData;
import com.tellato.phone.util.NetConnect;
import com.tellato.phone.util.NetUtil;
import com.tellato.phone.util.PreferencesVisiter;
import com.tellato.phone.util.ScanManager;

public class ConnectActivity extends Activity {
	/**
	 * Preference store: read at startup, and written after a valid manual form, a port dialog
	 * save, a successful connect and on exit.
	 */
	private PreferencesVisiter setting;
	private Intent mIntent;
	/**
	 * Address used by the next connect(); it comes from the manual form, a scan row or the saved
	 * last IP.
	 */
	private String mIp;
	/**
	 * The octets are kept apart so writeSetting can store each one for refilling the manual form.
	 */
	private int mIp1, mIp2, mIp3, mIp4;
	
	/**
	 * Port used by connect(); loaded in init and replaced only after a port passes the range check
	 * in either port form.
	 */
	private int mPort;
	/**
	 * Set by the connect worker on failure and cleared by onWindowFocusChanged once its toast is
	 * shown.
	 */
	private boolean isTimeout = false;
	private boolean isSocket = false;
	/**
	 * Set when the port dialog saves, so the next focus change copies the saved port into the
	 * manual field.
	 */
	private boolean set_port = false;
	private boolean mVersionMismatch = false;

	private LinearLayout layout_manual, layout_scan;
	private Button btn_manual, btn_scan, btn_startscan, btn_scanning,
			btn_port_default;
	private CheckBox checkip, checkauto;
	private EditText edit_port,write_port;

	private ScanData mScanData = null;
	private ListView mScanList = null;
	private ProgressBar bar_scan = null;

	private AlertDialog connectDialog = null;
	private AlertDialog settingDialog = null;
	private AlertDialog backDialog = null;
	private ScanManager mScanManager;
	/**
	 * Holds -1 when the text is not a number, so the range check below rejects it.
	 */
	private int tempPort;

	private static final int ITEM_SETTING = 258;
	private static final int ITEM_CLOSE = 259;

	/**
	 * Codes for wrongInfoDialogMake; in this class only IP_WRONG is passed.
	 */
	private static final int WIFI_NOT_OPEN = 0;//wifi没连接
	private static final int CANT_FIND_IP = 1;//无法找到连接
	private static final int IP_WRONG = 2;//IP错误
	private static final int PORT_WRONG = 3;//错误的端口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_connect);

		setting = new PreferencesVisiter(this);
		mIntent = new Intent();
		mIntent.setClass(this, GuideActivity.class);

		mScanData = ScanData.instance();

		// init must run before the auto-login below, because the connect worker reads checkauto on
		// success.
		init();

		// The scanner works from NetUtil.IP and reports the end of a scan through
		// mOnScanCompleteListener.
		mScanManager = new ScanManager(NetUtil.IP,
				ConnectActivity.this, mOnScanCompleteListener);

		// Auto-login connects at once to the box connected last.
		if (setting.readAuto() && !setting.readLastIp().equals("")) {
			mIp = setting.readLastIp();
			connect();
		}
	}

	/**
	 * Holds the latest connect worker; each connect() call replaces it.
	 */
	private Thread mThread;

	private void init() {
		mPort = setting.readPort();
		layout_manual = (LinearLayout) findViewById(R.id.layout_manual);
		layout_scan = (LinearLayout) findViewById(R.id.layout_scan);
		btn_manual = (Button) findViewById(R.id.btn_manual);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		checkauto = (CheckBox) findViewById(R.id.autoLogin);

		checkauto.setChecked(setting.readAuto());
		// The manual panel starts hidden and the scan panel shown; the two buttons below swap the
		// panels and their backgrounds.
		layout_manual.setVisibility(View.GONE);
		btn_manual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layout_manual.setVisibility(View.VISIBLE);
				layout_scan.setVisibility(View.GONE);
				btn_manual.setBackgroundResource(R.drawable.connect_type_select);
				btn_scan.setBackgroundResource(R.drawable.connect_type);
			}
		});

		btn_scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layout_manual.setVisibility(View.GONE);
				layout_scan.setVisibility(View.VISIBLE);
				btn_manual.setBackgroundResource(R.drawable.connect_type);
				btn_scan.setBackgroundResource(R.drawable.connect_type_select);
			}
		});
		manual_init();
		scan_init();
	}

	private void manual_init() {
		checkip = (CheckBox) findViewById(R.id.checkip);	
		btn_port_default = (Button) findViewById(R.id.btn_default_port);
		write_port = (EditText) findViewById(R.id.write_port);
		write_port.setText(String.valueOf(setting.readPort()));
		final EditText text1 = (EditText) findViewById(R.id.ip1);
		final EditText text2 = (EditText) findViewById(R.id.ip2);
		final EditText text3 = (EditText) findViewById(R.id.ip3);
		final EditText text4 = (EditText) findViewById(R.id.ip4);
		final Button button_ok = (Button) findViewById(R.id.button_ok);

		// When the record box was saved as checked, the octets stored by writeSetting refill the
		// four fields.
		checkip.setChecked(setting.readRecord());
		if (checkip.isChecked()) {
			text1.setText("" + setting.readIpOfInt("ip1"));
			text2.setText("" + setting.readIpOfInt("ip2"));
			text3.setText("" + setting.readIpOfInt("ip3"));
			text4.setText("" + setting.readIpOfInt("ip4"));
		}

		button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// parseInt throws on empty or non-numeric text, and that case gets the same
					// IP_WRONG dialog as an octet outside 0..255, e.g. "256".
					mIp1 = Integer.parseInt(text1.getText().toString());
					mIp2 = Integer.parseInt(text2.getText().toString());
					mIp3 = Integer.parseInt(text3.getText().toString());
					mIp4 = Integer.parseInt(text4.getText().toString());

					if (mIp1 < 0 || mIp1 > 255 || mIp2 < 0 || mIp2 > 255
							|| mIp3 < 0 || mIp3 > 255 || mIp4 < 0 || mIp4 > 255) {
						wrongInfoDialogMake(IP_WRONG).show();
						return;
					} else{
						mIp = mIp1 + "." + mIp2 + "." + mIp3 + "." + mIp4;
					}
				} catch (NumberFormatException e) {
					wrongInfoDialogMake(IP_WRONG).show();
					return;
				}

				// An empty port only shows a toast. Otherwise the port must be a number above 5000
				// and at most 65535, so 5000 is rejected and 5001 is accepted.
				if (write_port.getText().toString().equals("")) {
					Toast.makeText(ConnectActivity.this, R.string.port_empty,
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						tempPort = Integer.parseInt(write_port.getText().toString());
					} catch (NumberFormatException e) {
						tempPort = -1;
					}
					if(tempPort<=5000 || tempPort>65535)
					{
						Toast.makeText(ConnectActivity.this, R.string.port_wrong, Toast.LENGTH_SHORT).show();
					}else{
					// The port is saved and mPort set before connect(), since the worker thread
					// reads mPort; writeSetting then stores the address and both checkbox states.
					setting.writePort(tempPort);
					setting.commit();
					mPort = tempPort;
					writeSetting();
					connect();
					}
				}

			}
		});

		btn_port_default.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only fills the field; nothing is saved until OK passes the checks.
				write_port.setText(String.valueOf(DefaultData.port));
			}
		});

		// The fourth field has no watcher, so focus stays there.
		text1.addTextChangedListener(new myTextWatcher(text1, text2));
		text2.addTextChangedListener(new myTextWatcher(text2, text3));
		text3.addTextChangedListener(new myTextWatcher(text3, text4));
	}

	private void scan_init() {
		btn_startscan = (Button) findViewById(R.id.btn_startscan);
		btn_scanning = (Button) findViewById(R.id.btn_scanning);
		bar_scan = (ProgressBar) findViewById(R.id.scan_bar);
		mScanList = (ListView) findViewById(R.id.list_scan);
		// The adapter reads ScanData's shared list, which the item click below indexes too.
		ConnectListAdapter adapter = new ConnectListAdapter(ConnectActivity.this,
				ScanData.instance().getScanList());
		mScanList.setAdapter(adapter);
		btn_startscan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setViewScanning();
				// The scan runs off the UI thread; the tab buttons stay disabled until the
				// completion message calls setViewAfterScan.
				new Thread(new Runnable() {
					public void run() {
						mScanManager.scan();
					}
				}).start();
			}
		});

		mScanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row whose version does not match only shows a centred toast and starts no
				// connection.
				ScanData.ScanInfo item = mScanData.getScanList().get(position);
				if (item.isVersionMatch()) {
					mIp = item.getIp();
					connect();
				} else {
					Toast toast = Toast.makeText(ConnectActivity.this,
							R.string.version_mismatch, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	private ScanManager.OnScanCompleteListener mOnScanCompleteListener = new ScanManager.OnScanCompleteListener() {
		@Override
		public void onScanComplete() {
			// May run on the scanner's thread, so it only posts a message for the UI thread.
			myHandler.sendEmptyMessage(MSG_SCAN_COMPLETE);
		}
	};

	private static final int MSG_SCAN_COMPLETE = 0x300;


	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_COMPLETE:
				// An empty result still rebuilds the list and restores the buttons after the
				// toast.
				if (mScanData.getScanList().size() == 0) {
					Toast.makeText(ConnectActivity.this, R.string.scan_false,
							Toast.LENGTH_LONG).show();
				}
				// A new adapter over the current list makes the ListView redraw every row.
				ConnectListAdapter adapter = new ConnectListAdapter(
						ConnectActivity.this, ScanData.instance()
								.getScanList());
				mScanList.setAdapter(adapter);
				setViewAfterScan();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The manual and scan tab buttons are made unclickable so the panel cannot switch during a
	 * scan.
	 */
	private void setViewScanning() {
		bar_scan.setVisibility(ProgressBar.VISIBLE);
		btn_scanning.setVisibility(Button.VISIBLE);
		btn_startscan.setVisibility(Button.GONE);
		btn_manual.setFocusable(false);
		btn_manual.setClickable(false);
		btn_scan.setFocusable(false);
		btn_scan.setClickable(false);
	}

	private void setViewAfterScan() {
		bar_scan.setVisibility(ProgressBar.GONE);
		btn_scanning.setVisibility(Button.GONE);
		btn_startscan.setVisibility(Button.VISIBLE);
		btn_manual.setFocusable(true);
		btn_manual.setClickable(true);
		btn_scan.setFocusable(true);
		btn_scan.setClickable(true);
	}

	private void connect() {
		// Built once and reused for later attempts.
		if (connectDialog == null)
			connectDialog = connectDialogMake();
		connectDialog.show();

		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Result 0 saves and opens GuideActivity; 1 and 3 set isTimeout, 2 sets isSocket,
				// 5 sets mVersionMismatch, and any other value only closes the dialog.
				switch (NetConnect.connet(mIp, mPort)) { // 连接并判断
				case 0:
					// The last IP and auto flag saved here are what onCreate's auto-login reads on
					// the next launch.
					setting.writeLastIp(mIp);
					setting.writeAuto(checkauto.isChecked());
					setting.commit();
					connectDialog.dismiss();
					startActivity(mIntent); // 连接成功
					finish();
					break;
				case 1:
					isTimeout = true;
					connectDialog.dismiss();
					break;
				case 2:
					isSocket = true;
					connectDialog.dismiss();
					break;
				case 3:
					isTimeout = true;
					connectDialog.dismiss();
					break;
				case 5:
					mVersionMismatch = true;
					connectDialog.dismiss();
					break;
				default:
					connectDialog.dismiss(); // 无对应错误值
				}
			}
		});
		mThread.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, for instance when the connect dialog closes; each flag is
		// reset after its toast so a message shows once, and the socket toast waits until the
		// window has focus.
		if (isTimeout) {
			Toast.makeText(ConnectActivity.this, R.string.timeout,
					Toast.LENGTH_LONG).show();
			isTimeout = false;
		}
		if (mVersionMismatch) {
			Toast.makeText(ConnectActivity.this,
					R.string.version_mismatch, Toast.LENGTH_LONG).show();
			mVersionMismatch = false;
		}
		if (isSocket && hasFocus) {
			Toast.makeText(ConnectActivity.this, R.string.connect_false,
					Toast.LENGTH_LONG).show();
			isSocket = false;
		}
		// Picks up a port saved through the settings dialog.
		if (set_port) {
			write_port.setText(String.valueOf(setting.readPort()));
			set_port = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ITEM_SETTING, 0, R.string.setting);
		menu.add(0, ITEM_CLOSE, 0, R.string.close);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM_SETTING:
			// Rebuilt each time so its field shows the currently saved port.
			settingDialog = portDialogMake();
			settingDialog.show();
			break;
		case ITEM_CLOSE:
			// Saves both checkbox states, closes the connection, finishes and ends the process
			// with System.exit(0), the same as the back dialog's OK.
			writeSettingOfChecked();
			NetConnect.close();
			finish();
			System.exit(0);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

@Override
	public void onBackPressed() {
		// Back never leaves directly; it asks through a dialog built once and reused.
		if (backDialog == null)
			backDialog = backDialogMake();
		backDialog.show();
	}


	private AlertDialog backDialogMake() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.close);
		builder.setMessage(R.string.close_info);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						writeSettingOfChecked();
						NetConnect.close();
						finish();
						System.exit(0);
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	/**
	 * Picks title and message by code; an unknown code gives a dialog with only an OK button.
	 */
	private AlertDialog wrongInfoDialogMake(int msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (msg) {
		case WIFI_NOT_OPEN:
			builder.setTitle(R.string.wifinotOpen);
			builder.setMessage(R.string.wifinotOpenMassage);
			break;
		case CANT_FIND_IP:
			builder.setMessage(R.string.nonet);
			break;
		case IP_WRONG:
			builder.setMessage(R.string.ip_wrong);
			break;
		case PORT_WRONG:
			builder.setMessage(R.string.port_wrong);
			break;
		default:
			break;
		}

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	private AlertDialog connectDialogMake() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.connect_dialog,
				(ViewGroup) findViewById(R.id.connect_dialog));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NetConnect.close();//在连接过程中,按取消关闭连接
						dialog.dismiss();
					}
				});
		return builder.create();
	}
	
	/**
	 * Saving here updates the preference and mPort only; no connection is attempted.
	 */
	private AlertDialog portDialogMake() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_port);
		builder.setMessage(R.string.info_port);
		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.setting_dialog,
				(ViewGroup) findViewById(R.id.setting_dialog));
		
		edit_port = (EditText)layout.findViewById(R.id.port_edit);
		edit_port.setText(String.valueOf(setting.readPort()));
		Button btn_portOk = (Button)layout.findViewById(R.id.btn_portOk);
		Button btn_portDefault = (Button)layout.findViewById(R.id.btn_portDefault);
		builder.setView(layout);
		
		btn_portOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same rule as the manual form: the port must be non-empty, a number above 5000
				// and at most 65535. On success, set_port makes the manual port field pick up the
				// new value.
				String str = edit_port.getText().toString();
				if(str.equals(""))
					Toast.makeText(ConnectActivity.this, R.string.port_empty, Toast.LENGTH_SHORT).show();
				else{
					int port;
					try {
						port = Integer.parseInt(str);
					} catch (NumberFormatException e) {
						port = -1;
					}
					if(port<=5000 || port>65535)
					{
						Toast.makeText(ConnectActivity.this, R.string.port_wrong, Toast.LENGTH_SHORT).show();
					}else{
					setting.writePort(port);
					setting.commit();
					mPort = port;
					settingDialog.dismiss();
					set_port = true;
					}
				}
			}
		});
		
		btn_portDefault.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the manual form's default button, this one saves at once.
				setting.writePort(DefaultData.port);
				setting.commit();
				mPort = DefaultData.port;
				edit_port.setText(String.valueOf(DefaultData.port));
			}
		});
	
		return builder.create();
	}

	/**
	 * Moves focus to the next octet field once the current one holds three characters, e.g. typing
	 * "192" jumps on while "10" stays.
	 */
	private class myTextWatcher implements TextWatcher {

		private EditText edit_current;
		private EditText edit_target;

		public myTextWatcher(EditText edit_current, EditText edit_target) {
			this.edit_current = edit_current;
			this.edit_target = edit_target;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (edit_current.getText().toString().length() == 3) {
				edit_target.requestFocus();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Stores the joined address, each octet and both checkbox states in one commit; manual_init
	 * reloads the octets when the record box is checked.
	 */
	private void writeSetting() {
		setting.writeIp(mIp);
		setting.writeIpOfInt(mIp1, "ip1");
		setting.writeIpOfInt(mIp2, "ip2");
		setting.writeIpOfInt(mIp3, "ip3");
		setting.writeIpOfInt(mIp4, "ip4");
		setting.writeRecord(checkip.isChecked());
		setting.writeAuto(checkauto.isChecked());
		setting.commit();
	}

	/**
	 * Saves only the checkbox states; used on both exit paths.
	 */
	private void writeSettingOfChecked() {
		setting.writeRecord(checkip.isChecked());
		setting.writeAuto(checkauto.isChecked());
		setting.commit();
	}
}
