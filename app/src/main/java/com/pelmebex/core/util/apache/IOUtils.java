package com.pelmebex.core.util.apache;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

/**
 * 流读取工具(与Apache commons-io的同名方法一致, UTF-8)
 */
public class IOUtils {
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}

	public static String toString(InputStream input) throws IOException {
		return new String(toByteArray(input), "UTF-8");
	}

	public static String toString(URL url) throws IOException {
		InputStream input = url.openStream();
		try {
			return toString(input);
		} finally {
			closeQuietly(input);
		}
	}

	public static String toString(URI uri) throws IOException {
		return toString(uri.toURL());
	}
}
