/*
 * Shows the user protocol text in a dialog. Builder.create inflates the protocol layout, sets the
 * text from the "tz_string_protocol" string resource and wires the back control to dismiss the
 * dialog. Back press and touches outside also close it.
 */
package com.tz.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tz.sdk.utils.ResourceUtil;

public class ProtocolDialog extends Dialog {
    /**
     * Casts the context to Activity to set the owner, so it needs an Activity; Builder uses the
     * themed constructor.
     */
    public ProtocolDialog(Context context) {
        super(context, android.R.style.Theme);
        setOwnerActivity((Activity) context);
    }

    public ProtocolDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;

        }

        public ProtocolDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ProtocolDialog dialog = new ProtocolDialog(context, ResourceUtil.getStyleId(context, "tz_style_Dialog"));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View view = inflater.inflate(ResourceUtil.getLayoutId(context, "tz_dialog_protocol"), null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tx_protocol = (TextView) view.findViewById(ResourceUtil.getId(context, "tz_tv_protocol"));
            // setText gets a resource id here, so the TextView shows that string resource's text,
            // not the number.
            tx_protocol.setText(ResourceUtil.getStringId(context, "tz_string_protocol"));
            view.findViewById(ResourceUtil.getId(context, "tz_iv_back")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }

}
