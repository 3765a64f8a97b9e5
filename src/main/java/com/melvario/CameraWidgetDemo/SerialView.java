/*
 * A RelativeLayout that is also marked Serializable, with the usual view constructors passing
 * straight to the superclass.
 */
package com.melvario.CameraWidgetDemo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.Serializable;

public class SerialView extends RelativeLayout implements Serializable {

	private static final long serialVersionUID = 6590941681471606309L;

	static Context mContext;

	/**
	 * Uses the static mContext, which must be assigned before this constructor runs.
	 */
	public SerialView() {
		this(mContext);
	}

	public SerialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SerialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SerialView(Context context) {
		super(context);
	}

}
