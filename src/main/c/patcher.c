/*
 * libPatcher：com.lt.netgame.util.UpdatePatcher.packApk 的本地实现。
 * 用 bsdiff 补丁（BSDIFF40 格式：32 字节头，随后是 bzip2 压缩的 control/diff/extra 三块）
 * 把旧文件合成新文件。成功返回 0，失败返回 -1。
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* 8 字节小端，最高位为符号位 */
static long long offtin(const unsigned char *b)
{
	long long y = b[7] & 0x7f;
	for (int i = 6; i >= 0; i--)
		y = y * 256 + b[i];
	return (b[7] & 0x80) ? -y : y;
}

static unsigned char *readAll(const char *path, long *len)
{
	FILE *f = fopen(path, "rb");
	unsigned char *buf = NULL;
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
			&& (buf = malloc(*len + 1)) != NULL && fread(buf, 1, *len, f) != (size_t) *len) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	return buf;
}

/* 从 bzip2 流中解出恰好 n 字节，数据不够返回 -1 */
static int bzRead(bz_stream *s, unsigned char *out, long long n)
{
	s->next_out = (char *) out;
	s->avail_out = (unsigned int) n;
	while (s->avail_out > 0) {
		int r = BZ2_bzDecompress(s);
		if ((r != BZ_OK && r != BZ_STREAM_END) || (s->avail_out > 0 && (r == BZ_STREAM_END || s->avail_in == 0)))
			return -1;
	}
	return 0;
}

static int patch(const char *oldPath, const char *newPath, const char *patchPath)
{
	unsigned char *p, *old = NULL, *out = NULL, c[24];
	long plen, oldLen;
	long long ctl[3], newLen, newPos = 0, oldPos = 0, i;
	bz_stream s[3];
	int n = 0, ret = -1;

	if ((p = readAll(patchPath, &plen)) == NULL)
		return -1;
	if (plen < 32 || memcmp(p, "BSDIFF40", 8) != 0)
		goto end;
	long long start[4] = { 32, 32 + offtin(p + 8), start[1] + offtin(p + 16), plen };
	newLen = offtin(p + 24);
	if (start[1] < 32 || start[2] < start[1] || start[2] > plen || newLen < 0 || newLen > 0x7fffffff)
		goto end;
	if ((old = readAll(oldPath, &oldLen)) == NULL || (out = malloc(newLen + 1)) == NULL)
		goto end;
	memset(s, 0, sizeof(s));
	for (; n < 3; n++) {
		if (BZ2_bzDecompressInit(&s[n], 0, 0) != BZ_OK)
			goto end;
		s[n].next_in = (char *) p + start[n];
		s[n].avail_in = (unsigned int) (start[n + 1] - start[n]);
	}
	while (newPos < newLen) {
		/* control 三元组：diff 长度，extra 长度，旧文件读位置的偏移 */
		if (bzRead(&s[0], c, 24) != 0)
			goto end;
		for (i = 0; i < 3; i++)
			ctl[i] = offtin(c + 8 * i);
		if (ctl[0] < 0 || ctl[1] < 0 || ctl[0] > newLen - newPos || ctl[1] > newLen - newPos - ctl[0])
			goto end;
		/* diff 块与旧文件逐字节相加 */
		if (bzRead(&s[1], out + newPos, ctl[0]) != 0)
			goto end;
		for (i = 0; i < ctl[0]; i++)
			if (oldPos + i >= 0 && oldPos + i < oldLen)
				out[newPos + i] += old[oldPos + i];
		newPos += ctl[0];
		oldPos += ctl[0];
		/* extra 块原样拷贝 */
		if (bzRead(&s[2], out + newPos, ctl[1]) != 0)
			goto end;
		newPos += ctl[1];
		oldPos += ctl[2];
	}
	FILE *f = fopen(newPath, "wb");
	if (f != NULL) {
		ret = fwrite(out, 1, newLen, f) == (size_t) newLen ? 0 : -1;
		if (fclose(f) != 0)
			ret = -1;
	}
end:
	while (n-- > 0)
		BZ2_bzDecompressEnd(&s[n]);
	free(out);
	free(old);
	free(p);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_lt_netgame_util_UpdatePatcher_packApk(JNIEnv *env, jclass cls,
		jstring oldApk, jstring newApk, jstring patchFile)
{
	if (oldApk == NULL || newApk == NULL || patchFile == NULL)
		return -1;
	const char *o = (*env)->GetStringUTFChars(env, oldApk, NULL);
	const char *w = (*env)->GetStringUTFChars(env, newApk, NULL);
	const char *pa = (*env)->GetStringUTFChars(env, patchFile, NULL);
	int ret = patch(o, w, pa);
	(*env)->ReleaseStringUTFChars(env, oldApk, o);
	(*env)->ReleaseStringUTFChars(env, newApk, w);
	(*env)->ReleaseStringUTFChars(env, patchFile, pa);
	return ret;
}
