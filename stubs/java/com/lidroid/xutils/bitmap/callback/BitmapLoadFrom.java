// Stand-in for xUtils 2's BitmapLoadFrom (com.lidroid.xutils, served by no registry): where a loaded
// image came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY, DISK, NETWORK
}
