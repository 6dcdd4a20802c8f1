package com.zaltedex.smc.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedex.smc.crypto.CryptoUtil;
import com.zaltedex.smc.crypto.RandomKeyGenerator;
import com.zaltedex.smc.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 安全键盘: 数字键 (可随机排列), 删除, 确定与取消; 每输入一位显示一个圆点, 不显示也不记录数字.
 * numPasswd 是最多可输入的位数, pwdLength 是密码长度: 输入满该长度时自动完成 (不是数字时只能按确定).
 * 完成时用新的随机密钥 AES 加密所输数字, 交给 OnPasswordCallback.
 */
public class SafekeyboardDialog extends Dialog {

	public interface OnPasswordCallback {
		void onCancel();

		void onPasswordEncryptFinish(String randomKey, String encryptedPwd, int length);
	}

	private final int maxLength;
	private final int finishLength;
	private final OnPasswordCallback callback;
	private final StringBuilder digits = new StringBuilder();
	private final TextView dots;

	public SafekeyboardDialog(Activity activity, int numPasswd, String pwdLength, boolean randomOrder,
			OnPasswordCallback callback) {
		super(activity);
		this.maxLength = numPasswd;
		this.finishLength = parseLength(pwdLength);
		this.callback = callback;
		setTitle("安全键盘");
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				SafekeyboardDialog.this.callback.onCancel();
			}
		});
		LinearLayout keyboard = new LinearLayout(activity);
		keyboard.setOrientation(LinearLayout.VERTICAL);
		dots = new TextView(activity);
		dots.setTextSize(24);
		keyboard.addView(dots);
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i <= 9; i++) {
			keys.add(String.valueOf(i));
		}
		if (randomOrder) {
			Collections.shuffle(keys);
		}
		keys.add(9, "删除");
		keys.add("确定");
		keys.add("取消");
		LinearLayout row = null;
		for (int i = 0; i < keys.size(); i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(activity);
				keyboard.addView(row);
			}
			row.addView(key(activity, keys.get(i)), new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		setContentView(keyboard);
	}

	private static int parseLength(String length) {
		try {
			return Integer.parseInt(length.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private Button key(Activity activity, final String label) {
		Button button = new Button(activity);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				press(label);
			}
		});
		return button;
	}

	private void press(String label) {
		if ("删除".equals(label)) {
			if (digits.length() > 0) {
				digits.deleteCharAt(digits.length() - 1);
			}
		} else if ("确定".equals(label)) {
			finish();
			return;
		} else if ("取消".equals(label)) {
			cancel();
			return;
		} else if (maxLength <= 0 || digits.length() < maxLength) {
			digits.append(label);
		}
		dots.setText(new String(new char[digits.length()]).replace('\0', '●'));
		if (finishLength > 0 && digits.length() == finishLength) {
			finish();
		}
	}

	private void finish() {
		dismiss();
		try {
			String randomKey = RandomKeyGenerator.generate();
			String encrypted = CryptoUtil.encryptAes(digits.toString(), CryptoUtil.deriveAesKey(randomKey));
			callback.onPasswordEncryptFinish(randomKey, encrypted, digits.length());
		} catch (CryptoUtil.CryptoException e) {
			DebugLog.error("keyboard", e);
			callback.onCancel();
		}
	}
}
