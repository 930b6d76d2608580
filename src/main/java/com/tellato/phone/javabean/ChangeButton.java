package com.tellato.phone.javabean;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of a layout's change row; FatherActivity makes it open its screen.
 */
public class ChangeButton extends Button {

	public ChangeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
