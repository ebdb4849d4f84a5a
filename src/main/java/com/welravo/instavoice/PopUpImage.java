/*
 * Shows a pager of images taken from the launching intent and opens it at the requested image.
 * Each onStart requests read-media permissions on API 33 and above, or storage permissions on
 * older versions, always with request code 1. The callback sets permissionPending while a request,
 * rationale or dialog is in progress. refreshScreen uses that flag to skip one rebuild and then
 * clear it. Once granted, the flag is cleared and the next refresh builds the pager.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welravo.instavoice.adapter.PopUpImageAdapter;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;

import java.util.ArrayList;

public class PopUpImage extends BaseActivity {
	String imageName = null;
	ArrayList<String> imageList = new ArrayList<String>();
	private PagerAdapter imagePagerAdapter = null;
	private ViewPager viewPager = null;
	private boolean permissionPending = false;

	/**
	 * For request code 1, a rationale or a denial launches the request again, and a result shows
	 * the permission dialog. Every path except a grant leaves permissionPending true.
	 */
	private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
		@Override
		public void handleRationale(RuntimePermissionHandler.RationaleHandler request, Activity context, int requestCode, String[] perms) {
			permissionPending = true;
			if (requestCode == 1) {
				request.launchPermissionRequest(context, requestCode, perms);
			}
		}

		@Override
		public void onPermissionGranted(int requestCode, String[] perms) {
			permissionPending = false;
		}

		@Override
		public void handleDenied(RuntimePermissionHandler.RationaleHandler request, Activity context, int requestCode, String[] perms, int[] grantedResults, RuntimePermissionHandler.DENIED_REASON reason) {
			permissionPending = true;
			if (requestCode == 1) {
				request.launchPermissionRequest(context, requestCode, perms);
			}
		}

		@Override
		public void onPermissionResult(int requestCode, String[] perms, int[] grantedResults) {
			permissionPending = true;
			if (requestCode == 1) {
				Log.d("Tag", "calling from popup");
				Common.showPermissionDialog("", perms, PopUpImage.this, false, null);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// API 33 (TIRAMISU) and above use the media-read permission set; older versions use the
		// storage set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			requestPermission(1, PermissionUtil.readMediaPermissions);
		} else {
			requestPermission(1, PermissionUtil.storagePermissions);
		}
	}

	private void requestPermission(int requestID, String[] permissions) {
		RuntimePermissionHandler.requestPermissions(requestID, this, permissionCallback, permissions);
	}



	@Override
	protected void refreshScreen()
	{
		// Skips exactly one refresh and clears the flag, so the next refresh builds the pager even
		// if no grant arrived.
		if (permissionPending) {
			permissionPending = false;
			return;
		}
		Bundle b = getIntent().getExtras();

		imageName = b.getString("imageName");

		// Without an "imageList" extra, the empty list created at construction is kept.
		if (b.containsKey("imageList"))
			imageList = b.getStringArrayList("imageList");

		// indexOf returns -1 when imageName is not in the list; ViewPager clamps that to the first
		// page.
		int index = imageList.indexOf(imageName);

		// A new adapter is built on every refresh that gets past the pending check.
		imagePagerAdapter = new PopUpImageAdapter(PopUpImage.this, imageList);
		viewPager = findViewById(R.id.popup_showImage);
		viewPager.setAdapter(imagePagerAdapter);
		viewPager.setCurrentItem(index);

	}

	@Override
	public void setupViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.popup_image);
	}

	@Override public void initData(Bundle savedInstanceState) {

	}
}
