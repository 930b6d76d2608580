package com.tellato.phone.javabean;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A key of the remote control and keyboard layouts; FatherActivity gives it its key code.
 */
public class MyButton extends Button {

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
