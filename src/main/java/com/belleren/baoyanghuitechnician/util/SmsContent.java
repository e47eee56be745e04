/*
 * A content observer that reacts to any change it is registered for by reading the newest inbox
 * message's body. It copies the first standalone 4–6 digit number into the EditText. onChange runs
 * on the handler given to the constructor, and setEditText can redirect the code to another field.
 */
package com.belleren.baoyanghuitechnician.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码读取: when the SMS store changes, the code (4 to 6 digits) in the newest inbox
 * message is written into the EditText.
 */
public class SmsContent extends ContentObserver {
	private Activity activity;
	private EditText editText;

	public SmsContent(Activity activity, Handler handler, EditText editText) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// Sorting by date descending makes moveToFirst land on the newest message; only the
			// body column is read.
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				// The lookarounds reject digits inside a longer number: "1234567" gives no match,
				// while "code 4821." gives 4821.
				Matcher matcher = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(body);
				if (matcher.find()) {
					editText.setText(matcher.group());
					// Puts the text cursor after the inserted code.
					editText.setSelection(editText.getText().length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the cursor is released even when the query or the match
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
