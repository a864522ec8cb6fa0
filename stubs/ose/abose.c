/*
 * Stands in for the app's offline search engine, the native library "abose" behind com.draronia.ose.OSE.
 * It reads the offline package that the server replacement offers for download (made by
 * stubs/server/.../OfflineCommands.java: UTF-8 text, one record a line, "kind TAB key TAB xml") and answers
 * each call by plain string search over it, as the online commands match, letters in either case: the
 * records of the call's kind whose key holds the query (a line: the one whose key, its full name, is the
 * query first; a station's detail: those whose name is the query; a transfer: whose key is "from>to"),
 * put into the package's reply template for that kind.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *pkg;

JNIEXPORT jint JNICALL Java_com_draronia_ose_OSE_testAdd(JNIEnv *env, jobject self, jint a, jint b)
{
	return a + b;
}

JNIEXPORT void JNICALL Java_com_draronia_ose_OSE_destroy(JNIEnv *env, jobject self)
{
	free(pkg);
	pkg = NULL;
}

JNIEXPORT jboolean JNICALL Java_com_draronia_ose_OSE_bussearcherInit(JNIEnv *env, jobject self, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(p, "rb");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (f == NULL)
		return JNI_FALSE;
	fseek(f, 0, SEEK_END);
	long n = ftell(f);
	fseek(f, 0, SEEK_SET);
	char *buf = malloc(n + 2);
	buf[0] = '\n'; /* every record then starts after a newline */
	long got = fread(buf + 1, 1, n, f);
	fclose(f);
	buf[got + 1] = '\0';
	if (got != n || strncmp(buf + 1, "ABOSE1\t", 7) != 0) {
		free(buf);
		return JNI_FALSE;
	}
	free(pkg);
	pkg = buf;
	return JNI_TRUE;
}

/* Appends len bytes of s to the growing buffer *out of size *size at *used. */
static void put(char **out, size_t *size, size_t *used, const char *s, size_t len)
{
	if (*used + len + 1 > *size) {
		*size = (*used + len + 1) * 2;
		*out = realloc(*out, *size);
	}
	memcpy(*out + *used, s, len);
	*used += len;
	(*out)[*used] = '\0';
}

static void put_escaped(char **out, size_t *size, size_t *used, const char *s)
{
	for (; *s; s++) {
		if (*s == '<')
			put(out, size, used, "&lt;", 4);
		else if (*s == '>')
			put(out, size, used, "&gt;", 4);
		else if (*s == '&')
			put(out, size, used, "&amp;", 5);
		else
			put(out, size, used, s, 1);
	}
}

/* Whether the n bytes of a and b are the same, ASCII letters in either case. */
static int same(const char *a, const char *b, size_t n)
{
	for (; n > 0; n--, a++, b++) {
		char x = *a >= 'A' && *a <= 'Z' ? *a + 32 : *a, y = *b >= 'A' && *b <= 'Z' ? *b + 32 : *b;
		if (x != y)
			return 0;
	}
	return 1;
}

/*
 * Appends to the body the records of that kind whose key is the query (which 1), holds it (0), or holds it
 * without being it (2); their count.
 */
static int collect(char kind, const char *query, int which, char **body, size_t *bsize, size_t *bused)
{
	char head[5] = { '\n', kind, '\t', '\0' };
	int count = 0;
	for (char *r = strstr(pkg, head); r != NULL; r = strstr(r + 1, head)) {
		char *key = r + 3, *tab = strchr(key, '\t'), *end = strchr(key, '\n');
		if (tab == NULL || end == NULL || tab > end)
			continue;
		size_t klen = tab - key, qlen = strlen(query);
		int equal = klen == qlen && same(key, query, klen), holds = equal;
		for (size_t i = 0; !holds && i + qlen <= klen; i++)
			holds = same(key + i, query, qlen);
		if (which == 1 ? equal : holds && !(which == 2 && equal)) {
			put(body, bsize, bused, tab + 1, end - tab - 1);
			count++;
		}
	}
	return count;
}

