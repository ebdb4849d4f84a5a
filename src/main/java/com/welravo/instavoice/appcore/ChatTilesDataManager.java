/*
 * Builds the chat-list conversation tiles, plus separate voicemail and missed-call tile lists,
 * from messages read through the Engine's presence store. reloadAllTiles and the two load methods
 * pass message lists to createConversationsFromMessages. That method collects receiver ids into
 * comma-separated strings, fetches profiles with two batch lookups, and makes one ConversationBean
 * per message. getAllTiles drops blocked and hidden receivers into visibleTiles and reuses that
 * result until a rebuild is flagged. getFilteredTiles searches visibleTiles, so getAllTiles must
 * run first. The block, hide, unblock and unhide methods rewrite the configuration reader's id
 * sets and then reload everything through refresh.
 */
package com.welravo.instavoice.appcore;

import android.text.TextUtils;

import app.logging.FileLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BlockedChatsBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.LocalizedStringCache;
import com.welravo.instavoice.utility.ProfileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ChatTilesDataManager {

	/* quote placed around non-IV receiver ids */
	private static String quote = "'";

	/**
	 * The one shared manager, built lazily by getInstance; after reset the next getInstance call
	 * starts from empty lists and zero counts.
	 */
	private static ChatTilesDataManager instance = null;

	private FileLogger log = new FileLogger("ChatTilesDataMgr");

	// this is the base data store for the conversation tiles
	// this data store allows for blocked/hidden users to be hidden
	private ArrayList<BaseBean> tiles = new ArrayList<BaseBean>(100);

	/**
	 * Rebuilt by loadVoiceMailTiles and used as its own lock; filterVoiceMailTiles hands this live
	 * list out when the search text is blank.
	 */
	private ArrayList<BaseBean> voiceMailTiles = new ArrayList<BaseBean>(50);

	/**
	 * Rebuilt by loadMissedCallTiles under its own lock; filterMissedCallTiles returns this live
	 * list for a blank search.
	 */
	private ArrayList<BaseBean> missedCallTiles = new ArrayList<BaseBean>(50);
	/**
	 * Shallow copies taken after each successful load, so clearing the live list later leaves them
	 * intact; an empty reload clears them in place instead of replacing them.
	 */
	private ArrayList<BaseBean> missedCallSnapshot = null;
	private ArrayList<BaseBean> voiceMailSnapshot = null;

	/**
	 * Read by getAllTiles to choose between the cached result and a fresh filter pass; the finally
	 * block of reloadAllTiles sets it true after every reload.
	 */
	private boolean needsRebuild = true;

	/**
	 * The last filtered result of getAllTiles, returned again while needsRebuild is false.
	 */
	private ArrayList<BaseBean> cachedTiles = new ArrayList<BaseBean>();

	/**
	 * Null until the first getAllTiles call and again after clearAll; getFilteredTiles iterates it
	 * directly.
	 */
	private ArrayList<BaseBean> visibleTiles = null;

	/**
	 * The voicemail and missed-call counts change only when a dirty flag is set during
	 * reloadAllTiles, while unreadCount is refreshed on every reload.
	 */
	public int unreadMissedCallCount = 0;
	public int unreadVoiceMailCount = 0;
	public int unreadCount = 0;
	/**
	 * Set by refresh and cleared at the end of reloadAllTiles once the counts have been read.
	 */
	public boolean voiceMailDirty = false;
	public boolean missedCallDirty = false;
	/**
	 * Only stored and returned here; nothing in this class acts on it.
	 */
	private boolean pendingUpdate = false;

	private ChatTilesDataManager() {
	}

	/**
	 * Checks membership in the configuration reader's blocked-id set; this static check needs no
	 * manager instance.
	 */
	public static boolean isBlockedUser(String receiverId) {
		HashSet<String> blockedUserSet = Engine.getInstance().getConfigurationReader().getBlockedUserIds();
		if (blockedUserSet.contains(receiverId))
			return true;
		return false;
	}

	public static void reset() {
		instance = null;
	}

	/**
	 * Creates the manager on first use; later calls return the same object until reset.
	 */
	public static ChatTilesDataManager getInstance() {
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger().log("ChatTilesDataMgr.getInstance()");
		}
		if (instance == null) {
			instance = new ChatTilesDataManager();
		}

		return instance;
	}

	/**
	 * Case-insensitive substring search over the visible tiles. A blank or all-space match string
	 * returns visibleTiles itself rather than a copy. Tiles with an empty display name never
	 * match. When the display name satisfies Common.isMatchingPattern and a phone number exists,
	 * the raw phone number is searched instead. Example: "An" becomes "an", so the name "Diana"
	 * ("diana") matches. Every entry is cast to ConversationBean.
	 */
	public ArrayList<BaseBean> getFilteredTiles(String matchString,
			int getType, boolean isUserVisibleRequest) {
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger().log("ChatTilesDataMgr.getFilteredTiles()");
		}

		// The visible-request flag only triggers this empty noop call and does not change the
		// result.
		if (isUserVisibleRequest) {
			this.noop(4);
		}

		ArrayList<BaseBean> ret;
		synchronized (tiles) {
			ret = new ArrayList<BaseBean>();

			// matchString is trimmed before the blank check, so it must not be null.
			if (!TextUtils.isEmpty(matchString.trim())) {
				matchString = matchString.toLowerCase();
				for (BaseBean base : this.visibleTiles) {

					ConversationBean conv = (ConversationBean) base;
					ProfileBean profile = conv.profile;
					String name = profile.dispName;
					if (TextUtils.isEmpty(name)) {
						continue;
					} else if (Common.isMatchingPattern(name)
							&& profile.phoneNumber != null) {
						// if tile has only phone number then use
						// raw phone number
						name = profile.phoneNumber;
					}

					if (name.toLowerCase().indexOf(matchString) >= 0) {
						ret.add(conv);
					}
				}
			} else {
				return visibleTiles;
			}
		}
		return ret;
	}

	public void setNeedsRebuild(boolean needsRebuild) {
		this.needsRebuild = needsRebuild;
	}

	/**
	 * Same matching rules as getFilteredTiles, run over missedCallTiles while holding its lock. A
	 * blank search returns the live list unlocked.
	 */
	public ArrayList<BaseBean> filterMissedCallTiles(String matchString) {
		ArrayList<BaseBean> ret;
		if (!TextUtils.isEmpty(matchString.trim())) {
			matchString = matchString.toLowerCase();
			ret = new ArrayList<BaseBean>();
			synchronized (missedCallTiles) {

				for (BaseBean base : missedCallTiles) {
					ConversationBean conv = (ConversationBean) base;
					ProfileBean profile = conv.profile;

					String name = profile.dispName;
					if (TextUtils.isEmpty(name)) {
						continue;
					} else if (Common.isMatchingPattern(name)
							&& profile.phoneNumber != null) {
						// if tile has only phone number then use
						// raw phone number
						name = profile.phoneNumber;
					}

					if (name.toLowerCase().indexOf(matchString) >= 0) {
						ret.add(conv);
					}
				}

			}
		} else {
			ret = missedCallTiles;
		}
		return ret;
	}

	/**
	 * Mirrors filterMissedCallTiles for the voicemail list and its lock.
	 */
	public ArrayList<BaseBean> filterVoiceMailTiles(String matchString) {
		ArrayList<BaseBean> ret;
		if (!TextUtils.isEmpty(matchString.trim())) {
			matchString = matchString.toLowerCase();
			ret = new ArrayList<BaseBean>();
			synchronized (voiceMailTiles) {
				for (BaseBean base : voiceMailTiles) {
					ConversationBean conv = (ConversationBean) base;
					ProfileBean profile = conv.profile;

					String name = profile.dispName;
					if (TextUtils.isEmpty(name)) {
						continue;
					} else if (Common.isMatchingPattern(name)
							&& profile.phoneNumber != null) {
						// if tile has only phone number then use
						// raw phone number
						name = profile.phoneNumber;
					}

					if (name.toLowerCase().indexOf(matchString) >= 0) {
						ret.add(conv);
					}
				}
			}

		} else {
			ret = voiceMailTiles;
		}
		return ret;
	}

	/**
	 * Returns without a reload when the id is empty or not currently blocked. Otherwise the set is
	 * written back without the id, and refresh rebuilds every list so the user's tile can
	 * reappear.
	 */
	public void unblockUser(String receiverId) {
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger().log(
					"ChatTilesDataMgr.removeFromBlockedUserIds() receiverId ["
							+ receiverId + "]");
		}

		if (TextUtils.isEmpty(receiverId))
			return;

		HashSet<String> blockedUser = ConfigurationReader.getInstance()
				.getBlockedUserIds();
		if (!blockedUser.contains(receiverId))
			return;

		blockedUser.remove(receiverId);
		Engine.getInstance().getConfigurationReader()
				.setBlockedUserIds(blockedUser);

		this.refresh();
	}

	/**
	 * Same early returns as unblockUser, applied to the hidden-id set; a successful removal
	 * triggers a full refresh.
	 */
	public void unhideUser(String receiverId) {
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger()
					.log("ChatTilesDataMgr.removeFromHidenUserIds() receiverId ["
							+ receiverId + "]");
		}

		if (TextUtils.isEmpty(receiverId))
			return;

		HashSet<String> hiddenUsers = Engine.getInstance().getConfigurationReader()
				.getHiddenUserIds();

		if (!hiddenUsers.contains(receiverId))
			return;

		hiddenUsers.remove(receiverId);
		Engine.getInstance().getConfigurationReader().setHiddenUserIds(hiddenUsers);

		this.refresh();
	}

	/**
	 * The list is cleared first, so an empty or null source leaves it empty and empties the
	 * existing snapshot. Otherwise conversations are built into the list and a fresh snapshot is
	 * cloned from it.
	 */
	public void loadVoiceMailTiles() {
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger().log("loadVoiceMailFromDB()  Entry");
		}

		synchronized (voiceMailTiles) {
			voiceMailTiles.clear();

			ArrayList<MessageBean> msgList = Engine.getInstance().getPresence()
					.getVoiceMailMessages();
			if (msgList == null || msgList.size() == 0) {
				if (Engine.loggingEnabled) {
					Engine.getInstance()
							.getAppLogger()
							.log("loadVoiceMailFromDB()  msgList is null or empty");
				}
				if (voiceMailSnapshot != null) {
					voiceMailSnapshot.clear();
				}
				return;
			}

			this.createConversationsFromMessages(msgList, voiceMailTiles, false);
			// ArrayList.clone copies the list but shares the beans, so the snapshot survives the
			// next clear of voiceMailTiles.
			voiceMailSnapshot = (ArrayList<BaseBean>) voiceMailTiles.clone();
		}
	}

	/**
	 * Runs under the tiles lock. It refills tiles from the current user's conversation messages,
	 * then reloads the voicemail and missed-call lists and their counts if they are dirty. Those
	 * loads take their own locks while the tiles lock is held, which sets the nesting order tiles
	 * first.
	 */
	public void reloadAllTiles() {
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger().log("ChatTilesDataMgr.reloadAllTiles()");
		}

		Engine engine = Engine.getInstance();
		synchronized (this.tiles) {
			// Any exception during the fill is logged and reported to Crashlytics, and tiles keeps
			// whatever had been built before the failure.
			try {
				tiles.clear();

				ArrayList<MessageBean> msgList = engine.getPresence()
						.getConversationMessages(engine.getConfigurationReader().getIvUserIdStr());

				if (msgList != null && msgList.size() != 0) {

					if (Engine.loggingEnabled) {

						WelravoApp.getAppCore()
								.log("ChatTilesDataMgr.reloadAllTiles() : calling createConversationBeanFromMessageList() msgList size :"
												+ msgList.size()
												+ " ConvesationList size :"
												+ tiles.size());
					}

					this.createConversationsFromMessages(msgList, tiles, false);
				} else if (Engine.loggingEnabled) {

					WelravoApp.getAppCore()
							.log("ChatTilesDataMgr.reloadAllTiles() : msgList is empty or null "
									+ msgList);
				}
			} catch (Exception e) {
				if (Engine.loggingEnabled) {
					Engine.getInstance().getAppLogger()
							.logError("ChatTilesDataMgr.reloadAllTiles() "
									+ e.getMessage());
				}
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			} finally {
				// Done in finally so that even a failed or empty reload makes the next getAllTiles
				// refilter the new contents of tiles.
				needsRebuild = true;
			}

			// update our counts of unreadVoicemail, missedcalls
			if (Engine.loggingEnabled) {

				WelravoApp
						.getAppCore()
						.log("ChatTilesDataMgr.reloadAllTiles() : cisVoiceMailListDirty :"
								+ voiceMailDirty
								+ " isMissedCallListDirty :"
								+ missedCallDirty);
			}

			if (voiceMailDirty) {
				loadVoiceMailTiles();
			}

			// The missed-call list is also reloaded when only voicemail is dirty, so every refresh
			// rebuilds both lists.
			if (missedCallDirty || voiceMailDirty) {
				loadMissedCallTiles();
			}

			unreadCount = engine.getUnreadCount();
			if (voiceMailDirty || missedCallDirty) {
				// Index 0 of the returned array is read as the voicemail count and index 1 as the
				// missed-call count.
				int[] msgCounts = engine.getPresence().getUnreadCounts();

				unreadVoiceMailCount = msgCounts[0];
				unreadMissedCallCount = msgCounts[1];
				// The flags are cleared only after the counts are read, so a later reload skips
				// both lists until something marks them dirty again.
				voiceMailDirty = missedCallDirty = false;
			}
		}

	}
	
	
	/**
	 * Marks all lists dirty and reloads the tiles
	 */
	
	public void refresh() {
		/**
		 * Set voicemail and missed call dirty
		 */
		ChatTilesDataManager.getInstance().missedCallDirty = true;
		ChatTilesDataManager.getInstance().voiceMailDirty = true;
		ChatTilesDataManager.getInstance().setNeedsRebuild(true);
		// The dirty flags are set before reloading so that reloadAllTiles also rebuilds the
		// voicemail and missed-call lists and re-reads their counts.
		this.reloadAllTiles();
	}

	/**
	 * Empties every list and count without taking any lock. needsRebuild is left as it is, so if
	 * it was false, getAllTiles returns the now-empty cached list until a rebuild is flagged.
	 */
	public void clearAll() {
		tiles.clear();

		cachedTiles.clear();
		visibleTiles = null;

		voiceMailTiles.clear();

		missedCallTiles.clear();
		missedCallSnapshot = null;
		voiceMailSnapshot = null;

		unreadMissedCallCount = 0;
		unreadVoiceMailCount = 0;
		unreadCount = 0;
	}

	/**
	 * Returns null, not an empty list, when there are no blocked chats, so callers must check for
	 * null.
	 */
	public ArrayList<BlockedChatsBean> getBlockedChats() {

		Engine engine = Engine.getInstance();
		ArrayList<BlockedChatsBean> blockedChatList = engine.getPresence()
				.getBlockedChats(engine.getConfigurationReader().getIvUserIdStr());
		if (blockedChatList != null && blockedChatList.size() != 0) {
			return blockedChatList;
		} else {
			return null;
		}
	}

	/**
	 * Same steps as loadVoiceMailTiles: clear, fetch, and either empty the snapshot or build the
	 * tiles and clone a new snapshot.
	 */
	public void loadMissedCallTiles() {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().log("loadMissedCallFromDB() : Entry");
		}
		synchronized (this.missedCallTiles) {
			missedCallTiles.clear();

			ArrayList<MessageBean> msgList = Engine.getInstance().getPresence()
					.getMissedCallMessages();
			if (msgList == null || msgList.size() == 0) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().log(
							"loadMissedCallFromDB() : MsgList is Null or Empty");
				}
				if (missedCallSnapshot != null) {
					missedCallSnapshot.clear();
				}
				return;
			}

			this.createConversationsFromMessages(msgList, missedCallTiles,
					false);
			missedCallSnapshot = (ArrayList<BaseBean>) missedCallTiles.clone();
		}
	}

	/**
	 * Returns early for an empty or already hidden id. Otherwise it adds the id, refreshes, and
	 * only then sends UI notification 63 with response code 100, so the list is rebuilt before the
	 * UI is told.
	 */
	public void hideUser(String receiverId) {
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger()
					.log("ChatTilesDataMgr.addToHiddenUserIds()  receiverId ["
							+ receiverId + "]");
		}

		if (TextUtils.isEmpty(receiverId))
			return;

		HashSet<String> hiddenUsers = Engine.getInstance().getConfigurationReader()
				.getHiddenUserIds();
		if (hiddenUsers.contains(receiverId))
			return;

		hiddenUsers.add(receiverId);
		Engine.getInstance().getConfigurationReader().setHiddenUserIds(hiddenUsers);

		this.refresh();
		
		ChatListResult chatListResult = new ChatListResult();
		chatListResult.responseCode = 100;
		Engine.getInstance().sendNotificationToUi(63, chatListResult);

	}

	public ArrayList<BaseBean> getVoiceMailSnapshot() {
		return voiceMailSnapshot;
	}

	public boolean isPendingUpdate() {
		return pendingUpdate;
	}

	/**
	 * Keeps the local flag and the Engine's copy equal; it is the only method here that writes
	 * both.
	 */
	public void setNeedsRebuildGlobal(boolean needsRebuild) {
		this.needsRebuild = needsRebuild;
		Engine.getInstance().chatTilesNeedRebuild = needsRebuild;
	}

	public ArrayList<BaseBean> getMissedCallSnapshot() {
		return missedCallSnapshot;
	}

	public void setPendingUpdate(boolean pendingUpdate) {
		this.pendingUpdate = pendingUpdate;
	}

	/**
	 * Reads the Engine's flag, not the local one, so setNeedsRebuild alone does not change what
	 * this returns.
	 */
	public boolean isNeedsRebuild() {
		return Engine.getInstance().chatTilesNeedRebuild;
	}

	/**
	 * Builds a profile for an IV receiver that the batch lookup did not return. The receiver id is
	 * parsed as a long, so it must be numeric. The display name comes from the sender id when
	 * present. Otherwise it is taken from the first contact in the recipient list for a sent
	 * message ("s") or the sender list for a received one ("r"). messageFlow must not be null.
	 */
	private ProfileBean createProfileForUndiscoveredUser(MessageBean msg) {
		ProfileBean profileBean = new ProfileBean();
		profileBean.setIvUserId(Long.valueOf(msg.getReceiverId()));
		String messageFlow = msg.getMessageFlow();
		if (messageFlow.equals("r")) {
			profileBean.phoneNumber = msg.getFromPhoneNumberNew();
			profileBean.displayFormattedNumber = msg.getFromPhoneNumberNew();
		}
		if (!TextUtils.isEmpty(msg.getMessageSenderId())) {
			// Use the sender id as the display name
			profileBean.setDispName(msg.getMessageSenderId());
			// Set the display formatted number from the callToNum field.
			if (!TextUtils.isEmpty(msg.callToNum)) {
				// callToNum replaces the received phone number shown on the tile, and a sender id
				// matching Common.isMatchingPattern replaces it again with its normalized form.
				profileBean.displayFormattedNumber = msg.callToNum;
				// A numeric sender id is shown as a formatted number
				if (Common.isMatchingPattern(msg
						.getMessageSenderId())) {
					profileBean.displayFormattedNumber = Common.normalizePhoneNumber(
							WelravoApp.getAppContext(),
							msg.getMessageSenderId(),
							msg.getMessageSenderId());
				}
			}
		} else {
			// Get the display name from the sender list.
			String senderList = null;
			if (messageFlow.equals("s")) {
				senderList = msg.recipientIdList;
			} else if (messageFlow.equals("r")) {
				senderList = msg.senderIdList;
			}
			if (!TextUtils.isEmpty(senderList)) {

				if (Engine.loggingEnabled) {
					log.d("createProfileBeanForNotYetDiscoveredIvUser() : Sender List : "
							+ senderList);
				}

				ArrayList<ContactIdList> recipientList = Common
						.parseSenderIdContacts(senderList);
				if (recipientList != null && recipientList.size() > 0) {
					profileBean.setDispName(recipientList.get(0)
							.getContact());
				}
			}
		}

		// Every profile built here is marked as IV.
		profileBean.setIV(1);

		String ivUserId = Engine.getInstance().getConfigurationReader()
				.getIvUserIdStr();
		// When the receiver is the current user, the tile shows the user's own screen name; an
		// all-digit screen name is first passed through the localized string cache.
		if (ivUserId.equals(msg.receiverId)) {
			UserBean userBean = (UserBean) Engine.getInstance().getProfileUtil()
					.getMyProfileById(Long.valueOf(ivUserId));
			if (TextUtils.isDigitsOnly(userBean.getScreen_name()))
				profileBean.setDispName(LocalizedStringCache
						.getLocalizedString(WelravoApp.getAppContext(),
								userBean.getScreen_name(),
								userBean.getScreen_name()));
			else
				profileBean.setDispName(userBean.getScreen_name());
		}

		return profileBean;
	}

	/**
	 * While needsRebuild is false, the cached list is reused. Otherwise each tile whose receiverId
	 * is in the blocked or hidden set is dropped, the result is cached, and both rebuild flags are
	 * cleared. Example: tiles for A, B and C with B blocked and C hidden yield [A].
	 */
	public ArrayList<BaseBean> getAllTiles(boolean isUserVisibleRequest) {
		synchronized (tiles) {

			if (isUserVisibleRequest) {
				this.noop(0);
			}

			if (!needsRebuild) {
				if (Engine.loggingEnabled) {
					Engine.getInstance().getAppLogger()
							.log("ChatTilesDataMgr.getAllTiles() - old");
				}
				visibleTiles = cachedTiles;
			} else {
				if (Engine.loggingEnabled) {
					Engine.getInstance().getAppLogger()
							.log("ChatTilesDataMgr.getAllTiles() - new");
				}

				visibleTiles = new ArrayList<BaseBean>();

				HashSet<String> blockedUsers = Engine.getInstance()
						.getConfigurationReader().getBlockedUserIds();
				HashSet<String> hiddenUsers = Engine.getInstance()
						.getConfigurationReader().getHiddenUserIds();

				for (BaseBean base : tiles) {
					ConversationBean conv = (ConversationBean) base;
					if (!blockedUsers.contains(conv.receiverId)
							&& !hiddenUsers.contains(conv.receiverId)) {
						visibleTiles.add(conv);
					}
				}
				cachedTiles = visibleTiles;
				setNeedsRebuildGlobal(false);
			}

			return visibleTiles;
		}
	}

	/**
	 * Ignores an empty or already blocked id; otherwise it adds the id to the blocked set and
	 * refreshes every list.
	 */
	public void blockUser(String receiverId) {
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger().log("ChatTilesDataMgr.addToBlockedUserIds()");
		}
		if (TextUtils.isEmpty(receiverId))
			return;

		HashSet<String> blockedUsers = Engine.getInstance().getConfigurationReader().getBlockedUserIds();
		if (blockedUsers.contains(receiverId))
			return;
		blockedUsers.add(receiverId);
		Engine.getInstance().getConfigurationReader().setBlockedUserIds(blockedUsers);

		this.refresh();
	}

	/**
	 * Empties the blocked set but only flags a rebuild, without reloading. The next getAllTiles
	 * refilters the existing tiles with no one blocked.
	 */
	public void clearBlockedUsers() {
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger()
					.log("ChatTilesDataMgr.clearBlockedUserIds()");
		}

		HashSet<String> blockedUsers = ConfigurationReader.getInstance()
				.getBlockedUserIds();
		if (blockedUsers == null) {
			return;
		}
		blockedUsers.clear();
		Engine.getInstance().getConfigurationReader()
				.setBlockedUserIds(blockedUsers);
		setNeedsRebuildGlobal(true);
	}

	/**
	 * The first pass gathers ids for two batch profile lookups, and the second builds one tile per
	 * message in msgList order with no merging of repeated receivers. msgList must be non-null. A
	 * receiver counts as IV when its type is "iv" or its id is in the contact repository's stored
	 * set. Such messages are rewritten to type "iv", and that rewrite decides the branch taken in
	 * the second pass.
	 */
	@SuppressWarnings("unused")
	private ArrayList<BaseBean> createConversationsFromMessages(
			ArrayList<MessageBean> msgList,
			ArrayList<BaseBean> conversationList, boolean dontUseGdb) {
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger()
					.log("createConversationBeanFromMessageList()  Entry");
		}

		String ivReceiverIdsStr = null;
		String nonIVReceiverIdsStr = null;

		StringBuilder ivReceiverIds = new StringBuilder(512);
		StringBuilder nonIVReceiverIds = new StringBuilder(512);

		if (Engine.loggingEnabled) {
			Engine.getInstance()
					.getAppLogger()
					.log("createConversationBeanFromMessageList()  Message list "
							+ ((msgList != null) ? msgList.size()
									: "Msg list is null or empty"));
		}

		for (MessageBean msg : msgList) {
			if (!"iv".equals(msg.receiverType)
					&& !ContactRepository.isInStoredSet(msg.receiverId)) {
				// Only these four types join the non-IV lookup; messages of any other non-IV type
				// add nothing here and are skipped when tiles are built.
				if ("tel".equals(msg.receiverType)
						|| "e".equals(msg.receiverType)
						|| "g".equals(msg.receiverType)
						|| "celebrity".equals(msg.receiverType)) {
					if (nonIVReceiverIds.length() == 0) {
						nonIVReceiverIds.append(quote);
						nonIVReceiverIds.append(msg.receiverId);
						nonIVReceiverIds.append(quote);

					} else {
						nonIVReceiverIds.append(",");
						nonIVReceiverIds.append(quote);
						nonIVReceiverIds.append(msg.receiverId);
						nonIVReceiverIds.append(quote);
					}
					// Also add the sender's phone number of a received group message
					if ("g".equals(msg.receiverType)
							&& msg.getMessageFlow().equals("r")) {
						nonIVReceiverIds.append(",");
						nonIVReceiverIds.append(quote);
						nonIVReceiverIds.append(Common
								.normalizePhoneNumber(
										WelravoApp.getAppContext(),
										msg.fromPhoneNumberNew));
						nonIVReceiverIds.append(quote);
					}
				}
			} else {
				if (ivReceiverIds.length() == 0) {
					ivReceiverIds.append(msg.receiverId);
				} else {
					ivReceiverIds.append(",");
					ivReceiverIds.append(msg.receiverId);
				}
				msg.receiverType = "iv";
			}
		}

		ivReceiverIdsStr = ivReceiverIds.toString();
		nonIVReceiverIdsStr = nonIVReceiverIds.toString();

		String allReceiverIdsStr = ivReceiverIdsStr;
		if (!TextUtils.isEmpty(nonIVReceiverIdsStr)) {
			allReceiverIdsStr = (ivReceiverIdsStr.length() == 0) ? nonIVReceiverIdsStr
					: ivReceiverIdsStr + "," + nonIVReceiverIdsStr;
		}

		String toGetUsersProfilesOfListIds = null;
		if (dontUseGdb) {
			toGetUsersProfilesOfListIds = toGetUsersProfilesOfListIds + ","
					+ allReceiverIdsStr;
		}

		ProfileUtil profileUtil = Engine.getInstance().getProfileUtil();
		HashMap<String, ProfileBean> hashMap = profileUtil
				.getProfilesByUserIds(ivReceiverIdsStr);
		HashMap<String, ProfileBean> notYetInstalledIVUsers = profileUtil
				.getProfilesByNumbers(nonIVReceiverIdsStr);

		// The target list is cleared only after both lookups are done, and messages with an empty
		// receiver id produce no tile.
		conversationList.clear();
		for (MessageBean msg : msgList) {
			String receiverId = msg.getReceiverId();
			if (TextUtils.isEmpty(receiverId)) {
				continue;
			}
			ConversationBean conversationBean = new ConversationBean();
			conversationBean.lastMsgBean = msg;
			conversationBean.date = msg.messageDate;
			conversationBean.receiverId = msg.receiverId;

			ProfileBean profileBean = null;
			conversationBean.receiverType = msg.receiverType;
			if ("iv".equals(conversationBean.receiverType)) {
				profileBean = hashMap.get(msg.receiverId);
				if (profileBean == null) {
					profileBean = createProfileForUndiscoveredUser(msg);
				}
			} else if ("e".equals(msg.receiverType)
					|| "tel".equals(msg.receiverType)
					|| "g".equals(msg.receiverType)
					|| "celebrity".equals(msg.receiverType)) {
				profileBean = notYetInstalledIVUsers.get(msg.receiverId);
				// The group sender's display name is used when the lookup found one; otherwise
				// groupMemberName falls back to the raw sender id.
				if ("g".equals(msg.receiverType)) {
					// For group conversation pick the sender display name by
					// picking the profile bean for sender phone number.
					ProfileBean senderProfileBean = notYetInstalledIVUsers
							.get(Common.normalizePhoneNumber(WelravoApp.getAppContext(),
									msg.fromPhoneNumberNew));
					if (senderProfileBean != null
							&& !TextUtils.isEmpty(senderProfileBean
									.dispName)) {
						conversationBean.lastMsgBean.groupMemberName = senderProfileBean
								.dispName;
					} else {
						conversationBean.lastMsgBean.groupMemberName = msg
								.getMessageSenderId();
					}
				}

				if (profileBean == null) {
					profileBean = createProfileFromMessage(msg);
				}
				// a group's profile carries the creation time stored in the group's profile row
				if ("g".equals(msg.receiverType)) {
					// Profile rows matching GROUP_ID supply the group's creation date, taken from
					// the first match.
					ArrayList<BaseBean> group = profileUtil.getProfilesByArgs("GROUP_ID = ? ", new String[]{msg.receiverId});
					if (group != null && !group.isEmpty()) {
						profileBean.createdDate = ((ProfileBean) group.get(0)).date;
					}
				}
			} else {
				continue;
			}
			conversationBean.profile = profileBean;

			conversationBean.setConversationType(1);

			conversationList.add(conversationBean);
		}

		return conversationList;
	}

	/**
	 * Fallback profile for a non-IV receiver with no stored profile, always given IV user id 0. A
	 * sent message takes its number from callToNum. If that is empty and messageId is 0, the
	 * normalized receiver id is used instead. The display name is the receiver id when present,
	 * and the sender id otherwise.
	 */
	private ProfileBean createProfileFromMessage(MessageBean msg) {
		ProfileBean profileBean = new ProfileBean();
		profileBean.setIvUserId(0L);

		String messageFlow = msg.getMessageFlow();
		if (messageFlow.equals("s")) {
			String toNumber = msg.callToNum;
			profileBean.phoneNumber = toNumber;
			profileBean.displayFormattedNumber = toNumber;
			if (msg.messageId == 0 && TextUtils.isEmpty(toNumber)) {
				profileBean.phoneNumber = profileBean.displayFormattedNumber = Common
						.normalizePhoneNumber(WelravoApp.getAppContext(),
								msg.getReceiverId(), msg.getReceiverId());
			}
		} else if (messageFlow.equals("r")) {
			profileBean.phoneNumber = msg.getFromPhoneNumberNew();
			profileBean.displayFormattedNumber = msg.getFromPhoneNumberNew();
		}

		String senderDisplayName = msg.getReceiverId();
		if (!TextUtils.isEmpty(senderDisplayName)) {
			profileBean.setDispName(senderDisplayName);
		} else if (!TextUtils.isEmpty(msg.getMessageSenderId())) {
			profileBean.setDispName(msg.getMessageSenderId());
		}
		return profileBean;
	}

	public void noop(int id) {
		// No operation
	}

	/**
	 * A contact's details changed: the tiles are rebuilt on their next load.
	 */
	public void updateContactTile(String contactId) {
		// Sets only the local flag, so the next getAllTiles refilters while isNeedsRebuild still
		// reports the Engine's value.
		setNeedsRebuild(true);
	}
}
