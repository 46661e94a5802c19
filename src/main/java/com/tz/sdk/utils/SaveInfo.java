/*
 * Persists account credentials and an info string in several stores. saveData keeps the account
 * with a CyptoUtils-encrypted password and a millisecond timestamp in DataHelper, updating an
 * existing row or inserting a new one. writeDataInfo and readDataInfo write the Utils.getInfoData
 * text to mydata/info.txt on external storage, replacing it each time, and read it back through
 * Utils.decode. saveInfo stores the encrypted info under key "data" in the "info" preferences and
 * mirrors the same ciphertext to com/tz/sdk/tz.xxx; getInfo reads the preferences first and falls
 * back to that file.
 */
package com.tz.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.tz.sdk.db.DataHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class SaveInfo {
    /**
     * Resolved once when the class loads.
     */
    private static String SD_CARD_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/mydata/";
    private static String FILE_NAME = "info.txt";

    public static void saveData(Context context, String account, String pwd) {
        String p = CyptoUtils.encrypt(pwd);
        DataHelper d = new DataHelper(context);
        boolean flag = d.isExist(account); // 判断是否已经存在该账号
        // Updating an existing account keeps one row per account; the timestamp is the current
        // time in milliseconds as a decimal string.
        if (flag) {
            d.update(account, p, new Date().getTime() + "");
        } else {
            d.insert(account, p, new Date().getTime() + "");
        }
        d.close();
    }

    /**
     * Any failure, including from Utils.getInfoData, is caught and reported with a "write error"
     * toast.
     */
    public static void writeDataInfo(Context context, String account,
                                     String pwd) {
        try {
            String result = Utils.getInfoData(account, pwd);
            outputData(result, createFile());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "write error", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Overwrites the file with result using FileWriter's default charset.
     */
    private static void outputData(String result, File file) throws IOException {
        FileWriter fw = new FileWriter(file);
        fw.write(result);
        fw.flush();
        fw.close();
    }

    /**
     * Returns an empty info.txt: the directory is created when missing, otherwise any existing
     * file is deleted and recreated.
     */
    private static File createFile() throws IOException {
        File file = new File(SD_CARD_PATH);
        File file2 = new File(SD_CARD_PATH + FILE_NAME);
        if (!file.exists()) {
            file.mkdirs();
            file2.createNewFile();
        } else {
            file2.delete();
            file2.createNewFile();
        }
        return file2;

    }

    /**
     * Returns an empty string when the file is absent or reading fails.
     */
    public static String readDataInfo(Context context) {
        String data = "";
        if (checkFile()) {
            try {
                data = inputData(context);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "read erro", Toast.LENGTH_SHORT).show();
            }

        }
        return data;
    }

    private static boolean checkFile() {
        File file = new File(SD_CARD_PATH + FILE_NAME);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Reads one char at a time with the default charset, then hands the whole text to
     * Utils.decode.
     */
    private static String inputData(Context context) throws IOException {
        File file = new File(SD_CARD_PATH + FILE_NAME);
        FileReader in = new FileReader(file);
        StringBuffer sb = new StringBuffer();
        int n;
        while ((n = in.read()) != -1) {
            sb.append((char) n);
        }
        in.close();
        return Utils.decode(context, sb.toString());

    }

    /**
     * 加密后保存到 SharedPreferences，并同时写入外部存储
     *
     * @param context
     * @param info
     */
    public static void saveInfo(Context context, String info) {
        String str = CyptoUtils.encrypt(info);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "info", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("data", str);
        edit.commit();
        // The file gets the same ciphertext as the preference, so getInfo can decrypt either
        // source the same way.
        saveInfo2File(str);
    }

    /**
     * Returns null when neither the preference nor the file yields ciphertext.
     */
    public static String getInfo(Context context) {
        String result = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "info", context.MODE_PRIVATE);
        String cipherText = sharedPreferences.getString("data", null);
        if (cipherText != null && !TextUtils.isEmpty(cipherText)) {
            result = CyptoUtils.decrypt(cipherText);
        } else {
            // Used when the preference is missing or empty.
            cipherText = readInfofromFile();
            if (cipherText != null) {
                result = CyptoUtils.decrypt(cipherText);
            }
        }
        return result;
    }

    /**
     * 将内容写入外部存储的 tz.xxx 文件
     *
     * @param info
     */
    public static void saveInfo2File(String info) {
        try {
            String fileName = "tz.xxx";
            // Nothing is written when external storage is not mounted.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                // mkdirs creates the nested com/tz/sdk directories under external storage in one
                // call.
                String savePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + "com/tz/sdk";
                File updateFile = new File(savePath);
                if (!updateFile.exists()) {
                    updateFile.mkdirs();
                }
                String path = updateFile + "/" + fileName;

                FileOutputStream fos = new FileOutputStream(path);
                // getBytes uses the default charset, matching the new String in readInfofromFile.
                fos.write(info.getBytes());
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when storage is unmounted, the file is missing, or reading fails; a missing
     * file surfaces as a caught exception.
     */
    public static String readInfofromFile() {
        String str = null;
        try {
            String fileName = "tz.xxx";
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                String savePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + "com/tz/sdk";
                String path = savePath + "/" + fileName;

                File file = new File(path);
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                fis.close();
                baos.close();
                str = new String(baos.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return str;
    }
}
