/*
 * Registration agreement screen: it reads the raw protocol1 resource fully into memory, shows it
 * in protocol_content, and the back bar closes the screen.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 注册协议，正文取自res/raw/protocol1.txt
 */
public class ProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_protocol);
		((TextView) findViewById(R.id.title1_txt)).setText("注册协议");
		findViewById(R.id.back_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.protocol_content)).setText(readProtocol());
	}

	private String readProtocol() {
		try {
			InputStream in = getResources().openRawResource(R.raw.protocol1);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Copies in 1024-byte chunks until read reports the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// Bytes are decoded as UTF-8 only after the whole file is read, so multi-byte
			// characters split across chunks stay intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
