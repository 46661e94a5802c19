/*
 * Drives the update screen end to end. Each test writes the scripted server answers to
 * answers.json in a temporary root, launches the app from its launcher Intent, and steps the
 * device until a condition holds. It then checks the files, .config properties and preferences
 * that the update left behind. answers always holds the base entry read from
 * stubs/update/answers.json, and answer adds one update kind under version "2". serve places a
 * file under the root's files folder and returns its URL.
 */
package com.lt.netgame.activity;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.lt.netgame.util.ApkInfo;
import com.lt.netgame.util.DownInfo;
import com.lt.netgame.util.FileUtil;
import com.solrolin.xiyou.install.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
import standin.Servers;
import standin.UpdateServer;

/** The update screen's jobs, from the app's start (Logo → Update) against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Base URL for served files; serve maps each name below it to files/<name> in the temporary
	 * root.
	 */
	private static final String FILES = "http://netcheck.example/files/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private Device device;
	private JSONObject answers, base;

	/** A new start of the app, and the app's end after it: nothing left from another run. */
	@Before
	@After
	public void reset() {
		// Nulls the static instance field of each of these four classes, so no state from one test
		// reaches the next.
		for (Class<?> c : new Class<?>[] {Game.class, Update.class, ApkInfo.class, DownInfo.class}) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}

	@Before
	public void setUp() throws Exception {
		Servers.start();
		// The update server reads answers.json and served files from this root. logs is cleared so
		// a check like contains("start") sees only this test's entries.
		UpdateServer.root = tmp.getRoot();
		UpdateServer.logs.clear();
		// answers holds this same base object, so a test can change base in place any time before
		// start writes the answers out.
		base = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/update/answers.json")), "UTF-8")).getJSONObject("base");
		answers = new JSONObject().put("base", base);
		// Wi-Fi is the default network; the no-network and mobile tests change it before start.
		Device.state(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void noNetworkDialogThenRetryAndStep7000CopiesNewerEngine() throws Exception {
		// With state -1 set, the no-network dialog is expected on start.
		Device.state(-1);
		File so = data("gamelibs/libGame.so");
		so.getParentFile().mkdirs();
		Files.write(so.toPath(), new byte[] {1}); // an engine older than the APK's: no nativever saved
		start();
		AlertDialog d = dialog(R.string.lt_netgame_string_no_network);
		// The neutral button must open the wireless settings screen. After Wi-Fi is back, the
		// positive button retries and shows the network-ok toast.
		click(d, BUTTON_NEUTRAL);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		Device.state(ConnectivityManager.TYPE_WIFI);
		click(d, BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.lt_netgame_string_toast_network_ok), ShadowToast.getTextOfLatestToast());
		await(() -> device.top() instanceof Game);
		// The one-byte libGame.so must be replaced by the APK's asset copy, with nativever saved
		// as 1.
		assertArrayEquals(read(app.getAssets().open("gamelibs/libGame.so")), Files.readAllBytes(so.toPath()));
		assertEquals("1", nativeVer());
	}

	@Test
	public void sdCardRemovedGivesItsDialog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		dialog(R.string.lt_netgame_string_sdcard_removed);
	}

	@Test
	public void upToDateStartsGameWithConfigFromAnswer() throws Exception {
		start();
		await(() -> device.top() instanceof Game && UpdateServer.logs.contains("start"));
		Properties p = config();
		String[] keys = {"gameServerUrl", "server_url", "serverListUrl", "server_list_url", "part2Url", "part2_down_url",
				"wx", "wx_key", "xf", "use_iflytek"};
		// keys pairs each answer field with its .config property, e.g. base's gameServerUrl must
		// equal the property server_url.
		for (int i = 0; i < keys.length; i += 2) {
			assertEquals(base.getString(keys[i]), p.getProperty(keys[i + 1]));
		}
		assertTrue(data("gamelibs/libGame.so").exists());
	}

	@Test
	public void resourceUpdateWarnsOnMobileThenUnzipsAndChecksAgain() throws Exception {
		Device.state(ConnectivityManager.TYPE_MOBILE);
		// 5,300,000 random bytes barely compress, so the zip stays about that size; on mobile data
		// the warning dialog is expected before the download starts.
		byte[] big = new byte[5300000];
		new Random(1).nextBytes(big);
		byte[] zip = zip("img/big.bin", big);
		answer("res", "updateFlag", 2, "updateVer", "2", "updateUrl", serve("res_2.zip", zip),
				"updateSize", "" + zip.length, "updateName", "res_2.zip.dat");
		start();
		List<String> texts = new ArrayList<String>();
		((TextView) device.top().findViewById(R.id.lt_netgame_update_progress_text)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				texts.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		AlertDialog d = dialog(R.string.lt_netgame_string_title_warmtip);
		String warning = app.getString(R.string.lt_netgame_string_zip_wifi_warning);
		// The warning string holds a $ that the app fills in, so only the part before the first $
		// is compared.
		assertTrue(shadowOf(d).getMessage().toString().startsWith(warning.substring(0, warning.indexOf('$'))));
		click(d, BUTTON_POSITIVE);
		await(() -> device.top() instanceof Game);
		assertArrayEquals(big, Files.readAllBytes(ext("resource/img/big.bin").toPath()));
		// After unzipping, res_ver_code in .config must be the answer's updateVer, 2.
		assertEquals("2", config().getProperty("res_ver_code"));
		assertTrue(texts.stream().anyMatch(t -> t.startsWith(app.getString(R.string.lt_netgame_string_tip_down_zip)) && t.contains("KB/")));
	}

	@Test
	public void apkPatchAppliedToInstalledApkThenInstall() throws Exception {
		// The answer offers a bsdiff patch from the installed APK to the same bytes plus 64 zero
		// bytes, and the installed file must equal that new APK exactly.
		byte[] now = apk(null, false);
		start();
		AlertDialog d = dialog(R.string.lt_netgame_string_title_warmtip);
		// The $ in the install message is replaced by the new version, 2.
		assertEquals(app.getString(R.string.lt_netgame_string_install_new_apk).replace("$", "2"), shadowOf(d).getMessage().toString());
		assertArrayEquals(now, Files.readAllBytes(install(d, "download/temp.apk")));
	}

	@Test
	public void apkPatchFailingSwitchesToFullApk() throws Exception {
		// A wrong patchSha1 makes the patched APK fail its check. After the retry on the
		// download-error dialog, the full APK is expected instead.
		byte[] now = apk("0000", true);
		start();
		click(dialog(R.string.lt_netgame_string_check_update_down_error), BUTTON_POSITIVE);
		assertArrayEquals(now, Files.readAllBytes(install(dialog(R.string.lt_netgame_string_title_warmtip), "download/xiyou_2.apk")));
	}

	@Test
	public void apkWithoutPatchUpdateDownloadsFullApk() throws Exception {
		// With patchUpdate 0 in base, the patch must not be used and the full APK is downloaded.
		base.put("patchUpdate", 0);
		byte[] now = apk(null, true);
		start();
		assertArrayEquals(now, Files.readAllBytes(install(dialog(R.string.lt_netgame_string_title_warmtip), "download/xiyou_2.apk")));
	}

	@Test
	public void apkSoftUpdateGivesItsDialog() throws Exception {
		// apkForceUpdate 0 must give the optional-update message with the version in place of $.
		base.put("apkForceUpdate", 0);
		apk(null, true);
		start();
		AlertDialog d = dialog(R.string.lt_netgame_string_title_warmtip);
		assertEquals(app.getString(R.string.lt_netgame_string_apk_update_tips).replace("$", "2"), shadowOf(d).getMessage().toString());
	}

	@Test
	public void enginePatchAppliedToLibGame() throws Exception {
		engineUpdate(1);
	}

	@Test
	public void engineFullZipUnpackedIntoGamelibs() throws Exception {
		engineUpdate(0);
	}

	@Test
	public void resourceCheckDownloadsMissingFilesOfOwnParts() throws Exception {
		// With resCmpCheck 1, index.res is fetched and the listed files of the parts the app has
		// are downloaded when missing.
		base.put("resCmpCheck", 1);
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(index);
		// The index starts with its part count, 2, as a short; each part then follows in the
		// layout that part() writes.
		out.writeShort(2);
		part(out, 3, "p3/c.png"); // not a part the app has
		part(out, 1, "ini/gameset.init", "img/a.png");
		serve("index.res", index.toByteArray());
		serve("p3/c.png", new byte[] {3});
		serve("img/a.png", new byte[] {1, 2});
		start();
		await(() -> device.top() instanceof Game);
		assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(ext("resource/img/a.png").toPath()));
		// Part 3's file must not be fetched, while part 1's img/a.png arrives with its two bytes
		// and index.res is kept.
		assertFalse(ext("resource/p3/c.png").exists());
		assertTrue(ext("resource/index.res").exists());
	}

	@Test
	public void partDownloadFromGameReturnsToGame() throws Exception {
		String url = serve("part2.zip", zip("p2/b.png", new byte[] {2}));
		start();
		await(() -> device.top() instanceof Game);
		Activity game = device.top();
		Update first = Update.getInstance();
		// Asks for part 2 from inside the game. A new Update instance must download and unzip it,
		// then leave only Game on the device's activity list.
		ApkInfo.getInstance().callPartDown(2, "part2.zip", url);
		await(() -> Update.getInstance() != first && device.activities.size() == 1);
		assertSame(game, device.top());
		assertArrayEquals(new byte[] {2}, Files.readAllBytes(ext("resource/p2/b.png").toPath()));
		// res_parts lists the parts now present: part 1, then the added part 2.
		assertEquals("1,2", config().getProperty("res_parts"));
	}

	@Test
	public void errorsGiveTheirDialogsAndRetryTriesAgain() throws Exception {
		byte[] zip = zip("txt/a.txt", new byte[] {1});
		answer("res", "updateFlag", 2, "updateVer", "2", "updateUrl", FILES + "res_2.zip", "updateSize", "1", "updateName", "res_2.zip.dat");
		// A fresh empty folder as root has no answers.json, so the check request fails and the
		// check-error dialog is expected.
		UpdateServer.root = tmp.newFolder(); // the server has no answers: it fails
		start();
		AlertDialog d = dialog(R.string.lt_netgame_string_check_update_error);
		UpdateServer.root = tmp.getRoot();
		click(d, BUTTON_POSITIVE);
		d = dialog(R.string.lt_netgame_string_check_update_down_error); // res_2.zip not there
		// Three bytes starting with PK are served: the download succeeds, but unzipping fails with
		// the zip-error dialog.
		serve("res_2.zip", new byte[] {'P', 'K', 0});
		click(d, BUTTON_POSITIVE);
		d = dialog(R.string.lt_netgame_string_update_zip_error);
		// A valid zip is written over the downloaded file, so the retry must unzip it and reach
		// the game.
		Files.write(ext("download/res_2.zip").toPath(), zip);
		click(d, BUTTON_POSITIVE);
		await(() -> device.top() instanceof Game);
		assertTrue(ext("resource/txt/a.txt").exists());
	}

	@Test
	public void updateTestFileReadFromAppFilesOnly() throws Exception {
		// %s is filled with a copy of base whose serverListUrl differs per location. One file goes
		// to external storage and the other to the app's files folder; only the second value may
		// reach server_list_url.
		String test = "{\"apkVer\":0,\"soVer\":0,\"resVer\":99,\"resJson\":%s}";
		Files.write(new File(Environment.getExternalStorageDirectory(), ApkInfo.LT_GAME_TEST_UPDATE).toPath(),
				String.format(test, new JSONObject(base.toString()).put("serverListUrl", "http://sd.example/list")).getBytes("UTF-8"));
		Files.write(new File(app.getFilesDir(), ApkInfo.LT_GAME_TEST_UPDATE).toPath(),
				String.format(test, new JSONObject(base.toString()).put("serverListUrl", "http://own.example/list")).getBytes("UTF-8"));
		start();
		await(() -> device.top() instanceof Game);
		assertEquals("http://own.example/list", config().getProperty("server_list_url"));
	}

	@Test
	public void testServerListReadFromAppFilesOnly() throws Exception {
		// The file on external storage must not change the URL, while the one in the app's files
		// folder must.
		ApkInfo.getInstance().setServerListUrl(base.getString("serverListUrl"));
		Files.write(new File(Environment.getExternalStorageDirectory(), "ltnetgametestserverlist").toPath(), "http://sd.example/list".getBytes());
		assertEquals(base.getString("serverListUrl"), ApkInfo.getInstance().getServerListUrl());
		Files.write(new File(app.getFilesDir(), "ltnetgametestserverlist").toPath(), "http://own.example/list".getBytes());
		assertEquals("http://own.example/list", ApkInfo.getInstance().getServerListUrl());
	}

	@Test
	public void newUserUnsetBeforeAnyAnswer() {
		assertEquals(-1, ApkInfo.getInstance().getNewUser());
	}

	@Test
	public void resourceUpdateUnderCommaDecimalLocale() throws Exception {
		Locale before = Locale.getDefault();
		// GERMANY formats decimals with a comma; the resource update must still finish under it.
		Locale.setDefault(Locale.GERMANY);
		try {
			answer("res", "updateFlag", 2, "updateVer", "2", "updateUrl", serve("res_2.zip", zip("txt/a.txt", new byte[] {1})),
					"updateSize", "139", "updateName", "res_2.zip.dat");
			start();
			await(() -> device.top() instanceof Game);
			assertTrue(ext("resource/txt/a.txt").exists());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void copyFileKeepsEveryReadOfAZipEntry() throws Exception {
		// 300,000 random bytes in one zip entry; the copied file must equal all of them, however
		// the entry stream splits its reads.
		byte[] data = new byte[300000];
		new Random(2).nextBytes(data);
		File z = tmp.newFile(), out = tmp.newFile();
		Files.write(z.toPath(), zip("a.bin", data));
		try (ZipFile zf = new ZipFile(z)) {
			FileUtil.copyFile(zf.getInputStream(zf.getEntry("a.bin")), out.getPath(), 1);
		}
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
	}

	/**
	 * patch 1 serves only the bsdiff patch, and patch 0 only the zipped library. Either way,
	 * libGame.so must become the asset copy plus 64 zero bytes, with nativever saved as 2.
	 */
	private void engineUpdate(int patch) throws Exception {
		base.put("soPatchUpdate", patch);
		byte[] old = read(app.getAssets().open("gamelibs/libGame.so")), now = Arrays.copyOf(old, old.length + 64);
		byte[] diff = bsdiff(old, now), zip = zip("libGame.so", now);
		// only the file the update takes is served
		answer("so", "updateFlag", 3, "soVer", "2", "soPatchName", "libGame.so.patch.dat",
				"soPatchUrl", patch == 1 ? serve("libGame.so.patch", diff) : FILES, "soPatchSize", "" + diff.length, "soPatchSha1", sha1(now),
				"soName", "libGame.so.zip.dat", "soUrl", patch == 0 ? serve("libGame.so.zip", zip) : FILES, "soSize", "" + zip.length);
		start();
		await(() -> device.top() instanceof Game);
		assertArrayEquals(now, Files.readAllBytes(data("gamelibs/libGame.so").toPath()));
		assertEquals("2", nativeVer());
	}

	/** An APK update, the installed APK with bytes added; the full APK is served if asked. */
	private byte[] apk(String sha1, boolean full) throws Exception {
		byte[] old = Files.readAllBytes(Paths.get(app.getApplicationInfo().sourceDir)), now = Arrays.copyOf(old, old.length + 64);
		byte[] diff = bsdiff(old, now);
		// patchSha1 is the uppercase hex SHA-1 of the new APK, unless a different value is passed
		// to make the patched file fail its check.
		answer("apk", "updateFlag", 1, "installVer", "2", "patchUrl", serve("xiyou_2.patch", diff), "patchSize", "" + diff.length,
				"patchName", "xiyou_2.patch.dat", "installUrl", full ? serve("xiyou_2.apk", now) : FILES, "installSize", "" + now.length,
				"installName", "xiyou_2.apk.dat", "patchSha1", sha1 == null ? sha1(now) : sha1);
		return now;
	}

	/** Clicks Install; the system installer gets the APK, which is returned. */
	private java.nio.file.Path install(AlertDialog d, String apk) {
		click(d, BUTTON_POSITIVE);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The installer Intent must point at exactly this file under the app's external folder.
		assertEquals(ext(apk), new File(i.getData().getPath()));
		return ext(apk).toPath();
	}

	private void start() throws Exception {
		// answers is written at each start, so whatever base and answers hold at this moment is
		// what the server returns.
		Files.write(new File(tmp.getRoot(), "answers.json").toPath(), answers.toString().getBytes("UTF-8"));
		device = new Device();
		// Each start uses a fresh Device and the launcher Intent, and returns once Update is on
		// top.
		device.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		await(() -> device.top() instanceof Update);
	}

	private void await(BooleanSupplier done) throws Exception {
		// At most 600 steps of 50 ms device time, 30 s in all, before the final assert fails the
		// test.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			device.run(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Only the latest alert dialog is checked: it must be showing with exactly this title, so an
	 * older dialog with the same title does not count once a newer one exists.
	 */
	private AlertDialog dialog(int title) throws Exception {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && app.getString(title).equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling the main looper runs what the click posted before the test looks again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void answer(String kind, Object... fields) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < fields.length; i += 2) {
			// fields alternate name and value, so ("updateFlag", 2, "updateVer", "2") gives
			// updateFlag=2 and updateVer="2".
			o.put((String) fields[i], fields[i + 1]);
		}
		// Every update these tests offer is keyed by version "2".
		answers.put(kind, new JSONObject().put("2", o));
	}

	private String serve(String name, byte[] data) throws IOException {
		File f = new File(tmp.getRoot(), "files/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return FILES + name;
	}

	private File ext(String path) {
		// External files live on the external storage root, in a folder named after the package.
		return new File(Environment.getExternalStorageDirectory(), "letanggame/" + app.getPackageName() + "/" + path);
	}

	private File data(String path) {
		// The parent of getFilesDir is the app's data folder, which holds gamelibs/libGame.so.
		return new File(app.getFilesDir().getParent(), path);
	}

	private Properties config() throws IOException {
		Properties p = new Properties();
		// .config is a properties file in the app's external folder, loaded here to read keys such
		// as res_ver_code and server_list_url.
		try (InputStream in = new FileInputStream(ext(".config"))) {
			p.load(in);
		}
		return p;
	}

	private String nativeVer() {
		return app.getSharedPreferences(app.getPackageName(), 0).getString("nativever", null);
	}

	private byte[] bsdiff(byte[] old, byte[] now) throws Exception {
		File o = tmp.newFile(), n = tmp.newFile(), p = tmp.newFile();
		Files.write(o.toPath(), old);
		Files.write(n.toPath(), now);
		// Runs the bsdiff command on the host; it must be on the PATH, since a non-zero exit fails
		// the test.
		assertEquals(0, new ProcessBuilder("bsdiff", o.getPath(), n.getPath(), p.getPath()).inheritIO().start().waitFor());
		return Files.readAllBytes(p.toPath());
	}

	/** One part of index.res: its number, its file count, the length of its names, the names. */
	private static void part(DataOutputStream out, int part, String... files) throws IOException {
		ByteArrayOutputStream names = new ByteArrayOutputStream();
		for (String f : files) {
			new DataOutputStream(names).writeUTF(f);
		}
		out.writeShort(part);
		out.writeShort(files.length);
		// The name block's length is written as a long, followed by the names from writeUTF, each
		// a 2-byte length plus its bytes. "img/a.png" takes 2 + 9 = 11 bytes, and
		// "ini/gameset.init" takes 2 + 16 = 18, so part 1's length is 29.
		out.writeLong(names.size());
		names.writeTo(out);
	}

	private static byte[] zip(String name, byte[] data) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry(name));
			z.write(data);
		}
		return b.toByteArray();
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream i = in) {
			// try-with-resources closes the given stream once Servers.read has returned its bytes.
			return Servers.read(i);
		}
	}

	private static String sha1(byte[] b) throws Exception {
		// %040X gives 40 uppercase hex digits with leading zeros, the form passed as patchSha1 and
		// soPatchSha1.
		return String.format("%040X", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(b)));
	}
}
