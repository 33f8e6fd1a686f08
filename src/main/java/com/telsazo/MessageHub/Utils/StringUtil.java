package com.telsazo.MessageHub.Utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	/**
	 * The text cut into consecutive parts of length characters; the last part holds the rest.
	 */
	public static List<String> getStrList(String text, int length) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < text.length(); i += length) {
			list.add(text.substring(i, Math.min(text.length(), i + length)));
		}
		return list;
	}
}
