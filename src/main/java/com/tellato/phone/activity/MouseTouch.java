/*
 * Turns drags on the touch pad into MOUSE lines carrying whole-pixel deltas, and the two buttons
 * into CLICK lines, all written through WriteUtil.
 */
package com.tellato.phone.activity;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch pad: dragging moves the box's pointer by the distance moved; two buttons click.
 */
public class MouseTouch extends FatherActivity {
	private float mLastX;
	private float mLastY;

	@Override
	protected void setlayout() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_mouse);
		item_current = 292;
		mLayoutID = R.id.linear_mouse;
		mID = R.id.btn_ChangeToMouse;
	}

	@Override
	protected void init() {
		findViewById(R.id.btn_touch).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int dx = (int) (event.getX() - mLastX);
					int dy = (int) (event.getY() - mLastY);
					// Returning before the position is saved lets sub-pixel moves add up: from x
					// 10.0, moves to 10.4 and 10.9 send nothing, and 11.2 sends 1.
					if (dx == 0 && dy == 0) {
						return true;
					}
					mWriteUitl.write("MOUSE", dx, dy);
				}
				// Down and other non-move events only record the point, so the first move measures
				// from where the finger landed.
				mLastX = event.getX();
				mLastY = event.getY();
				return true;
			}
		});
		clickRegister(R.id.btn_mouse_left, "left");
		clickRegister(R.id.btn_mouse_right, "right");
	}

	private void clickRegister(int id, final String button) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWriteUitl.write("CLICK", button);
			}
		});
	}
}
