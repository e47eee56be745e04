/*
 * Builds request signatures. The Map overload turns entries into pairs and hands them to the List
 * overload. That overload sorts a copy, joins it, appends the id and hashes the result through
 * md5.
 */
package com.belleren.baoyanghuitechnician.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求签名
 * 
 * The sign of a request: the MD5 (lower-case hex) of its name=value pairs sorted by name and
 * joined with "&", followed by the id given as the second argument. For example {b=2, a=1} with
 * id "7" signs "a=1&b=27".
 */
public class StringUtil {

	public static String getSignString(List<NameValuePair> pairs, String id) {
		// Sorting a copy leaves the caller's list order unchanged.
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(pairs);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				// Names compare by String.compareTo, so upper case sorts before lower case. Equal
				// names keep their input order because Collections.sort is stable.
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : sorted) {
			// "&" goes only between pairs; the id follows the last value with no separator.
			if (sb.length() > 0) {
				sb.append("&");
			}
			// A null value is appended as the text "null".
			sb.append(pair.getName()).append("=").append(pair.getValue());
		}
		sb.append(id);
		return md5(sb.toString());
	}

	/**
	 * Map order does not matter, because the List overload sorts by name.
	 */
	public static String getSignString(Map<String, String> params, String id) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return getSignString(pairs, id);
	}

	private static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns negative bytes into 0–255, so each byte gives exactly
				// two hex digits; for example, -1 gives "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
