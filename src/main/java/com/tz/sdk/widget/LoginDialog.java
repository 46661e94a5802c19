/*
 * Builds and runs the SDK's account login dialog. Builder.create inflates the layout, pre-fills
 * saved credentials and wires the controls: the login button checks the protocol checkbox and
 * input format, then sends an async login request. On success it stores the user and credentials,
 * notifies the caller's listeners and sometimes opens a phone-binding screen. A dropdown under the
 * account field reloads saved accounts from DataHelper each time it opens, and picking one fills
 * in the decrypted password. The register button hands off to RegDialog, which dismisses this
 * dialog when either of its buttons is used.
 */
package com.tz.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tz.sdk.AppConfig;
import com.tz.sdk.Adapter.AbstractSpinerAdapter;
import com.tz.sdk.bean.User;
import com.tz.sdk.db.DataHelper;
import com.tz.sdk.listener.LoginListener;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.utils.CyptoUtils;
import com.tz.sdk.utils.Log;
import com.tz.sdk.utils.ResourceUtil;
import com.tz.sdk.utils.SaveInfo;
import com.tz.sdk.utils.TelephoneUtils;
import com.tz.sdk.utils.Utils;
import com.tz.sdk.view.BindPhoneFirstActivity;
import com.tz.sdk.view.RetrievePwdActivity;
import com.tz.sdk.view.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog {

    /**
     * Casts the context to Activity to set the owner, so this constructor throws unless it is
     * given an Activity; the Builder uses the themed constructor instead.
     */
    public LoginDialog(Context context) {
        super(context, android.R.style.Theme);
        setOwnerActivity((Activity) context);
    }

    public LoginDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the per-dialog state that the click handlers share; create must run before
     * showSpinWindow or setAccount, since they use the views and popup it sets up.
     */
    public static class Builder {
        Context context;
        DialogInterface.OnClickListener negativeButtonClickListener;
        LoginListener loginListener;
        private String negativeButtonText;
        EditText et_account;
        EditText et_pwd;
        String account;
        String pwd;
        CheckBox cb_select;
        public User user;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The text, click listener and login listener set here decide whether the login button
         * works; without a call to this, create leaves the button with no handler.
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener, LoginListener loginListener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            this.loginListener = loginListener;
            return this;
        }

        /**
         * Rows from DataHelper.getAll, each read by its "account" key.
         */
        private List<Map<String, String>> list;

        private SpinerPopWindow mSpinerPopWindow;

        /**
         * Account names shown in the dropdown, in the order the database returned them; setAccount
         * indexes into this list.
         */
        private List<String> nameList = new ArrayList<String>();

        public LoginDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog style is looked up by resource name, so a host app that lacks
            // "tz_style_Dialog" gets whatever ResourceUtil returns for a missing name.
            final LoginDialog dialog = new LoginDialog(context, ResourceUtil.getStyleId(context, "tz_style_Dialog"));
            // Back press and outside touches cannot close the dialog; it closes only through a
            // login or register flow.
            dialog.setCancelable(false);
            View view = inflater.inflate(ResourceUtil.getLayoutId(context, "tz_dialog_login"), null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Read only when the login button is clicked, so its checked state at that moment
            // gates the request.
            cb_select = (CheckBox) view.findViewById(ResourceUtil.getId(context, "tz_checkbox"));
            // The protocol link opens an in-SDK web page, passing the page address and title as
            // the "url" and "name" extras.
            view.findViewById(ResourceUtil.getId(context, "tz_tv_protocol")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", "http://sdk.sample-games.example/SdkProtocol");
                    intent.putExtra("name", "示例游戏用户协议");
                    context.startActivity(intent);
                }
            });
            // A login handler is attached only when both the button text and the click listener
            // were set through setNegativeButton.
            if (negativeButtonText != null) {
                ((Button) view.findViewById(ResourceUtil.getId(context, "tz_btn_login"))).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) view.findViewById(ResourceUtil.getId(context, "tz_btn_login"))).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Checks run in a fixed order and stop at the first failure, each with
                            // its own toast: protocol accepted, both fields non-empty, account
                            // format plus at most 16 characters, then password format.
                            if (cb_select.isChecked()) {
                                // et_account and et_pwd are assigned further down in create, but
                                // this code runs only on click, after create has finished.
                                account = et_account.getText().toString().trim();
                                pwd = et_pwd.getText().toString().trim();

                                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                                    if (Utils.CheckAccount(account) && account.length() <= 16) {
                                        if (Utils.CheckPwd(pwd)) {
                                            // Request parameters for AllAsyncTask; "isshowLoading"
                                            // and "msg" ask it to show a loading message while the
                                            // request runs.
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("protocol", 10003);
                                            map.put("loginname", account);
                                            map.put("password", pwd);
                                            map.put("isshowLoading", "true");
                                            map.put("msg", "正在登录中...");
                                            new AllAsyncTask(context, map, new NetResultListener() {
                                                @Override
                                                public void getResult(String result) {
                                                    // A null or empty response is ignored, with no toast
                                                    // and no listener call.
                                                    if (result != null && !TextUtils.isEmpty(result)) {
                                                        try {
                                                            JSONObject job = new JSONObject(result);
                                                            // optInt yields 0 when "result" is missing, so a
                                                            // reply without that key is handled as a failure.
                                                            int resultCode = job.optInt("result");
                                                            String datastr = job.optString("datas");
                                                            String msg = job.optString("msg");
                                                            if (1 == resultCode) {
                                                                // On success the "datas" string becomes a User; the
                                                                // button's click listener is then called with this
                                                                // dialog and BUTTON_NEGATIVE, and the user is saved
                                                                // globally before loginListener hears of it.
                                                                User user = explian(datastr);

                                                                //user is login done.
                                                                negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                                                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                                                                AppConfig.setUser(user);
                                                                // The same account and password are written through
                                                                // three SaveInfo calls; saveInfo stores them as one
                                                                // "account,pwd" string, which the pre-fill code
                                                                // below splits on the comma.
                                                                SaveInfo.saveData(context, account, pwd);

                                                                SaveInfo.saveInfo(context, account + "," + pwd);

                                                                SaveInfo.writeDataInfo(context, account, pwd);
                                                                loginListener.onLoginSucess(user);

                                                                //未绑定手机号时每五次登录提示一次绑定
                                                                if (TextUtils.isEmpty(user.getPhone())) {
                                                                    // Counts logins by users with no phone number bound,
                                                                    // stored under "loginTimes".
                                                                    int times = Utils.getData(context, "loginTimes");
                                                                    Log.i("times = " + times);
                                                                    // Prompts when the count is a multiple of five,
                                                                    // before incrementing: a stored 0 prompts and saves
                                                                    // 1, stored 1 to 4 do not, and 5 prompts again, so
                                                                    // the first login and every fifth after it show the
                                                                    // binding screen.
                                                                    if (times % 5 == 0) {
                                                                        Log.i("times%5 = " + times % 5);
                                                                        Intent intent = new Intent(context, BindPhoneFirstActivity.class);
                                                                        // The current screen orientation is passed along so
                                                                        // the binding screen can match it.
                                                                        boolean isPortriat = TelephoneUtils.getScreenOrient(context);
                                                                        intent.putExtra("isPortriat", isPortriat);
                                                                        context.startActivity(intent);
                                                                    }
                                                                    times++;
                                                                    Utils.putData(context, "loginTimes", times);
                                                                }

                                                            } else if (resultCode == 0) {
                                                                // Only result 0 is treated as failure; any other
                                                                // code besides 1 gets no listener call and no toast.
                                                                loginListener.onLoginFailed();
                                                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            // Malformed JSON gives only a toast; loginListener
                                                            // is not told of the failure.
                                                            e.printStackTrace();
                                                            Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                            }).execute();
                                        } else
                                            Toast.makeText(context, "密码格式不对", Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(context, "账号格式不对", Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(context, "账号密码不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "请选中用户账号协议", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            et_account = (EditText) view.findViewById(ResourceUtil.getId(context, "tz_et_account"));
            et_pwd = (EditText) view.findViewById(ResourceUtil.getId(context, "tz_et_pwd"));

            // The register button passes the dialog and listener on so RegDialog can close this
            // dialog when it finishes.
            view.findViewById(ResourceUtil.getId(context, "tz_btn_reg")).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reg(context, dialog, loginListener);
                }
            });
            TextView tx_forget_pwd = (TextView) view.findViewById(ResourceUtil.getId(context, "tz_tv_forget_pwd"));
            // 文字下划线
            tx_forget_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Underlines the forgot-password text and turns on anti-aliasing for its paint.
            tx_forget_pwd.getPaint().setAntiAlias(true);
            //忘记密码
            tx_forget_pwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RetrievePwdActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start even when the context is not
                    // an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("name", "找回密码");
                    context.startActivity(intent);
                }
            });
            //下拉框
            mSpinerPopWindow = new SpinerPopWindow(context, true);
            // Starts with the empty nameList; showSpinWindow fills it from the database each time
            // the dropdown opens.
            mSpinerPopWindow.refreshData(nameList, 0);
            mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                @Override
                public void onItemClick(int pos) {
                    setAccount(pos);
                }
            });
            // Tapping the choice area, not the account field itself, opens the saved-account
            // dropdown.
            LinearLayout iv_choice = (LinearLayout) view.findViewById(ResourceUtil.getId(context, "tz_ll_choice"));
            iv_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpinWindow();
                }
            });
            //在文本框中填充账号密码
            String json = SaveInfo.readDataInfo(context);
            json.toString();
            // Saved credentials are tried first from the comma-joined "account,pwd" string, then
            // from the JSON record with "account" and "pwd" keys; for "alice,secret" the fields
            // get "alice" and "secret".
            String userinfo = SaveInfo.getInfo(context);
            if (userinfo != null && !TextUtils.isEmpty(userinfo)) {
                String[] s = userinfo.split(",");
                et_account.setText(s[0]);
                et_pwd.setText(s[1]);
            } else {
                if (json != "") {
                    try {
                        JSONObject jb = new JSONObject(json);
                        et_account.setText(jb.getString("account"));
                        et_pwd.setText(jb.getString("pwd"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.toast(context, "读取文件info失败");
                    }
                }

            }
            // Sets the same view that addContentView added earlier as the content view, replacing
            // the dialog's content with it.
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * Shows the popup first, at the account field's width and anchored below it, then reloads
         * the names, so the list refreshes while it is already visible.
         */
        final void showSpinWindow() {
            mSpinerPopWindow.setWidth(et_account.getWidth());
            mSpinerPopWindow.showAsDropDown(et_account);
            //获取最新的账号列表
            DataHelper dh = new DataHelper(context);
            list = dh.getAll();
            dh.close();
            // nameList is cleared before the null check, so a null result from getAll leaves the
            // dropdown's list empty and skips the refresh.
            nameList.clear();
            if (list != null) {
                for (Map<String, String> map : list) {
                    nameList.add(map.get("account"));
                }
            } else return;
            mSpinerPopWindow.refreshData(nameList, 0);
        }

        /**
         * Puts the chosen name in the account field, then fetches that account's stored password,
         * which DataHelper holds encrypted, and shows it decrypted with CyptoUtils.
         */
        final void setAccount(int pos) {
            if (pos >= 0 && pos <= nameList.size()) {
                String value = nameList.get(pos);
                et_account.setText(value);
                DataHelper dh = new DataHelper(context);
                String pwd = dh.getPwd(value);
                dh.close();
                String decryptPwd = CyptoUtils.decrypt(pwd);
                et_pwd.setText(decryptPwd);
            }
        }

        /**
         * Both RegDialog buttons get the same handler, which closes this login dialog and then the
         * registration dialog; the login listener goes to RegDialog for its own result handling.
         */
        final void reg(Context context, final LoginDialog d, LoginListener listener) {
            RegDialog.Builder builder = new RegDialog.Builder(context);
            builder.setPositiveButton("一键注册",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            d.dismiss();
                            dialog.dismiss();
                        }
                    }, listener);
            builder.setNegativeButton("注册",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            d.dismiss();
                            dialog.dismiss();
                        }
                    }, listener);
            builder.create().show();
        }

        /**
         * Maps the server's "datas" object onto a User; optString returns an empty string for
         * missing keys, so absent fields become empty rather than null.
         */
        final User explian(String str) {
            User user = new User();

            try {
                JSONObject job = new JSONObject(str);
                user.setLoginname(job.optString("loginname"));
                user.setSessionid(job.optString("sessionid"));
                user.setSystemname(job.optString("systemname"));
                // "id" must be a numeric string; only JSONException is caught in this method.
                user.setId(Integer.parseInt(job.optString("id")));
                user.setPhone(job.optString("pnumber"));
                user.setExt(job.optString("ext"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If parsing fails part-way, the User keeps the fields set before the error.
            return user;
        }
    }

}
