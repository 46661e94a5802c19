package com.norvofen.union;

import android.app.Application;

/**
 * 联运SDK的Application，游戏的Application继承它
 */
public class NorvofenApplication extends Application {
}
