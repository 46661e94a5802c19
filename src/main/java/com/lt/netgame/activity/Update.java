/*
 * Runs the update screen as an Android Activity and hands the actual work to the UpdateHandler
 * singleton by posting numbered messages through postMsg. onCreate stores the activity in a static
 * field, loads the native Patcher library and registers with NetGameApp. It then posts one of
 * three start messages, chosen by the launch extras and by whether Game.getInstance(1) returns an
 * object. Its public methods show error and retry dialogs, toasts, version text, progress text and
 * a progress bar. Every dialog button either posts a follow-up message back to UpdateHandler or
 * ends the whole app through NetGameApp.finishApp.
 */
package com.lt.netgame.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.DeviceInfo;
import com.lt.netgame.util.LTLog;
import com.solrolin.xiyou.install.R;

/**
 * Activity whose single live object is published in a static field so that code without a
 * reference to it can reach it through getInstance.
 */
public class Update extends Activity {
    private final static String TAG = "NetGame Update";

    /**
     * Assigned in onCreate and read by getInstance and by the install button's listener in
     * notifyRetry.
     */
    private static Update instance = null;

    /**
     * The varargs only change logging: any argument marks a null instance as expected and logs it
     * at info level, while a call with no arguments logs an error on null; the stored field is
     * returned either way.
     */
    public static Update getInstance(int... ints) {
        if (instance == null) {
            if (ints.length > 0)
                LTLog.i(TAG, "Update instacnce is null, default processes!");
            else
                LTLog.e(TAG, "Update instacnce is null, this can't be happend!");
        } else {
            if (ints.length > 0)
                LTLog.i(TAG, "Update instacnce is not null, go to update!");
        }
        return instance;
    }

    /**
     * Most recent dialog built by notifyError or notifyRetry; both skip building a new one while
     * this one is showing, so only one of their dialogs is on screen at a time.
     */
    private Dialog updateDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LTLog.i(TAG, "onCreate Start");
        super.onCreate(savedInstanceState);
        // Published before any message is posted below, so the handler's work can reach this
        // activity through getInstance.
        instance = this;
        // Throws UnsatisfiedLinkError and aborts onCreate if the native Patcher library cannot be
        // found.
        System.loadLibrary("Patcher");
        ActivityUtil.setScreenOn(getWindow());
        ActivityUtil.setSensorLand(this);

        NetGameApp.getInstance().addActivity(this);
        // Must come before setBackground, which looks up the root layout view by id.
        setContentView(R.layout.lt_netgame_activity_update);
        Bundle b = getIntent().getExtras();
        // Three start paths: the call_from_game_down_part extra leads to a part download;
        // otherwise a non-null result from Game.getInstance(1) leads to MSG_START_GAME with no
        // background set; otherwise MSG_INIT starts the normal update flow.
        if (b != null && b.get("call_from_game_down_part") != null) {
            setBackground(R.drawable.lt_netgame_update_back);
            // Bundle.getStringArray returns null when the value under this key is not a String
            // array, and that null is passed on as the whole info array.
            String[] s = b.getStringArray("call_from_game_down_part");
            postMsg(UpdateHandler.MSG_DOWN_PART, null, s);
        } else
        if (Game.getInstance(1) != null) {
            postMsg(UpdateHandler.MSG_START_GAME, null);
        } else {
            setBackground(R.drawable.lt_netgame_update_back);
            postMsg(UpdateHandler.MSG_INIT, null);
        }