/*
 * The reply for one search: the records of that kind whose key holds the query; exact 1: whose key is
 * the query; exact 2: those whose key holds it, the ones whose key is the query first.
 */
static jstring answer(JNIEnv *env, char kind, const char *query, int exact)
{
	if (pkg == NULL)
		return (*env)->NewStringUTF(env, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				"<root><status>500</status><info>离线数据未初始化</info></root>");
	char whead[6] = { '\n', 'W', '\t', kind, '\t', '\0' };
	char *body = NULL, *out = NULL;
	size_t bsize = 0, bused = 0, osize = 0, oused = 0;
	put(&body, &bsize, &bused, "", 0);
	int count = collect(kind, query, exact != 0, &body, &bsize, &bused);
	if (exact == 2)
		count += collect(kind, query, 2, &body, &bsize, &bused);
	char *t = strstr(pkg, whead);
	char *tend = t == NULL ? NULL : strchr(t + 5, '\n');
	put(&out, &osize, &oused, "<?xml version=\"1.0\" encoding=\"utf-8\"?>", 38);
	for (char *c = t == NULL ? NULL : t + 5; c != NULL && c < tend; c++) {
		if (*c == '$' && c[1] == 'N') {
			char n[16];
			put(&out, &osize, &oused, n, snprintf(n, sizeof n, "%d", count));
			c++;
		} else if (*c == '$' && c[1] == 'B') {
			put(&out, &osize, &oused, body, bused);
			c++;
		} else if (*c == '$' && c[1] == 'Q') {
			put_escaped(&out, &osize, &oused, query);
			c++;
		} else {
			put(&out, &osize, &oused, c, 1);
		}
	}
	jstring result = (*env)->NewStringUTF(env, out);
	free(body);
	free(out);
	return result;
}

static jstring search(JNIEnv *env, jstring key, char kind, int exact)
{
	const char *q = (*env)->GetStringUTFChars(env, key, NULL);
	jstring result = answer(env, kind, q, exact);
	(*env)->ReleaseStringUTFChars(env, key, q);
	return result;
}

static jstring transfer(JNIEnv *env, jstring start, jstring end)
{
	const char *a = (*env)->GetStringUTFChars(env, start, NULL);
	const char *b = (*env)->GetStringUTFChars(env, end, NULL);
	char *q = malloc(strlen(a) + strlen(b) + 2);
	sprintf(q, "%s>%s", a, b);
	(*env)->ReleaseStringUTFChars(env, start, a);
	(*env)->ReleaseStringUTFChars(env, end, b);
	jstring result = answer(env, 'T', q, 1);
	free(q);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_draronia_ose_OSE_searchCluster(JNIEnv *env, jobject self, jstring start,
		jstring startXY, jstring end, jstring endXY, jint rank, jint timeType, jint time)
{
	return transfer(env, start, end);
}

JNIEXPORT jstring JNICALL Java_com_draronia_ose_OSE_serachClusterNoCoord(JNIEnv *env, jobject self, jstring start,
		jstring startXY, jstring end, jstring endXY, jint rank, jint timeType, jint time)
{
	return transfer(env, start, end);
}

JNIEXPORT jstring JNICALL Java_com_draronia_ose_OSE_searchline(JNIEnv *env, jobject self, jstring name, jint timeType,
		jint time)
{
	return search(env, name, 'L', 2);
}

JNIEXPORT jstring JNICALL Java_com_draronia_ose_OSE_lineAssociate(JNIEnv *env, jobject self, jstring key)
{
	return search(env, key, 'l', 0);
}

JNIEXPORT jstring JNICALL Java_com_draronia_ose_OSE_stationAssociate(JNIEnv *env, jobject self, jstring key)
{
	return search(env, key, 's', 0);
}

JNIEXPORT jstring JNICALL Java_com_draronia_ose_OSE_stationDetail(JNIEnv *env, jobject self, jstring name, jint time)
{
	return search(env, name, 'S', 1);
}
