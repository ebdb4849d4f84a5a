package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.SpeechResponse;
import com.welravo.instavoice.service.SpeechApiConfig;
import com.welravo.instavoice.service.SpeechRecognitionClient;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.StatusListener;

import java.io.File;
import java.util.ArrayList;

public class ConversationActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, PlaybackHost, StatusListener, View.OnClickListener {
	private static String cachedText;
	public static ArrayList<MessageBean> selectedMessages;
	private ImageView actionImageView;
	public View.OnTouchListener touchListener = null;

	int audioRoute;
	private LinearLayout footerLayout;
	private EditText messageEditText;
	private ListView messageListView;
	private TextView titleTextView;
	private float touchStartX;
	private ImageView attachImageView;
	private LinearLayout headerLayout;
	private RelativeLayout rootLayout;

	// Saves the selected messages: media is copied to storage, text is written
	// to the log when saveToLog stays set, otherwise collected and returned.
	private String buildSavedText(boolean saveToLog, boolean dummy) {
		String imgTxtForSave = "";
		String voicemail_local_path = "";
		String saveResultString = "";
		String savedText = "";
		String messageText = "";
		boolean imageTextFlag = false;
		boolean callFlag = false;
		for (MessageBean singleMsg : selectedMessages) {

			// Media branch: voicemails, images, and audio voice or bubble messages are copied to
			// storage instead of being logged.
			if (singleMsg.messageType.equalsIgnoreCase("vsms")
					|| singleMsg.messageContentType.equalsIgnoreCase("i")
					|| (singleMsg.messageType.equalsIgnoreCase("vb") && singleMsg.messageContentType
							.equalsIgnoreCase("a"))
					|| (singleMsg.messageType.equalsIgnoreCase("iv") && singleMsg.messageContentType
							.equalsIgnoreCase("a"))) {

				String _msgContent = null;
				if (singleMsg.messageContentType.equalsIgnoreCase("i")) {
					_msgContent = singleMsg.getMessageContent();

					// When several image details have a local file, the last one is the one saved.
					for (ImageDetailBean imageObject : Engine.getInstance()
							.getPresence().parseImageMessage(_msgContent)
							.getImageDetailBean()) {
						if (imageObject.localFileName != null) {

							String attachmentName = imageObject.localFileName;
							imgTxtForSave = new File(Common.getMediaDir(),
									attachmentName).toString();
							voicemail_local_path = imageObject.localFileName;

						}

					}

				} else {
					imgTxtForSave = singleMsg.getMessageLocalPath();

				}

				// With no local path, this falls back to the expected "pcm" media path for this
				// message id and flow.
				if (TextUtils.isEmpty(imgTxtForSave)) {
					imgTxtForSave = MessageUtil.getMediaFilePath(
							singleMsg.messageId, singleMsg.messageFlow, "pcm");
				}
				if (!TextUtils.isEmpty(imgTxtForSave)) {

					saveResultString = Common.copyFileToDownload(this,
							imgTxtForSave, voicemail_local_path);
					if (!dummy) {
						if (singleMsg.messageContentType.equalsIgnoreCase("i")) {
							Toast.makeText(
									WelravoApp.getAppContext(),
									"Image Saved at " + saveResultString,
									Toast.LENGTH_SHORT).show();
						} else if (singleMsg.messageType
								.equalsIgnoreCase("vsms")) {
							Toast.makeText(
									WelravoApp.getAppContext(),
									"Voicemail Saved at " + saveResultString,
									Toast.LENGTH_SHORT).show();
						} else if (singleMsg.messageContentType.equalsIgnoreCase("a")){
							Toast.makeText(
									WelravoApp.getAppContext(),
									"Voice Message Saved at " + saveResultString,
									Toast.LENGTH_SHORT).show();
							
						}
					}
				} else {
					Toast.makeText(
							WelravoApp.getAppContext(),
							"Please wait while file is downloading. Then perform action.",
							Toast.LENGTH_SHORT).show();
					MessageUtil.startAudioDownload(singleMsg.messageId,
							singleMsg.messageContent, singleMsg.messageFlow,
							this, false, singleMsg.mediaFormat, false,
							singleMsg.messageType);
				}
				// Clearing saveToLog lasts for the rest of the loop, so text messages that come
				// after any media message are collected into savedText instead of being written to
				// the log.
				saveToLog = false;

			} else if (singleMsg.messageContentType.equalsIgnoreCase("t")) {
				if (singleMsg.messageType.equalsIgnoreCase("mc")) {
					messageText = getMissedCallText(singleMsg);
					callFlag = true;
				} else if (singleMsg.messageType.equalsIgnoreCase("iv")
						|| singleMsg.messageType.equalsIgnoreCase("vb")) {
					messageText = singleMsg.messageContent;
					imageTextFlag = true;
				} else {
					messageText = getCallSummaryText(singleMsg);
					callFlag = true;
				}
			}

			// This also runs for media messages, using whatever messageText holds at that point.
			if (saveToLog) {
				saveResultString = Common.writeCallLog(messageText);
			} else {
				savedText = savedText + "\n" + messageText;
			}
		}

		// The image or text toast takes priority over the call toast, and it shows the result of
		// the last save only.
		if (!dummy) {
			if (imageTextFlag) {
				Toast.makeText(WelravoApp.getAppContext(),
						"Message Saved at " + saveResultString,
						Toast.LENGTH_SHORT).show();
			} else if (callFlag) {
				Toast.makeText(WelravoApp.getAppContext(),
						"Call Details Saved at " + saveResultString,
						Toast.LENGTH_SHORT).show();
			}
		}

		// This empties the shared static selection, so callers must not read selectedMessages
		// after this returns.
		selectedMessages.clear();
		return savedText;
	}

