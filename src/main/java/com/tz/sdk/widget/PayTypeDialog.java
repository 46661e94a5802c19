/*
 * Shows a list of payment types and reports the one the user taps. Builder takes the current type,
 * the options and a listener; create fills a ListView through PayAdapter and, on a tap, notifies
 * the listener, stores the chosen type in shared preferences and dismisses the dialog. The dialog
 * can be closed with back or an outside touch, in which case no type is reported or saved.
 */
package com.tz.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tz.sdk.Adapter.PayAdapter;
import com.tz.sdk.bean.PayTypeBean;
import com.tz.sdk.listener.PayTypeListener;
import com.tz.sdk.utils.Log;
import com.tz.sdk.utils.ResourceUtil;

import java.util.ArrayList;

public class PayTypeDialog extends Dialog {

    /**
     * Casts the context to Activity to set the owner, so it needs an Activity; Builder uses the
     * themed constructor instead.
     */
    public PayTypeDialog(Context context) {
        super(context, android.R.style.Theme);
        setOwnerActivity((Activity) context);
    }

    public PayTypeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        Context context;
        private String payType;
        ArrayList<PayTypeBean> arrayList = new ArrayList<PayTypeBean>();
        PayTypeListener listener;
        /**
         * payType is handed to PayAdapter together with the option list; the same list is used
         * both for display and for lookup by position.
         */
        public Builder(Context context, String payType, ArrayList<PayTypeBean> arrayList, PayTypeListener listener) {
            this.context = context;
            this.payType = payType;
            this.arrayList = arrayList;
            this.listener = listener;
        }

        public PayTypeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PayTypeDialog dialog = new PayTypeDialog(context, ResourceUtil.getStyleId(context, "tz_style_Dialog"));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View view = inflater.inflate(ResourceUtil.getLayoutId(context, "tz_dialog_paytype"), null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView listView = (ListView) view.findViewById(ResourceUtil.getId(context, "tz_listView"));



            final PayAdapter payAdapter = new PayAdapter(context, payType, arrayList);
            listView.setAdapter(payAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int id, long rowId) {
                    Log.i("id = "+id);
                    PayTypeBean mPayTypeBean = arrayList.get(id);
                    // The listener is called before the choice is saved, so it runs before
                    // "tz_pay" is updated.
                    listener.onType(mPayTypeBean);


                    SharedPreferences sp = context.getSharedPreferences("payType", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("tz_pay", mPayTypeBean.getType());
                    // commit writes the preference synchronously, so a later read of
                    // "payType"/"tz_pay" sees this choice.
                    edit.commit();
                    dialog.dismiss();
                }

            });
            return dialog;
        }
    }
}
