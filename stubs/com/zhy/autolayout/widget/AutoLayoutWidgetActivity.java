package com.zhy.autolayout.widget;

import android.app.Activity;

/**
 * Stand-in for the AutoLayout library's activity base (not served by any registry): a plain Activity,
 * without the screen-size scaling the library adds. No member of it is called.
 */
public class AutoLayoutWidgetActivity extends Activity {
}
