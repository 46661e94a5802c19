package com.norvofen.union;

import android.app.Activity;

/**
 * Unity侧主Activity的基类
 */
public class GameMainActivity extends Activity {
}
