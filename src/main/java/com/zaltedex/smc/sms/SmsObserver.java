/*
 * Watches for SMS changes and hands the newest unread inbox message from a configured sender list
 * to a Handler, together with noteStart and noteLen. setPhoneList stores these settings in static
 * fields shared by every observer. onChange queries the inbox with them, sends the body as message
 * what 1 and then restores the defaults, so each setPhoneList call applies to one delivered
 * message.
 */
package com.zaltedex.smc.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltedex.smc.utils.LogUtil;

public final class SmsObserver extends ContentObserver {
	private static String phoneList = "10690079,10690882";
	private static int noteStart = -1;
	private static int noteLen = -1;

	private Activity activity;
	private Handler handler;

	public SmsObserver(Activity activity, Handler handler) {
		super(handler);
		this.activity = activity;
		this.handler = handler;
	}

	public static String setPhoneList(String phoneListStr, String msgStart, String msgLen) {
		try {
			resetState();
			LogUtil.log("SmsObserver setPhoneList START phoneListStr=" + phoneListStr + ",msgStart=" + msgStart + ",msgLen="
					+ msgLen);
			String[] params = phoneListStr.split(",");
			for (String phone : params) {
				// The check is a substring search on the joined list, so an entry that already
				// occurs anywhere in the text is not added again.
				if (!phoneList.contains(phone)) {
					phoneList += "," + phone;
				}
			}

			// resetState has already run, so a parse failure here returns fail with the phone list
			// already extended. For example, msgLen abc leaves noteStart parsed and noteLen at -1.
			noteStart = Integer.parseInt(msgStart);
			noteLen = Integer.parseInt(msgLen);
			LogUtil.log("SmsObserver setPhoneList END phoneListStr=" + phoneList + ",noteStart=" + noteStart + ",noteLen="
					+ noteLen);

		} catch (Exception e) {
			LogUtil.logException(e);
			return "fail";
		}
		return "ok";
	}

	private static void resetState() {
		phoneList = "10690079,10690882";
		noteLen = -1;
		noteStart = -1;

	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			StringBuffer selection = new StringBuffer();
			// For three senders this builds address in (?,?,?) and read =? with arguments a, b, c
			// and 0, so placeholder and argument counts both follow the entries in phoneList.
			int pnum = phoneList.split(",").length;
			for (int i = 0; i < pnum; i++) {
				if (i == 0) {
					selection.append("address in (?");
				} else {
					selection.append(",?");
				}
				if (i == pnum - 1) {
					selection.append(") and ");
				}
			}
			selection.append(" read =? ");
			String selectionArgs = phoneList + ",0";
			LogUtil.log("SmsObserver onChange selection:" + selection + ",selectionArgs=" + selectionArgs);
			// Sorted newest first, so moveToFirst below picks the latest matching message.
			cursor = this.activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, selection.toString(), selectionArgs.split(","), "date desc");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String msgbody = cursor.getString(cursor.getColumnIndex("body"));
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("sms", msgbody);
				bundle.putInt("noteStart", noteStart);
				bundle.putInt("noteLen", noteLen);
				LogUtil.log("SmsObserver onChange noteStart=" + noteStart + ",noteLen=" + noteLen);
				msg.setData(bundle);
				this.handler.sendMessage(msg);
				resetState();
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
