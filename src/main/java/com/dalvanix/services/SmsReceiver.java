package com.dalvanix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.Logger;

import java.util.ArrayList;

/**
 * Passes incoming SMS to registered listeners, but only when it comes from one fixed sender and
 * its body contains digits.
 */
public class SmsReceiver extends BroadcastReceiver {

	public interface SmsListener {
		public void notify(String message, String number, String code);
	}

	public static void addListener(SmsListener listener) {
		getListeners().add(listener);
	}

	/**
	 * This list is static, so it outlives any receiver instance. Listeners stay until
	 * removeListener is called.
	 */
	public static ArrayList<SmsListener>	listeners;

	public static ArrayList<SmsListener> getListeners() {
		if (listeners == null) {
			listeners = new ArrayList<SmsReceiver.SmsListener>();
		}
		return listeners;
	}

	public static void notifyAll(Context context, String message, String number, String code) {
		for (SmsListener l : getListeners()) {
			l.notify(message, number, code);
		}
	}

	public static void removeListener(SmsListener listener) {
		getListeners().remove(listener);
	}

	/**
	 * Deletes inbox messages from the fixed sender whose extracted digits equal code. Messages
	 * from other senders are kept even when the digits match.
	 */
	public static void removeSms(Context context, String message, String number, String code) {
		Uri uriSms = Uri.parse("content://sms/inbox");
		Cursor c = context.getContentResolver().query(uriSms, new String[] { "_id", "address", "body" }, null, null, null);
		try {
			while (c.moveToNext()) {
				String body = c.getString(2);
				String id = c.getString(0);
				String address = c.getString(1);
				if (address.equals("+15555550100")) {
					if (AppUtils.extractDigits(body).equals(code)) {
						Logger.logDebug("Delete Message From: " + address);
						int delete = context.getContentResolver().delete(uriSms, "_id=?", new String[] { id });
						Logger.logDebug("Delete: " + delete);
					}
				}
			}
		} finally {
			c.close();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// ---get the SMS message passed in---
		Bundle bundle = null;
		String number = "";
		SmsMessage[] msgs = null;
		String message = "";
		String code = "";
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			bundle = intent.getExtras();
			if (bundle != null) {
				try {
					// With no listener registered, the PDUs are not parsed at all.
					if (!getListeners().isEmpty()) {
						// ---retrieve the SMS message received---
						Object[] pdus = (Object[]) bundle.get("pdus");
						msgs = new SmsMessage[pdus.length];
						// Each PDU is checked and reported on its own. The parts of a multipart
						// message therefore arrive as separate notifications.
						for (int i = 0; i < pdus.length; i++) {
							msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							number = msgs[i].getOriginatingAddress();
							message = msgs[i].getMessageBody();
							code = AppUtils.extractDigits(message);
							
							Logger.logDebug("Number: " + number);

							// The sender must match exactly, and an empty digit string is never
							// forwarded.
							if (number.equals("+15555550100")) { 
								if (!AppUtils.isEmptyString(code, true)) {
									notifyAll(context, message, number, code);
								}
							}
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}
}