	/**
	 * Each null argument is skipped, and so is an empty messageText; each saved item gets its own
	 * toast.
	 */
	private void showSavedToasts(String attach_Local_path,
			String voicemail_local_path, String messageText) {
		String saveResultString = "";
		if (attach_Local_path != null) {
			saveResultString = Common.copyFileToDownload(
					getApplicationContext(), attach_Local_path, null);
			Toast.makeText(WelravoApp.getAppContext(),
					"Image Saved at " + saveResultString, Toast.LENGTH_SHORT)
					.show();
		}
		if (voicemail_local_path != null) {

			saveResultString = Common.copyFileToDownload(
					getApplicationContext(), voicemail_local_path, null);
			Toast.makeText(WelravoApp.getAppContext(),
					"Voice Message Saved at " + saveResultString,
					Toast.LENGTH_SHORT).show();
		}
		if (messageText != null && !messageText.equals("")) {
			saveResultString = Common.writeCallLog(messageText);
			Toast.makeText(WelravoApp.getAppContext(),
					"Message Saved at " + saveResultString, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void onClearMessages() {
	}

	private void handleMessageId(Long messageId) {
	}

	private void resetSelection() {
	}

	private boolean canWithdraw() {
		return true;
	}

	@Override
	public MediaPlayer getMediaPlayer() {
		return null;
	}

	@Override
	public String getPlaybackSource() {
		return null;
	}

	@Override
	public int getPlaybackState() {
		return 0;
	}

	public void showWithdrawDialog(boolean voicembox, boolean call_log,
			boolean voicebbl) {

		AlertDialog.Builder builder = createAlertBuilder();
		builder.create();
		String itemString = "";
		String body = "";
		// A size of 1 uses the singular strings; any other size, including 0, uses the plural
		// strings formatted with the count.
		int size = selectedMessages.size();
		// The flags are checked in order: voicembox, then call_log, then voicebbl. If none is set,
		// the title and body stay empty.
		if (voicembox) {

			itemString = getString(R.string.withdrw_voicemail_title);
			body = getString(R.string.withdrw_voicemail_msg);

		} else if (call_log) {
			if (size == 1) {
				itemString = getString(R.string.withdrw_mssd_call_title);
				body = getString(R.string.withdrw_mssd_call_msg);
			} else {
				itemString = getString(R.string.withdrw_mssd_call_title_mul,
						size);
				body = getString(R.string.withdrw_mssd_call_msg_mul);
			}

		} else if (voicebbl) {

			if (size == 1) {
				itemString = getString(R.string.withdrw_vm_img_txt_title);
				body = getString(R.string.withdrw_vm_img_txt_msg);
			} else {
				itemString = getString(R.string.withdrw_vm_img_txt_title_mul,
						size);
				body = getString(R.string.withdrw_vm_img_txt_msg_mul);
			}

		}

		builder.setTitle(itemString);
		builder.setMessage(body);
		builder.setPositiveButton(R.string.with_draw,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The dialog is dismissed before the withdraw starts.
						if (dialog != null) {
							dialog.dismiss();
						}
						withdrawMessages();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}).show();

	}

	class SpeechTask extends AsyncTask<String, Void, SpeechResponse> {

		private String queryText = null;

		public SpeechTask(String text, final ConversationActivity activity) {
			queryText = text;
		}

		@Override
		protected SpeechResponse doInBackground(final String... strings) {
			SpeechResponse response = null;

			try {
				response = requestSpeech(queryText);
			} catch (final Exception e) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().logError(
							"Exception in SuggestedContactsAsapter : : "
									+ e.getMessage());
				}
				e.printStackTrace();
			}

			if (response != null) {
				return response;
			}

			return null;

		}

		private SpeechResponse requestSpeech(String audioPath) {

			// Cancellation is checked before and after the token request, so a cancelled task
			// skips the transcription network call.
			if (isCancelled()) {
				return null;
			}

			final String accessToken = SpeechRecognitionClient
					.requestAccessToken(SpeechApiConfig.getTokenUrl(),
							SpeechApiConfig.getScope(),
							SpeechApiConfig.getClientId(),
							SpeechApiConfig.getClientSecret());

			if (isCancelled()) {
				return null;
			}

			// A missing token is reported as a response with status "conn_failure" instead of
			// null. A null result therefore means the task was cancelled or an exception was
			// caught.
			if (accessToken != null) {
				// We got an access token
				return SpeechRecognitionClient.transcribe(
						SpeechApiConfig.getSpeechUrl(), audioPath, accessToken);
			} else {
				SpeechResponse errResp = new SpeechResponse();
				errResp.status = "conn_failure";
				return errResp;
			}
		}

		@Override
		protected void onPostExecute(SpeechResponse speechResponse) {

			// speechResponse may be null here when doInBackground caught an exception.
			if (!isCancelled()) {

				showTranscriptionResult(speechResponse);

			} else {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().logDebug(
							"_______Inside async task post execute: Task Cancelled");
				}
			}
		}
	}
}
