package com.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPaper extends ViewPager {

	public CustomViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
