// Stand-in for the chat cloud SDK's HanziToPinyin, written for this project. It splits a string into
// tokens: a run of ASCII letters/digits is one token with itself as target, a Chinese character is
// one token with its (first) pinyin reading in upper case as target (through pinyin4j), any other
// character is one token with itself as target. Whitespace separates tokens and yields none.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {
	private static final HanziToPinyin instance = new HanziToPinyin();

	/**
	 * Token has only target here; the SDK's Token also carries a type and the source text.
	 */
	public static class Token {
		public String target;

		Token(String target) {
			this.target = target;
		}
	}

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				latin.append(c);
				continue;
			}
			if (latin.length() > 0) {
				tokens.add(new Token(latin.toString()));
				latin.setLength(0);
			}
			if (Character.isWhitespace(c)) {
				continue;
			}
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// cannot happen with the format set above
			}
			if (readings != null && readings.length > 0) {
				tokens.add(new Token(readings[0]));
			} else {
				tokens.add(new Token(String.valueOf(c)));
			}
		}
		if (latin.length() > 0) {
			tokens.add(new Token(latin.toString()));
		}
		return tokens;
	}
}
