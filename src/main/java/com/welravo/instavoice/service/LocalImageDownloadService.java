/*
 * Copies one device contact's photo into the app's image directory under a file name supplied by
 * the caller. Each intent is handled on the IntentService worker thread. It is first checked for
 * the contacts and storage permissions, then its "contactId" and "fileName" extras are read. The
 * contact's photo stream is opened through the contacts provider and handed to
 * ContactRepository.saveImageToFile, and the streams are closed afterwards.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.PermissionUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LocalImageDownloadService extends IntentService {
	public LocalImageDownloadService() {
		super("LocalImageDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		// The permission check comes before the null intent test, so missing permissions stop the
		// service even when the intent is null.
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(),
				new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
			Common.logRequiredPermissions(new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE"});
			stopSelf();
			return;
		}
		
		if (workIntent == null)
			return;
		
		String fileName;
		// A missing extra yields -1, which still produces a contact URI ending in "/-1".
		long contactId = workIntent.getLongExtra("contactId", -1);
		fileName = workIntent.getStringExtra("fileName");
		
		if (Engine.loggingEnabled)
			Engine.getInstance()
					.getAppLogger()
					.debug("LocalImageDownloadService ::invoked for contactId "
							+ contactId);
	
		BufferedInputStream bis = null;
		InputStream photoStream;
		try {
			Uri u = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
			photoStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), u);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		// The provider returns null for a contact without a photo, and in that case nothing is
		// written.
		if (photoStream != null) {
			try  {
				// Buffers reads from the provider stream in 16384-byte blocks.
				bis = new BufferedInputStream(photoStream, 16384);			
				ContactRepository.saveImageToFile(bis, Engine.getInstance().getConfigurationReader().getIvImagesDir() + File.separator + fileName);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {// closing the streams
				// The streams are closed only when the buffered wrapper was created, whether or
				// not the save succeeded.
				if (bis != null) {
					try {
						bis.close();
						photoStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
