/*
 * Concrete spinner adapter for String entries; all behavior comes from AbstractSpinerAdapter.
 */
package com.tz.sdk.Adapter;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

    public NormalSpinerAdapter(Context context, boolean deletable) {
        super(context, deletable);
    }
}