        LTLog.i(TAG, "onCreate End");
    }

    @Override
    protected void onDestroy() {
        LTLog.i(TAG, "onDestroy Start");
        // Runs before super.onDestroy so the views from setContentView can still be found by id.
        release();
        NetGameApp.getInstance().delActivity(this);
        super.onDestroy();
        LTLog.i(TAG, "onDestroy End");
    }

    @Override
    protected void onStart() {
        LTLog.i(TAG, "onStart Start");
        super.onStart();
        LTLog.i(TAG, "onStart End");
    }

    /**
     * Forwards everything unchanged to the UpdateHandler singleton; ints may be null, as every
     * call in this class passes.
     */
    public void postMsg(int msg, int[] ints, String... info) {
        UpdateHandler.getInstance().postMsg(msg, ints, info);
    }

    /**
     * Wraps a single int in a one-element array, e.g. 5 becomes {5}, before forwarding.
     */
    public void postMsg(int msg, int i, String... info) {
        postMsg(msg, new int[]{i}, info);
    }

    /**
     * 更新失败的对话框 其中值对应notifyError的子值
     */
    public void notifyError(int type, String... args) {
        // Set in every switch branch before use; unknown types fall to the generic unknown-error
        // title.
        int titleId;
        // While an earlier dialog is still showing, the call does nothing and the new error is
        // dropped.
        if (updateDialog == null || !updateDialog.isShowing()) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            switch (type) {
                case UpdateHandler.MSG_ERROR_SD_ERROR:
                    titleId = R.string.lt_netgame_string_sdcard_error;
                    // An SD error must carry its state in args[0], or this throws
                    // ArrayIndexOutOfBoundsException; a state matching none of the four strings
                    // keeps the generic SD-card title.
                    String sdState = args[0];
                    if ("shared".equals(sdState)) {
                        titleId = R.string.lt_netgame_string_sdcard_shard;
                    } else if ("removed".equals(sdState)) {
                        titleId = R.string.lt_netgame_string_sdcard_removed;
                    } else if ("unmounted".equals(sdState)) {
                        titleId = R.string.lt_netgame_string_sdcard_unmount;
                    } else if ("no_enough_space".equals(sdState)) {
                        titleId = R.string.lt_netgame_string_sdcard_no_enough_space;
                    }
                    break;
                case UpdateHandler.MSG_ERROR_UNZIP_APK:
                    titleId = R.string.lt_netgame_string_unzip_apk_error;
                    break;
                default:
                    titleId = R.string.lt_netgame_string_unkonw_error;
            }
            // The dialog has a title and only an exit button, so the one way past an error is
            // closing the app.
            b.setTitle(titleId);
            b.setPositiveButton(R.string.lt_netgame_string_bt_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NetGameApp.getInstance().finishApp();
                }
            });
            // Back cannot dismiss it; only the exit button remains.
            b.setCancelable(false);
            updateDialog = b.show();
        }
    }

    /**
     * 更新失败的对话框，并且根据失败确定问题，并且重试 其中值对应notifyRetry的子值
     */
    public void notifyRetry(int type, String... args) {
        // -1 marks a title or button text that the chosen case did not set; each is applied after
        // the switch only when it differs from -1.
        int titleId = -1, positiveBTText = -1, neutralBTText = -1, negativeBTText = -1;
        String msg = null;

        DialogInterface.OnClickListener positiveL = null;
        DialogInterface.OnClickListener neutralL = null;
        DialogInterface.OnClickListener negativeL = null;
        if (updateDialog == null || !updateDialog.isShowing()) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            switch (type) {
                // No title is set here, so the warm-tip title is used, with the message text taken
                // from args[0].
                case UpdateHandler.MSG_RETRY_DOWN_WARNNING:
                    msg = args[0];
                    positiveBTText = R.string.lt_netgame_string_bt_continue;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue passes false to forceSetDialogShowing and calls
                            // disableDialogBT before restarting the download with MSG_UPDATE_DOWN.
                            ActivityUtil.forceSetDialogShowing(dialog, false);
                            ActivityUtil.disableDialogBT(dialog, -1);
                            Update.this.postMsg(UpdateHandler.MSG_UPDATE_DOWN, null);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_setting;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Settings opens the device settings and passes true to
                            // forceSetDialogShowing, unlike Continue, which passes false.
                            ActivityUtil.openSetting(Update.this);
                            ActivityUtil.forceSetDialogShowing(dialog, true);
                        }
                    };
                    break;
                case UpdateHandler.MSG_RETRY_NET_ERROR:
                    titleId = R.string.lt_netgame_string_no_network;
                    positiveBTText = R.string.lt_netgame_string_bt_retry;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The network check only decides whether to show the "network ok"
                            // toast; MSG_INIT is posted whether or not a network is found.
                            if (DeviceInfo.getNetWorkType() != DeviceInfo.NETWORKTYPE_INVALID) {
                                Update.this.showToast(R.string.lt_netgame_string_toast_network_ok);
                            }
                            Update.this.postMsg(UpdateHandler.MSG_INIT, null);
                            ActivityUtil.forceSetDialogShowing(dialog, false);
                            ActivityUtil.disableDialogBT(dialog, -1);
                        }
                    };
                    neutralBTText = R.string.lt_netgame_string_bt_setting;
                    neutralL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.openSetting(Update.this);
                            ActivityUtil.forceSetDialogShowing(dialog, true);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                // Retry calls disableDialogBT and posts MSG_UPDATE again, without calling
                // forceSetDialogShowing, unlike the network-error retry.
                case UpdateHandler.MSG_RETRY_CHECKUPDATE_ERROR:
                    titleId = R.string.lt_netgame_string_check_update_error;
                    positiveBTText = R.string.lt_netgame_string_bt_retry;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.disableDialogBT(dialog, -1);
                            Update.this.postMsg(UpdateHandler.MSG_UPDATE, null);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                // Shares its buttons and retry message, MSG_UPDATE_DOWN, with the SD-card download
                // error case below; only the title differs.
                case UpdateHandler.MSG_RETRY_UPDATEDOWN_ERROR:
                    titleId = R.string.lt_netgame_string_check_update_down_error;
                    positiveBTText = R.string.lt_netgame_string_bt_retry;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.disableDialogBT(dialog, -1);
                            Update.this.postMsg(UpdateHandler.MSG_UPDATE_DOWN, null);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                case UpdateHandler.MSG_RETRY_UPDATEDOWN_APK_SD_ERROR:
                    titleId = R.string.lt_netgame_string_check_update_down_apk_sd_error;
                    positiveBTText = R.string.lt_netgame_string_bt_retry;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.disableDialogBT(dialog, -1);
                            Update.this.postMsg(UpdateHandler.MSG_UPDATE_DOWN, null);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                // Expects the message in args[0] and the APK path in args[1]; the install button
                // gets the activity from getInstance rather than Update.this.
                case UpdateHandler.MSG_RETRY_INSTALL_APK:
                    msg = args[0];
                    final String apk = args[1];
                    positiveBTText = R.string.lt_netgame_string_bt_install;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.forceSetDialogShowing(dialog, true);
                            ActivityUtil.installAPK(Update.getInstance(), apk);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                case UpdateHandler.MSG_RETRY_UPDATEUNZIP_ERROR:
                    // The archive path from args[0] is captured and sent back with
                    // MSG_UPDATE_UNZIP when Retry is pressed.
                    final String zip = args[0];
                    titleId = R.string.lt_netgame_string_update_zip_error;
                    positiveBTText = R.string.lt_netgame_string_bt_retry;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.forceSetDialogShowing(dialog, false);
                            Update.this.postMsg(UpdateHandler.MSG_UPDATE_UNZIP, null, zip);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                case UpdateHandler.MSG_RETRY_DOWN_MISS_FAIL:
                    titleId = R.string.lt_netgame_string_down_miss_error;
                    // The whole args array is captured as the list passed back with
                    // MSG_COMP_DOWN_MISS; an empty array is passed on as is.
                    final String[] losts = args;
                    positiveBTText = R.string.lt_netgame_string_bt_retry;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Update.this.postMsg(UpdateHandler.MSG_COMP_DOWN_MISS, null, losts);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                case UpdateHandler.MSG_RETRY_DOWN_INDEX_FAIL:
                    titleId = R.string.lt_netgame_string_down_index_error;
                    positiveBTText = R.string.lt_netgame_string_bt_retry;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry posts MSG_COMP_DOWN_INDEX with no extra strings.
                            Update.this.postMsg(UpdateHandler.MSG_COMP_DOWN_INDEX, null);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                // Needs three args, which Retry reposts in the same order with MSG_DOWN_PART, the
                // same message onCreate posts for a part download.
                case UpdateHandler.MSG_RETRY_DOWN_PART_FAIL:
                    titleId = R.string.lt_netgame_string_down_part_error;
                    final String part = args[0];
                    final String name = args[1];
                    final String url = args[2];
                    positiveBTText = R.string.lt_netgame_string_bt_retry;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Update.this.postMsg(UpdateHandler.MSG_DOWN_PART, null, part, name, url);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                case UpdateHandler.MSG_RETRY_UNZIP_PART:
                    titleId = R.string.lt_netgame_string_unzip_part_error;
                    // Needs two args, reposted in order with MSG_UNZIP_PART after
                    // forceSetDialogShowing is passed false.
                    final String part2 = args[0];
                    final String zip2 = args[1];
                    positiveBTText = R.string.lt_netgame_string_bt_retry;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.forceSetDialogShowing(dialog, false);
                            Update.this.postMsg(UpdateHandler.MSG_UNZIP_PART, null, part2, zip2);
                        }
                    };
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                // Has only an OK button, and it closes the app; the text comes from args[0] under
                // the default warm-tip title.
                case UpdateHandler.MSG_RETRY_TIP_APK_UPADTE:
                    msg = args[0];
                    positiveBTText = R.string.lt_netgame_string_bt_ok;
                    positiveL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
                // Unknown retry types get only an exit button, so the user cannot retry.
                default:
                    titleId = R.string.lt_netgame_string_unkonw_retry;
                    negativeBTText = R.string.lt_netgame_string_bt_exit;
                    negativeL = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetGameApp.getInstance().finishApp();
                        }
                    };
                    break;
            }
            // Cases that set only a message fall back to the warm-tip title.
            if (titleId != -1)
                b.setTitle(titleId);
            else
                b.setTitle(R.string.lt_netgame_string_title_warmtip);
            if (msg != null)
                b.setMessage(msg);
            if (positiveBTText != -1)
                b.setPositiveButton(positiveBTText, positiveL);
            if (neutralBTText != -1)
                b.setNeutralButton(neutralBTText, neutralL);
            if (negativeBTText != -1)
                b.setNegativeButton(negativeBTText, negativeL);
            b.setCancelable(false);
            // show() returns the dialog, which is stored for the showing check on the next call.
            updateDialog = b.show();
        }
    }

    /**
     * Joins all string resources first and then the raw strings, e.g. ids for "A" and "B" plus "c"
     * give "ABc"; if both are null or empty the toast is blank.
     */
    public void showToast(int[] strIds, String... strings) {
        String toast = "";
        if (strIds != null) {
            for (int strId : strIds) {
                toast += getString(strId);
            }
        }
        if (strings != null) {
            for (String string : strings) {
                toast += string;
            }
        }
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int strId) {
        // The strings varargs receives an empty array here, so only the one resource text is
        // shown.
        showToast(new int[]{strId});
    }

    /**
     * Empty body: calls have no effect.
     */
    public void refreshNetLock(boolean locked) {

    }


    /**
     * Returning false without calling super skips Activity's default key handling, so Back does
     * not close this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the id that onOptionsItemSelected matches to close the app.
        menu.add(0, 0, 0, R.string.lt_netgame_string_menu_exit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                NetGameApp.getInstance().finishApp();
                break;
        }
        // super still runs after finishApp and supplies the return value.
        return super.onOptionsItemSelected(item);
    }

    public void refreshVerText(String... strings) {
        // Fewer than three strings leave the text unchanged; strings after the third are ignored.
        int s = 3;
        if (strings.length >= s) {
            TextView tv = (TextView) findViewById(R.id.lt_netgame_update_version_text);
            String stringp = getString(R.string.lt_netgame_string_tip_version_text);
            // String.replace swaps every occurrence, e.g. with ("1.0","1.2","3MB") each $0$
            // becomes 1.0, each $1$ 1.2 and each $2$ 3MB in the resource template.
            stringp = stringp.replace("$0$", strings[0]);
            stringp = stringp.replace("$1$", strings[1]);
            stringp = stringp.replace("$2$", strings[2]);
            tv.setText(stringp);
        }
    }


    /**
     * 更新消息
     */
    public void refreshProText(int[] strIds, String... strings) {
        // Builds the text like showToast, resources first and then strings, but sets it on the
        // progress label; with no input the label is cleared.
        TextView tv = (TextView) findViewById(R.id.lt_netgame_update_progress_text);
        String toast = "";
        if (strIds != null) {
            for (int strId : strIds) {
                toast += getString(strId);
            }
        }
        if (strings != null) {
            for (String string : strings) {
                toast += string;
            }
        }
        tv.setText(toast);
    }

    /**
     * 更新进度条，-1隐藏
     */
    public void refreshProBar(int per) {
        // -1 hides the bar with INVISIBLE, which keeps its layout space; any other value shows it
        // if needed and is passed to setProgress, so its range is set by the bar's own max.
        ProgressBar pb = (ProgressBar) findViewById(R.id.lt_netgame_update_progress_bar1);
        if (per == -1) {
            pb.setVisibility(View.INVISIBLE);
        } else {
            if (per != -1 && pb.getVisibility() != View.VISIBLE) {
                pb.setVisibility(View.VISIBLE);
            }
            pb.setProgress(per);
        }
    }

    private void setBackground(int resBack) {
        // Decodes the whole resource into a new Bitmap on each call and sets it as the root
        // layout's background.
        Bitmap b = BitmapFactory.decodeResource(this.getResources(), resBack);
        findViewById(R.id.lt_netgame_layout_update).setBackgroundDrawable(new BitmapDrawable(b));
    }

    /**
     * Clears the drawables on the root layout and the progress bar, then asks for garbage
     * collection; any exception is logged and not rethrown, so onDestroy goes on to its remaining
     * steps.
     */
    private void release() {
        try {
            findViewById(R.id.lt_netgame_layout_update).setBackgroundDrawable(null);
            ((ProgressBar) findViewById(R.id.lt_netgame_update_progress_bar1)).setProgressDrawable(null);
            System.gc();
        } catch (Exception e) {
            LTLog.printStackTrace(e);
        }
    }
}
