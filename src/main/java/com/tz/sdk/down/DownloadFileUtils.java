/*
 * Downloads one URL into a file using several threads. downloadFile reads the length with a plain
 * request, sizes the file to it and splits it into threadNum ranges. It runs one DownThread per
 * range, each seeking to its offset through its own RandomAccessFile, then joins them all and
 * reports once. The threads share totalReadSize through synchronized methods, the stopped flag
 * checked on every read, and error, which holds whichever failure was written last.
 */
package com.tz.sdk.down;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载：按线程数把文件分段，各段用 Range 请求(服务端须答 206)写入同一文件。
 * downloadFile() 阻塞到下载完，结果经 DownloadFileCallback 回调(成功时带已下载的字节数 Long)。
 */
public class DownloadFileUtils {
	private String url;
	private File file;
	private int threadNum;
	private DownloadFileCallback callback;
	private long fileSize;
	private long totalReadSize;
	private Exception error;
	private volatile boolean stopped;

	public DownloadFileUtils(String url, String folder, String fileName, int threadNum, DownloadFileCallback callback) {
		this.url = url;
		this.file = new File(folder, fileName);
		this.threadNum = threadNum;
		this.callback = callback;
	}

	public void downloadFile() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// getContentLength returns -1 when the server sends no length. Its int result also
			// caps sizes below 2 GiB.
			fileSize = conn.getContentLength();
			conn.disconnect();
			if (fileSize <= 0) {
				throw new IOException("文件大小未知: " + url);
			}
			// The file is preallocated to fileSize, so every thread can write its own range in
			// place.
			file.getParentFile().mkdirs();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.setLength(fileSize);
			raf.close();
			// Ceiling division: fileSize 10 with threadNum 3 gives block 4 and ranges 0–3, 4–7 and
			// 8–9. A threadNum of 0 throws ArithmeticException, which is reported through
			// downloadError.
			long block = (fileSize + threadNum - 1) / threadNum;
			Thread[] threads = new Thread[threadNum];
			for (int i = 0; i < threadNum; i++) {
				// min keeps the last range inside the file. When threads outnumber bytes, later
				// ranges end up with start past end. For example, fileSize 2 with 4 threads gives
				// block 1 and ranges 0–0, 1–1, 2–1 and 3–1.
				threads[i] = new DownThread(i * block, Math.min((i + 1) * block, fileSize) - 1);
				threads[i].start();
			}
			for (Thread thread : threads) {
				thread.join();
			}
			// A thread failure takes precedence: it is reported even if stop was also called.
			if (error != null) {
				throw error;
			}
			if (stopped) {
				throw new IOException("下载已取消");
			}
			// The value counts the bytes actually written, which equals fileSize for a complete
			// download.
			callback.downloadSuccess(Long.valueOf(totalReadSize));
		} catch (Exception e) {
			e.printStackTrace();
			callback.downloadError(e, "下载失败");
		}
	}

	/** 取消下载：各段读完当前一块即停 */
	public void stop() {
		stopped = true;
	}

	public long getFileSize() {
		return fileSize;
	}

	public synchronized long getTotalReadSize() {
		return totalReadSize;
	}

	private synchronized void addReadSize(int len) {
		totalReadSize += len;
	}

	/** 下载 [start, end] 一段 */
	private class DownThread extends Thread {
		private long start, end;

		DownThread(long start, long end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			// An empty range from the split ends the thread without any request.
			if (start > end) {
				return;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// Anything but 206 fails the range, including a 200 full body, which would not
				// match the offset being written.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("不支持分段下载: " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				raf.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				// stopped is checked before each 8 KB read. Bytes already written stay in the
				// file.
				while (!stopped && (len = in.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					addReadSize(len);
				}
				raf.close();
				in.close();
			} catch (Exception e) {
				error = e;
			}
		}
	}
}
