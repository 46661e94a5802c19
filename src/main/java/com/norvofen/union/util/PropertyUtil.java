/*
 * Loads the properties file from assets once, caches it in sConfig, and answers either single
 * lookups or a JSON dump of every entry.
 */
package com.norvofen.union.util;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 读取联运配置 assets/norvofen.properties，从不返回null
 */
public class PropertyUtil {
	private static final String CONFIG_FILE = "norvofen.properties";
	private static Properties sConfig = null;

	/**
	 * @return key的值，没有时为def（def为null时为""）；key为null时为全部配置的JSON字符串
	 */
	public static String getConfig(Context context, String key, String def) {
		Properties config = load(context);
		if (key == null) {
			// The JSONObject is built from the Properties map, so each key and value appears as a
			// string member.
			return new JSONObject(config).toString();
		}
		String value = config.getProperty(key, def);
		return value == null ? "" : value;
	}

	/**
	 * Synchronized, so concurrent first calls run one after another, and the later ones return the
	 * cached copy.
	 */
	private static synchronized Properties load(Context context) {
		if (sConfig != null) {
			return sConfig;
		}
		Properties config = new Properties();
		try {
			Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8");
			config.load(reader);
			reader.close();
			// The config is cached only after a successful read. On any failure the empty
			// Properties is returned, and the next call tries the file again.
			sConfig = config;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}
}
