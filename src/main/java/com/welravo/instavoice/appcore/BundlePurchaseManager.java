/*
 * Handles purchase, bundle and virtual number traffic as one lazily created singleton model.
 * Requests enter through onRequest, which uses buildRequest to turn an event number and a
 * ServiceRequest payload into a request bean and hands it to requestToNetwork. The server's answer
 * comes back through callback under the same event number. callback post-processes the response by
 * caching in-app products and virtual number SKUs in fields and writing bundles and bundle
 * transactions to the BundlePurchaseTable and BundleTxnsTable, then notifies the UI through
 * Engine. Order matters: buy and status responses store transaction rows that the next status
 * request reads back through getPendingTxnIds, and subsInProgress links the stored-subscription
 * retry to the validation callback.
 */
package com.welravo.instavoice.appcore;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.BundleScheduleDialogActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BundleFeature;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.BundleSchedule;
import com.welravo.instavoice.beans.BundlesBean;
import com.welravo.instavoice.beans.CallDebitBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.CreditsPurHistoryBean;
import com.welravo.instavoice.beans.FetchCallRatesBean;
import com.welravo.instavoice.beans.InAppProductBean;
import com.welravo.instavoice.beans.InitPurchaseBean;
import com.welravo.instavoice.beans.LockVnBean;
import com.welravo.instavoice.beans.PurchaseHistoryBean;
import com.welravo.instavoice.beans.PurchasePojo;
import com.welravo.instavoice.beans.PurchasedBundleStatus;
import com.welravo.instavoice.beans.SubsPurchaseBean;
import com.welravo.instavoice.beans.TestServiceBean;
import com.welravo.instavoice.beans.VirtualNumSubsBean;
import com.welravo.instavoice.beans.VirtualNumberBean;
import com.welravo.instavoice.beans.VnSubSku;
import com.welravo.instavoice.beans.VoipDebitRates;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.reqbean.BundleStatusReq;
import com.welravo.instavoice.reqbean.FetchBundlesReq;
import com.welravo.instavoice.reqbean.FetchCallRatesReqBean;
import com.welravo.instavoice.reqbean.FetchPurchaseProductsReqBean;
import com.welravo.instavoice.reqbean.InitPurchaseReqBean;
import com.welravo.instavoice.reqbean.LockVirtualNumbReqBean;
import com.welravo.instavoice.reqbean.MsgDebitInfoReq;
import com.welravo.instavoice.reqbean.OttActScheduleBundleReq;
import com.welravo.instavoice.reqbean.PurchaseBundleReq;
import com.welravo.instavoice.reqbean.PurchaseCreditsReqBean;
import com.welravo.instavoice.reqbean.PurchaseHistoryReqBean;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.TestCallServiceReqBean;
import com.welravo.instavoice.reqbean.VirtualNumberSubsReq;
import com.welravo.instavoice.reqbean.VirtualNumbersListReq;
import com.welravo.instavoice.reqbean.VnSubsValidateReq;
import com.welravo.instavoice.respbeans.BundleStatusResp;
import com.welravo.instavoice.respbeans.DebitInfoResp;
import com.welravo.instavoice.respbeans.FetchBundleListResp;
import com.welravo.instavoice.respbeans.FetchPurchaseProductsRespBean;
import com.welravo.instavoice.respbeans.LockVirtualNumbRespBean;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.PurchaseCreditsRespBean;
import com.welravo.instavoice.respbeans.PurchaseHistoryRespBean;
import com.welravo.instavoice.respbeans.PurchasedBundlesResp;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.VirtualNumberSubsResp;
import com.welravo.instavoice.respbeans.VirtualNumbersListResp;
import com.welravo.instavoice.respbeans.VnSubsValidateResp;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.instavoice.utility.MessageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundlePurchaseManager extends BaseModel{
	
	/**
	 * Product list from the last fetch-products response whose status string is "ok". It stays
	 * null until then, and setInAppProducts can also replace it.
	 */
	private ArrayList<InAppProductBean> inAppProducts = null;
	/**
	 * Held only through the getter and setter below; nothing else in this class reads or writes
	 * it.
	 */
	private InAppProductBean selectedProduct = null;
	/**
	 * Replaced by each successful lock-virtual-number response. Each SKU in it has already been
	 * stamped with that response's currency.
	 */
	private ArrayList<VnSubSku> vnSubSkus = null;
	/**
	 * Set to true when the stored-subscription retry queues a validation, which keeps the retry
	 * from queuing a second one. It is cleared when the validation callback arrives, when the
	 * device is offline, or when requestToNetwork returns -10006 or -10003.
	 */
	private boolean subsInProgress = false;

	/**
	 * Builds the instance on the first call. reset2 clears the field so that the next call builds
	 * a fresh instance and runs initialize again.
	 */
	public static BundlePurchaseManager getInstance(){
		if (instance == null) {
			instance = new BundlePurchaseManager();
		}

		return instance;
	}
	
	private static BundlePurchaseManager instance = null;

	/**
	 * Private, so getInstance is the only way to get an instance; it binds the model to the
	 * application context rather than to any Activity.
	 */
	private BundlePurchaseManager() {
		initialize(WelravoApp.getAppContext());
	}

	@Override
	public boolean initialize(Context context) {
		return super.initialize(context);
	}

	@Override
	public boolean callback(int eventType, ServerResult serverResult) {
		ChatListResult res = new ChatListResult();

		// Event numbers outside 0 to 188, or a missing result, still produce a UI notification for
		// that event, carrying -10000 instead of a server code, so a listener for it gets an
		// answer.
		if (eventType < 0 || eventType > 188
				|| serverResult == null) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError(
						"callback() : incorret input param");
			}
			res.responseCode = -10000;
			Engine.getInstance().sendNotificationToUi(eventType, res);
			return false;

		}

		if (Engine.loggingEnabled) {
			WelravoApp
					.getAppCore()
					.logDebug("networkCallback() : server response is for event type : "
							+ eventType
							+ " : and Response code is"
							+ serverResult.responseCode);
		}
		// The UI receives the response together with the original request and payload bean. Later
		// cases read baseBean to recover what was sent, such as the phone number or the bundle
		// being bought.
		res.responseCode = serverResult.responseCode;
		res.responseBean = serverResult.responseBean;
		res.baseBean = serverResult.baseBean;
		res.requestBean = serverResult.requestBean;
		
		switch (eventType) {
					case 160:{ // fetch purchase products
						if(serverResult != null){
							final ResponseBean responseBean = serverResult.responseBean;
							// The product cache changes only when the response is okay and its
							// status string equals "ok" ignoring case. Otherwise the previous list
							// is kept, and the UI is notified either way.
							if(responseBean != null && responseBean.isStatusOkay()){
							final FetchPurchaseProductsRespBean respBean = (FetchPurchaseProductsRespBean)res.responseBean;
							String status = respBean.getStatus();
								if(status.equalsIgnoreCase("ok")){
									ArrayList<InAppProductBean> products = respBean.getProduct_list();
									this.inAppProducts = products;
								}
							}
						}
						Engine.getInstance().sendNotificationToUi(
								160, res);
						break;
					}
					case 161: { // purchase credits
						if (res.responseBean != null) {
							PurchaseCreditsRespBean resp = (PurchaseCreditsRespBean) res.responseBean;
							// Non-empty vsms_limits from the server are stored first. If the
							// reader still reports no limits set after that, the flag is set and
							// the stored payload is dropped.
							if (resp.isStatusOkay()) {
								ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
								String vsmsLimits = resp.getVsms_limits();
								if (!TextUtils.isEmpty(vsmsLimits)) {
									reader.setVsmsLimits(vsmsLimits);
								}
								if (!reader.isVsmsLimitsSet()) {
									reader.setVsmsFlag(true);
									reader.setVsmsPayload(null);
								}
							}
						}
						Engine.getInstance().sendNotificationToUi(
								161, res);
						break;
					}
					case 162:{ // purchase history
						if(res.responseBean != null) {
							PurchaseHistoryRespBean respBean = (PurchaseHistoryRespBean)res.responseBean;
							if(respBean.isStatusOkay()){
								// The list is always built, so an okay response with a null
								// purchase list carries an empty history rather than a null one.
								ArrayList<PurchaseHistoryBean> purchaseHistoryBeanArrayList = new ArrayList<>();
								if(respBean.getPurchase_list() != null) {
									ArrayList<CreditsPurHistoryBean> purchase_list = respBean.getPurchase_list();
									for (int i = 0; i < purchase_list.size(); i++) {
										// Only entries whose product name contains "instavoice"
										// (case-sensitive) are kept. For example, names
										// "instavoice 100", "other pack" and "instavoice vn" keep
										// the first and third entries.
										if (purchase_list.get(i).getProduct_name().contains("instavoice")) {
											final CreditsPurHistoryBean creditsPurHistoryBean = purchase_list.get(i);

											// A type of "credits" in any case, or an empty type,
											// forces quantity to 0. Any other type keeps the
											// quantity the server sent.
											if ("credits".equalsIgnoreCase(creditsPurHistoryBean.getType())) {
												creditsPurHistoryBean.quantity = 0;
											}else if(TextUtils.isEmpty(creditsPurHistoryBean.getType())){
												// If no Type comes, default with credits
												creditsPurHistoryBean.quantity = 0;
											}

											purchaseHistoryBeanArrayList.add(creditsPurHistoryBean);
										}
									}
								}
								respBean.setPurchaseHistoryBeans(purchaseHistoryBeanArrayList);
							}
						}
						Engine.getInstance().sendNotificationToUi(
								162, res);
						break;
					}
					default: {
						break;
					}
					}

					// Virtual number events: the subscription list, available numbers, locking a
					// number, and validating a subscription.
					switch (eventType){
						case 171:{ // virtual number subscriptions
							if (res.responseBean != null) {
								VirtualNumberSubsResp resp = (VirtualNumberSubsResp) res.responseBean;
								if(resp.isStatusOkay()){
									ArrayList<VirtualNumSubsBean> subList = resp.getSub_list();
									// Each subscription gets display fields from its country code:
									// the country name, the ISD code parsed as an int (a
									// countryIsdCode of "44" becomes 44), and a flag resource id
									// looked up by the same code.
									for(VirtualNumSubsBean bean : subList){
										CountryBean countryBean = CountryRepository.getCountryByCode(bean.getCountry_code());
										bean.setCountryName(countryBean.getCountryName());
										bean.setIsdCode(Integer.parseInt(countryBean.countryIsdCode));
										bean.setFlagResId(Common.getIntValueForKey(bean.getCountry_code()));
									}
								}
							}
							Engine.getInstance().sendNotificationToUi(eventType, res);
							break;
						}

						case 172: // virtual number list
							if (res.responseBean != null) {
								VirtualNumbersListResp resp = (VirtualNumbersListResp) res.responseBean;

								if(resp.isStatusOkay()){
									Context ctx = WelravoApp.getAppContext();
									ArrayList<VirtualNumberBean> vnList = resp.getVn_list();
									for(VirtualNumberBean bean : vnList){
										// The raw phone number is passed in both number arguments.
										// The result is stored separately as the formatted number,
										// and phone_num is left unchanged.
										String formattedNumber = Common.normalizePhoneNumber(ctx, bean.getPhone_num(), bean.getPhone_num());
										bean.setFormattedNumber(formattedNumber);
									}
								}

							}
							Engine.getInstance().sendNotificationToUi(eventType, res);
							break;
						case 173: // lock virtual number
							if (res.responseBean != null) {
								LockVirtualNumbRespBean bean = (LockVirtualNumbRespBean)res.responseBean;

								if(bean.isStatusOkay()){
									this.vnSubSkus = bean.getVn_list();

									// The currency arrives once at the response level, so it is
									// copied onto every SKU before the list is exposed through
									// getVnSubSkus.
									for(VnSubSku sku : this.vnSubSkus){
										sku.setPrice_currency(bean.getPrice_currency());
									}
								}
							}
							Engine.getInstance().sendNotificationToUi(eventType, res);
							break;
						case 174: // validate virtual number subscription
							// Cleared before the response is examined, so a failed or empty
							// validation still lets a later retry event queue a new one.
							this.subsInProgress = false;
							if (res.responseBean != null) {
								VnSubsValidateResp validateResp = (VnSubsValidateResp) res.responseBean;
								// Only an okay validation marks the virtual number subscription as
								// no longer pending and drops its stored payload. A failure leaves
								// both for another attempt.
								if(validateResp != null && validateResp.isStatusOkay()){
									ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
									reader.setVnSubsPending(false);
									reader.setVnSubsPayload(null);
								}
							}
							Engine.getInstance().sendNotificationToUi(eventType, res);
							break;
						default:
							break;
					}

					// Message debit info and the bundle events: fetch, buy, status and update.
					switch (eventType){
						case 177:{ // message debit info
							if (res.responseBean != null) {
								DebitInfoResp debitInfoResp = (DebitInfoResp) res.responseBean;
								if(debitInfoResp != null && debitInfoResp.isStatusOkay()){
									ArrayList<MsgsRes> msgs = debitInfoResp.getMsgs();
									// only notify when at least one message got its debit info updated
									if(msgs != null && msgs.size() > 0 && hasPendingDebits(msgs)){
										MessageModel.getInstance().reloadMessages();
										ChatManager chatManager = Engine.getInstance().getChatManager();
										chatManager.notifyUpdate(chatManager.currentChat);
										Engine.getInstance().sendNotificationToUi(eventType, res);
									}
								}
							}
							break;
						}
						case 178:{ // fetch bundles
							if (res.responseBean != null) {
								FetchBundleListResp bundleListResp = (FetchBundleListResp) res.responseBean;
								if(bundleListResp != null && bundleListResp.isStatusOkay()){
									// Brings the local bundle table in line with the server's
									// purchase data, but only on an okay response.
									syncBundlePacks(bundleListResp.getPurchase_data());
								}
								// The payload sent with the fetch request supplies the phone
								// number. The merge runs whatever the response status was.
								BundlesBean bb = (BundlesBean) res.baseBean;
								ArrayList<BundlePack> mergedList = mergeBundlePacks(bb.getPhone_num(), bundleListResp.getPurchase_data(), bundleListResp.getBundles());
								// A null or empty merge leaves the server's bundle list as it was.
								// Otherwise the list, with its purchased and title flags, replaces
								// it.
								if(mergedList != null && mergedList.size() > 0){
									bundleListResp.setBundles(mergedList);
								}
							}
							Engine.getInstance().sendNotificationToUi(eventType, res);
							break;
						}
						case 179:{ // buy bundle
							if (res.responseBean != null) {
								PurchasedBundlesResp resp = (PurchasedBundlesResp) res.responseBean;
								// The bundle being bought is taken from the request payload, not
								// from the response. The response supplies only the phone number,
								// action and transaction id.
								if(resp != null && resp.isStatusOkay() && res.baseBean != null){
									BundlePack purchasedBundle = ((BundlesBean)res.baseBean).getBuyBundle();
									if(purchasedBundle != null){
										resp.setPurchasedBundle(purchasedBundle);
										ContentValues bundleValues = new ContentValues();
										bundleValues.put("IV_USER_ID", Engine.getInstance().getConfigurationReader().isLoggedIn());
										bundleValues.put("PHONE_NUM", resp.getPhone_num());
										bundleValues.put("BUNDLE_ID", purchasedBundle.getBundle_id());
										bundleValues.put("BUNDLE_CODE", purchasedBundle.getBundle_code());
										bundleValues.put("BUNDLE_NAME", purchasedBundle.getBundle_name());
										bundleValues.put("BUNDLE_DESC", purchasedBundle.getBundle_desc());
										bundleValues.put("PRICE", purchasedBundle.getPrice());
										bundleValues.put("CURR_SYM", purchasedBundle.getCurrency_sym());
										bundleValues.put("CURR", purchasedBundle.getCurrency());
										// A new row starts with STATUS "p", ACTIVATION_STATUS 0
										// and ACTIVATION_TYPE "rm_intl_acti". Unlike
										// toContentValues, this row has no PURCHASE_ID,
										// PURCHASE_TYPE or date columns.
										bundleValues.put("STATUS", "p");
										bundleValues.put("NETWORK_NAME", purchasedBundle.getNetwork_name());
										bundleValues.put("COUNTRY_CODE", purchasedBundle.getCountry_code());
										bundleValues.put("KVSMS_NET_ID", purchasedBundle.getKvsms_network_id());
										bundleValues.put("KVSMS_NODE_ID", purchasedBundle.getKvsms_node_id());
										bundleValues.put("VALIDITY", purchasedBundle.getValidity());
										bundleValues.put("VALIDITY_TYPE", purchasedBundle.getValidity_type());
										bundleValues.put("PURCHASE_REQUIRED", purchasedBundle.isPurchase_required());
										bundleValues.put("IS_EXPIRING", purchasedBundle.isIs_expiring());
										bundleValues.put("ACTIVATION_STATUS", 0);
										bundleValues.put("ACTIVATION_TYPE", "rm_intl_acti");
										bundleValues.put("PURCHASE_HELP", purchasedBundle.getPurchase_help());
										bundleValues.put("BUNDLE_ACTI_INFO",purchasedBundle.getBundle_act_info());
										bundleValues.put("BUNDLE_FEATURE_SUMMARY",purchasedBundle.getBundle_feature_summary());
										bundleValues.put("BUNDLE_LOGO",purchasedBundle.getLogo());
										bundleValues.put("BUNDLE_LOGO_URL",purchasedBundle.getLogo_url());
										// Features are stored as a JSON array of per-feature JSON
										// strings; see serializeFeatures.
										bundleValues.put("FEATURE",serializeFeatures(purchasedBundle.getFeature_info()));

										final ContentValues[] values = new ContentValues[]{bundleValues};

										Engine.getInstance().getDatabaseManager().insertAll(TableType.BundlePurchaseTable,values);
									}
									// A transaction row with status "p" is written for the new
									// tx_id, so the next status request built without
									// fetchSchedule includes this id through getPendingTxnIds.
									PurchasedBundleStatus purchasedBundleStatus = new PurchasedBundleStatus();
									purchasedBundleStatus.setReq_type(resp.getAction());
									purchasedBundleStatus.setTx_id(resp.getTx_id());
									purchasedBundleStatus.setStatus("p");
									purchasedBundleStatus.setBundle_id(purchasedBundle.getBundle_id());
									purchasedBundleStatus.setPhone_num(resp.getPhone_num());
									
									ArrayList<PurchasedBundleStatus> purchaseStatusList = new ArrayList<PurchasedBundleStatus>();
									purchaseStatusList.add(purchasedBundleStatus);
									// saveBundleStatuses calls CarrierDataManager.deleteAllTxnIds2
									// before inserting, so this single status is written after
									// that call.
									saveBundleStatuses(purchaseStatusList);
								}
							}
							Engine.getInstance().sendNotificationToUi(eventType, res);
							break;
						}
						case 180: { // bundle status
							if (res.responseBean != null) {
								BundleStatusResp bundleStatusResp = (BundleStatusResp) res.responseBean;
								// The order is fixed: purchased packs are synced, then the
								// transaction rows are replaced by the server's purchase requests,
								// then the first schedule, if any, opens a dialog.
								if(bundleStatusResp != null && bundleStatusResp.isStatusOkay()){
									syncBundlePacks(bundleStatusResp.getPurchase_data());
									saveBundleStatuses(bundleStatusResp.getPurchase_requests());
									showBundleSchedule(bundleStatusResp.getSchedules());
								}
							}
							Engine.getInstance().sendNotificationToUi(eventType, res);
							break;
						}
						case 183: { // bundle update
							// Logs at error level whether or not logging is enabled, and reads
							// responseBean without a null check.
							Log.e(modelName,"EventType.OPR_BUNDLE_UPDATE : "+ res.responseBean.toString());
							Engine.getInstance().sendNotificationToUi(eventType, res);
							break;
						}
						default: {
							break;
						}
					}	
					
					// Call rates, test call and init purchase responses are passed to the UI
					// unchanged; they are only logged when logging is enabled.
					switch (eventType){					
					case 184: // call rates
							if(Engine.loggingEnabled) {
								Log.e(modelName,"EventType.FETCH_CALL_RATES : "+ res.responseBean.toString());
							}
									Engine.getInstance().sendNotificationToUi(eventType, res);
									break;
					case 185: // test call service
						if(Engine.loggingEnabled) {
							Log.e(modelName,"EventType.TEST_CALL_SERVICE : "+ res.responseBean.toString());
						}
						Engine.getInstance().sendNotificationToUi(eventType, res);
						break;
				 case 186: // init purchase
					if(Engine.loggingEnabled) {
						Log.e(modelName,"EventType.INIT_PURCHASE network call back");
					}
						Engine.getInstance().sendNotificationToUi(eventType, res);
						break;
					default: {
					break;
					}
					}
		// Returns true for every in-range event with a result, including events that no case
		// handled.
		return true;
	}
	
	/**
	 * Reconciles the local bundle table with the server's purchase list, matched by MSISDN.
	 * Example: local packs A and B, server sends A with status "a" and a new C. A is updated with
	 * ACTIVATION_STATUS 1, C is inserted, and B is deleted unless its purchase type is "OTT_OPR".
	 */
	private void syncBundlePacks(ArrayList<BundlePack> purchaseData){
		
		if(purchaseData == null) return;
			
			final ArrayList<ContentValues> contentValues  = new ArrayList<>();
			// A map of local packs keyed by MSISDN. Every MSISDN the server mentions is removed
			// from it, so what is left afterwards are the local packs that the server no longer
			// reports.
			HashMap<String, BundlePack> allBundlePacks = CarrierDataManager.getAllBundlePacks();
			for (int i = 0; i < purchaseData.size(); i++) {
				ContentValues values = new ContentValues();
				BundlePack pack = purchaseData.get(i);

				final BundlePack purchasedBundle = CarrierDataManager.getBundlePackByMsisdn(pack.getMsisdn());

				if(purchasedBundle != null){
					// Status "e" removes the local row unless the purchase type is "OPR_OTT" in
					// any case. Every other status overwrites the row.
					if("e".equals(pack.getStatus()) && !"OPR_OTT".equalsIgnoreCase(pack.getPurchase_type())){
						CarrierDataManager.deleteBundlePack2(pack.getMsisdn());
					}else{
						values = toContentValues(pack);

						// ACTIVATION_STATUS is set only for status "a". For other statuses the
						// update leaves the stored activation status as it was.
						if ("a".equals(pack.getStatus())) {
							values.put("ACTIVATION_STATUS",1);
						}

						Engine.getInstance().getDatabaseManager().updateTable(TableType.BundlePurchaseTable, values,"PHONE_NUM =? ", new String[]{purchasedBundle.getMsisdn()});
					}
				}else{
					// Packs with no local row get the same activation defaults as a fresh
					// purchase, plus their help, info, summary and logo fields. They are collected
					// for one batch insert.
					values = toContentValues(pack);

					values.put("ACTIVATION_TYPE", "rm_intl_acti");
					values.put("ACTIVATION_STATUS", 0);
					values.put("PURCHASE_HELP", pack.getPurchase_help());
					values.put("BUNDLE_ACTI_INFO",pack.getBundle_act_info());
					values.put("BUNDLE_FEATURE_SUMMARY",pack.getBundle_feature_summary());
					values.put("BUNDLE_LOGO",pack.getLogo());
					values.put("BUNDLE_LOGO_URL",pack.getLogo_url());
					contentValues.add(values);
				}

				if (allBundlePacks.size() > 0) {
					if (allBundlePacks.containsKey(pack.getMsisdn())) {
						allBundlePacks.remove(pack.getMsisdn());
					}
				}

			}

			// New rows are written in a single insertAll call after the loop, not one at a time.
			if(contentValues.size()>0){
				Engine.getInstance().getDatabaseManager().insertAll(TableType.BundlePurchaseTable,contentValues.toArray(new ContentValues[contentValues.size()]));
			}

			// Each leftover local pack whose purchase type is not "OTT_OPR" (ignoring case) is
			// deleted. Leftover packs of that type stay in the table.
			if (allBundlePacks != null) {
				Iterator<Map.Entry<String, BundlePack>> iterator = allBundlePacks.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, BundlePack> next = iterator.next();
					BundlePack bundlePack = next.getValue();
					if (!"OTT_OPR".equalsIgnoreCase(bundlePack.getPurchase_type())) {
						CarrierDataManager.deleteBundlePack2(next.getKey());
					}
				}
			}
	}
	
	/**
	 * Builds the display list: purchased packs first, then available ones. The first of each group
	 * carries a title flag. It returns null when the phone number is empty or the bundles list is
	 * empty.
	 */
	private ArrayList<BundlePack> mergeBundlePacks(String phone_num, ArrayList<BundlePack> bundles, ArrayList<BundlePack> purchaseData){
		if(TextUtils.isEmpty(phone_num)) return null;
		if(bundles == null || bundles.size() == 0) return null;
		
		ArrayList<BundlePack> choseBundleList = new ArrayList<BundlePack>();
		ArrayList<BundlePack> purchasedList = new ArrayList<BundlePack>();
		ArrayList<BundlePack> availableBundlesList = new ArrayList<BundlePack>();
		ArrayList<String> purchasedBundleIds = new ArrayList<String>();
		
		// Only bundles whose MSISDN equals phone_num count as owned, and their ids are compared as
		// strings.
		for (int i = 0; i < bundles.size(); i++) {
			BundlePack bundle = bundles.get(i);
			if(bundle.getMsisdn().equals(phone_num)){
				purchasedBundleIds.add(String.valueOf(bundle.getBundle_id()));
			}
		}
		
		// Example: phone "X", bundles [id 1 on X, id 2 on Y], purchaseData [id 1, id 3]. The
		// result is [bundle 1 with the purchase title, entry 3 with the chose title]. Bundle 2 is
		// absent because only purchaseData entries are placed.
		if(purchaseData != null && purchaseData.size() > 0){
			
			for (int i = 0; i < purchaseData.size(); i++) {
				BundlePack bundle = purchaseData.get(i);
				if(purchasedBundleIds.contains(String.valueOf(bundle.getBundle_id()))){
					// The id came from bundles, so findBundlePack returns a pack here: the first
					// with that id. That pack, not the purchaseData entry, goes into the purchased
					// list.
					BundlePack purchasedBundle = findBundlePack(bundles, bundle.getBundle_id());
					purchasedBundle.setPurchased(true);
					purchasedBundle.setChoseTitle(false);

					if(purchasedList.size() == 0){
						purchasedBundle.setPurchaseTitle(true);
					}else{
						purchasedBundle.setPurchaseTitle(false);
					}

					purchasedList.add(purchasedBundle);
				}else{
					bundle.setPurchased(false);
					bundle.setPurchaseTitle(false);

					if(availableBundlesList.size()==0){
						bundle.setChoseTitle(true);
					}else{
						bundle.setPurchaseTitle(false);
					}

					availableBundlesList.add(bundle);
				}
			}	
			
		}else{
			if(bundles != null && bundles.size() > 0){
				for (int i = 0; i < bundles.size(); i++) {
					BundlePack bundle = bundles.get(i);

					if(purchasedList.size() == 0){
						bundle.setPurchaseTitle(true);
					}else{
						bundle.setPurchaseTitle(false);
					}

					purchasedList.add(bundle);
				}
			}
		}
		
		// Purchased packs come before available ones, each group in the order it was walked.
		ArrayList<BundlePack> mergedList = new ArrayList<BundlePack>();
		mergedList.addAll(purchasedList);
		mergedList.addAll(availableBundlesList);
		
		return mergedList;
	}
	
	/**
	 * Linear scan that returns the first pack with a matching id, or null when none matches.
	 */
	private BundlePack findBundlePack(ArrayList<BundlePack> bundlePacks, int bundleId){
		BundlePack bundlePack = null;
		for (int i = 0; i < bundlePacks.size(); i++) {
			if(bundlePacks.get(i).getBundle_id() == bundleId){
				bundlePack = bundlePacks.get(i);
				break;
			}
		}
		return bundlePack;
	}

	/**
	 * Maps an event number to a request bean filled from request.payload. Each case casts the
	 * payload to its own bean type, so the caller must send the matching payload. Events 177, 175,
	 * 176 and unknown events return null. Events 178 and 179 leave setupRequest to onRequest.
	 */
	public RequestBean buildRequest(int eventType, ServiceRequest request) { 

		RequestBean requestBean = null;

		switch(eventType){
			case 171:{ // virtual number subscriptions
				VirtualNumberSubsReq snReq = new VirtualNumberSubsReq();
				snReq.setupRequest(eventType);
				requestBean = snReq;
				break;
			}
			case 172: { // virtual number list
				final VirtualNumberBean vnBean = (VirtualNumberBean) request.payload;
				VirtualNumbersListReq vnListReq = new VirtualNumbersListReq();
				vnListReq.setVn_sub_plan_id(vnBean.getVn_sub_plan_id());
				vnListReq.setBucket_size(vnBean.getBucket_size());
				vnListReq.setupRequest(eventType);
				requestBean  = vnListReq;
				break;
			}
			case 173: { // lock virtual number
				final LockVnBean lockVnBean = (LockVnBean) request.payload;
				LockVirtualNumbReqBean lockVnReq = new LockVirtualNumbReqBean();
				lockVnReq.setVirtual_num(lockVnBean.getVirtual_num());
				lockVnReq.setVn_pool_id(lockVnBean.getVn_pool_id());
				lockVnReq.setVn_sub_plan_id(lockVnBean.getVn_sub_plan_id());
				lockVnReq.setCountry_code(lockVnBean.getCountry_code());
				lockVnReq.setPre(lockVnBean.getPre());
				lockVnReq.setupRequest(eventType);
				requestBean  = lockVnReq;
				break;
			}
			case 174: { // validate virtual number subscription
				VnSubsValidateReq subsValidateReq = new VnSubsValidateReq();
				subsValidateReq.setIv_user_device_id(Engine.getInstance().getConfigurationReader().getIvUserDeviceId());

				// setupRequest is called before the virtual number, pool, subscription ids and
				// secure key are set on this bean.
				SubsPurchaseBean subsPurchaseBean = (SubsPurchaseBean)request.payload;
				subsValidateReq.setCountry_code(subsPurchaseBean.getCountry_code());
				com.android.billingclient.api.Purchase purchase = subsPurchaseBean.getPuchase();
				if(purchase != null){
					// The billing Purchase's original JSON is forwarded only when a purchase is
					// attached. Without one, the request goes out with no purchase response.
					subsValidateReq.setPurchase_app_response(new PurchasePojo(subsPurchaseBean.getPuchase().getOriginalJson()));
				}
				subsValidateReq.setProduct_id(subsPurchaseBean.getProduct_id());
				subsValidateReq.setPurchase_source("google");
				subsValidateReq.setupRequest(eventType);
				requestBean = subsValidateReq;
				subsValidateReq.setVirtual_num(subsPurchaseBean.getVirtual_num());
				subsValidateReq.setPool_id(subsPurchaseBean.getPool_id());
				subsValidateReq.setSub_id(subsPurchaseBean.getSub_id());
				subsValidateReq.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
				break;
			}
			case 178:{ // fetch bundles
				BundlesBean bundlesBean = (BundlesBean)request.payload;
				FetchBundlesReq fetchBundlesReq = new FetchBundlesReq();
				fetchBundlesReq.setPhone_num(bundlesBean.getPhone_num());
				fetchBundlesReq.setFetch_benefits(bundlesBean.isFetch_benefits());
				fetchBundlesReq.setFetch_purchase_data(bundlesBean.isFetch_purchase_data());
				fetchBundlesReq.setOtt(request.ott);
				// bundle_id is sent only when the payload names one, so a null id fetches without
				// narrowing to a single bundle.
				if(bundlesBean.getBundleId() != null){
					fetchBundlesReq.setBundle_id(bundlesBean.getBundleId());
				}
				requestBean = fetchBundlesReq;
				break;
			}
			case 179:{ // buy bundle
				BundlesBean bundlesBean = (BundlesBean)request.payload;
				PurchaseBundleReq purchaseBundleReq = new PurchaseBundleReq();
				purchaseBundleReq.setPhone_num(bundlesBean.getPhone_num());
				purchaseBundleReq.setBundle_id(bundlesBean.getBuyBundle().getBundle_id());
				purchaseBundleReq.setAction(request.action);
				requestBean = purchaseBundleReq;
				break;
			}
			case 180: { // bundle status
				BundleStatusReq bundleStatusReq = new BundleStatusReq();
				// Either asks for schedules or lists the pending transaction ids, never both.
				// getPendingTxnIds returns null when there are none.
				if (request != null && request.fetchSchedule) {
					bundleStatusReq.setFetch_schedule(true);
				}else{
					bundleStatusReq.setTx_ids(getPendingTxnIds());
				}
				bundleStatusReq.setupRequest(eventType);
				requestBean = bundleStatusReq;
				break;
			}
			case 183:{ // bundle update
				final OttActScheduleBundleReq bundleReq = new OttActScheduleBundleReq();
				bundleReq.setAction(request.action);
				String phone_num = request.phoneNum;
				// An empty phone number falls back to the login id. The same fallback is used for
				// purchase credits.
				if(TextUtils.isEmpty(phone_num)){
					phone_num = Engine.getInstance().getConfigurationReader().getLoginId();
				}
				bundleReq.setPhone_num(phone_num);
				bundleReq.setBundle_id(request.bundleId);
				bundleReq.setPurchase_id(request.purchaseId);
				bundleReq.setSchedule_time(request.scheduleTime);
				bundleReq.setupRequest(eventType);
				requestBean = bundleReq;
				break;
			}
			// Returns null here. onRequest builds the debit-info request itself from accepted
			// message ids.
			case 177:{
				break;
			}
			case 184:{ // call rates
				FetchCallRatesBean ratesBean = (FetchCallRatesBean)request.payload;
				FetchCallRatesReqBean fetchCallRatesReq = new FetchCallRatesReqBean();
				fetchCallRatesReq.setFrom_phone_no(ratesBean.getFrom_phone_no());
				fetchCallRatesReq.setTo_phone_no(ratesBean.getTo_phone_no());
				fetchCallRatesReq.setupRequest(eventType);
				requestBean = fetchCallRatesReq;
				break;
			}	
			case 185:{ // test call service
				TestServiceBean callServiceBean = (TestServiceBean)request.payload;
				TestCallServiceReqBean testCallServiceReq = new TestCallServiceReqBean();
				testCallServiceReq.setPhone_num(callServiceBean.getPhone_num());
				testCallServiceReq.setCaptcha_token(callServiceBean.getCaptcha_token());
				testCallServiceReq.setupRequest(eventType);
				requestBean = testCallServiceReq;
				break;
			}
			case 186:{ // init purchase
				InitPurchaseBean purchaseBean = (InitPurchaseBean)request.payload;
				InitPurchaseReqBean initPurchaseReq = new InitPurchaseReqBean();
				initPurchaseReq.setIv_user_device_id(Engine.getInstance().getConfigurationReader().getIvUserDeviceId());
				initPurchaseReq.setProduct_id(purchaseBean.getProduct_id());
				initPurchaseReq.setVirtual_num(purchaseBean.getVirtual_num());
				initPurchaseReq.setVn_pool_id(purchaseBean.getVn_pool_id());
				initPurchaseReq.setVn_sub_plan_id(purchaseBean.getVn_sub_plan_id());
				initPurchaseReq.setProduct_type(purchaseBean.getProduct_type());
				initPurchaseReq.setInitiated(purchaseBean.getInitiated());
				initPurchaseReq.setSub_id(purchaseBean.getSub_id());
				initPurchaseReq.setupRequest(eventType);
				requestBean = initPurchaseReq;
				break;
			}
	        case 160: { // fetch purchase products
				FetchPurchaseProductsReqBean fetchPurchaseProductsReqBean = new FetchPurchaseProductsReqBean();
				fetchPurchaseProductsReqBean.setCountry_code(Engine.getInstance().getConfigurationReader().getCountryCode());
				requestBean = fetchPurchaseProductsReqBean;
				requestBean.setupRequest(eventType);
				requestBean.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
			   break;
	        }
	        case 161: { // purchase credits
			    final InAppProductBean inAppProduct = (InAppProductBean)request.payload;
				PurchaseCreditsReqBean purchaseCreditsReqBean = new PurchaseCreditsReqBean();
				purchaseCreditsReqBean.setCountry_code(Engine.getInstance().getConfigurationReader().getCountryCode());
				com.android.billingclient.api.Purchase purchase = inAppProduct.getPuchase();
				if(purchase != null){
					purchaseCreditsReqBean.setPurchase_app_response(new PurchasePojo(inAppProduct.getPuchase().getOriginalJson()));
				}
				purchaseCreditsReqBean.setProduct_id(inAppProduct.getProduct_id());
				purchaseCreditsReqBean.setPurchase_source("google");
				requestBean = purchaseCreditsReqBean;
				requestBean.setupRequest(eventType);
				requestBean.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
				purchaseCreditsReqBean.setBundle_id(inAppProduct.getBundle_id());
				// An in-app product without its own phone number is charged to the login id.
				if(TextUtils.isEmpty(inAppProduct.getPhone_num())){
					purchaseCreditsReqBean.setPhone_num(Engine.getInstance().getConfigurationReader().getLoginId());
				}else{
					purchaseCreditsReqBean.setPhone_num(inAppProduct.getPhone_num());
					}
			   break;
			}
			case 162: { // purchase history
				PurchaseHistoryReqBean purchaseHistoryReqBean = new PurchaseHistoryReqBean();
				// request may be null here. vn_history is sent only when the caller asks for it.
				if(request != null) {
					if (request.vnHistory) {
						purchaseHistoryReqBean.setVn_history(true);
					}
				}
				requestBean = purchaseHistoryReqBean;
				requestBean.setupRequest(eventType);
				requestBean.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
				break;
			}
		}
		return requestBean;
	}

    public InAppProductBean getSelectedProduct() {
        return this.selectedProduct;
    }

	public ArrayList<InAppProductBean> getInAppProducts() {
    	return inAppProducts;

    }

	public void setInAppProducts(ArrayList<InAppProductBean> inAppProducts) {
		this.inAppProducts = inAppProducts;
	}

	public void setSelectedProduct(InAppProductBean selectedProduct) {
		this.selectedProduct = selectedProduct;
	}
	
	/**
	 * Dispatches a request through three switches that together cover each event once. Each return
	 * statement returns false, whether or not a request was sent.
	 */
	@Override
	public boolean onRequest(int eventType, ServiceRequest request) {
		switch (eventType) {

		// For these three events a null bean stops the request before a ServiceRequest is created.
		case 160: {
			RequestBean requestBean = buildRequest(eventType, request);
			if (requestBean == null) {
				return false;
			}

			if (request == null) {
				request = new ServiceRequest();
			}
			request.requestBean = requestBean;
			requestToNetwork(eventType, request);
			break;
		}
		case 161: {
			RequestBean requestBean = buildRequest(eventType, request);
			if (requestBean == null) {
				return false;
			}

			if (request == null) {
				request = new ServiceRequest();
			}
			request.requestBean = requestBean;
			// A credits purchase sets the in-progress flag in the configuration before the request
			// is sent. The validation case below sets the same flag.
			Engine.getInstance().getConfigurationReader().setCreditsPurchaseInProgress(true);
			requestToNetwork(eventType, request);
			
			break;
		}
		case 162: {
			RequestBean requestBean = buildRequest(eventType, request);
			if (requestBean == null) {
				return false;
			}

			if (request == null) {
				request = new ServiceRequest();
			}
			request.requestBean = requestBean;
			requestToNetwork(eventType, request);

			break;
		}
		}
		
		switch (eventType) {
		// Events 171 to 173 send whatever bean buildRequest returned, without a null check.
		case 171:{
			RequestBean requestBean = buildRequest(eventType, request);
			if (request == null) {
				request = new ServiceRequest();
			}
			request.requestBean = requestBean;
			requestToNetwork(eventType, request);
			break;
		}
		case 172:  {
			RequestBean requestBean = buildRequest(eventType, request);
			if (request == null) {
				request = new ServiceRequest();
			}
			request.requestBean = requestBean;
			requestToNetwork(eventType, request);
			break;
		}
		case 173: {
			RequestBean requestBean = buildRequest(eventType, request);
			if (request == null) {
				request = new ServiceRequest();
			}
			request.requestBean = requestBean;
			requestToNetwork(eventType, request);
			break;
		}
		case 174:  {
			RequestBean requestBean = buildRequest(eventType, request);
			if (requestBean == null) {
				return false;
			}

			if (request == null) {
				request = new ServiceRequest();
			}
			request.requestBean = requestBean;
			// no connectivity: the validation will not be in flight
			if(!com.welravo.instavoice.utility.Common.isDeviceOnline(WelravoApp.getAppContext())){
				subsInProgress = false;
			}
			Engine.getInstance().getConfigurationReader().setCreditsPurchaseInProgress(true);
			
			// A result of -10006 or -10003 from requestToNetwork also clears the flag, for the
			// same reason.
			int result = requestToNetwork(eventType, request);
			if(-10006 == result || -10003 == result){
				subsInProgress = false;
			}
			break;
		}
		case 175:  { // retry a pending virtual number subscription stored in the configuration
			ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
			String subsDetails = reader.getSubsDetails();
			// Runs only when a subscription is marked pending, its stored details are non-empty,
			// and no validation is in flight.
			if(reader.isSubsPending() && !TextUtils.isEmpty(subsDetails) && !subsInProgress){
				try{
					JSONObject subscription = new JSONObject(subsDetails);
					SubsPurchaseBean request2 = new SubsPurchaseBean();
					request2.setProduct_id(subscription.getInt("product_id"));
					request2.setCountry_code(subscription.getString("country_code"));
					request2.setVirtual_num(subscription.getString("virtual_num"));
					request2.setPool_id(subscription.getInt("pool_id"));
					request2.setSub_id(subscription.getInt("sub_id"));
					// The stored JSON needs product_id, country_code, virtual_num, pool_id, sub_id
					// and orig_purchase_json. A missing key, or JSON the billing Purchase rejects,
					// ends in the catch with nothing queued.
					com.android.billingclient.api.Purchase puchase = new com.android.billingclient.api.Purchase(subscription.getString("orig_purchase_json"), null);
					request2.setPuchase(puchase);
					request = new ServiceRequest();
					request.payload = request2;
					// The rebuilt subscription is queued on the Engine as a validation event
					// instead of being sent directly. It reaches event 174 above with this
					// payload.
					Engine.getInstance().addEngineEvent(1, 174, request);
					// Set only after queuing succeeds, so a parse failure leaves the retry open.
					subsInProgress = true;
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			break;
		}
		case 176:{ // store call debit plans
			// Replaces the stored call debit plans with the payload's policies, then tells the UI
			// with an empty result.
			saveCallDebitPlans(((VoipDebitRates)request.payload).getObdDebitPolicies());
			Engine.getInstance().sendNotificationToUi(eventType, new ChatListResult());
			break;
		}
		case 177:{ // message debit info
			MessageUtil messageUtil = MessageUtil.getInstance();
			ArrayList<Long> msisdns = messageUtil.getAcceptedMessageIds();
			// With no accepted message ids, nothing is sent and no UI notification follows.
			if(msisdns.size() > 0){
				MsgDebitInfoReq req = new MsgDebitInfoReq();
				req.setupRequest(eventType);
				req.setMsg_ids(MessageUtil.joinIds(msisdns));
				if (request == null) {
					request = new ServiceRequest();
				}
				request.requestBean = req;
				requestToNetwork(eventType, request);
			}
			break;
		}
		}
		
		
		// Events 178, 179 and 184 to 186 dereference request directly, so they need a non-null
		// ServiceRequest carrying the right payload.
		switch (eventType) {
        case 178:{
        	RequestBean requestBean = buildRequest(eventType, request);
        	requestBean.setupRequest(eventType);
        	request.requestBean = requestBean;
        	requestToNetwork(eventType, request);
        	break;
        }
        case 179:{
        	RequestBean requestBean = buildRequest(eventType, request);
        	requestBean.setupRequest(eventType);
        	request.requestBean = requestBean;
        	requestToNetwork(eventType, request);
        	break;
        }
        case 180: {
        	if(request == null) {
        		request = new ServiceRequest();
        	}
        	// A caller-prepared bean is kept. Only a missing bean is built from the request
        	// fields.
        	if(request.requestBean == null){
        		request.requestBean = buildRequest(eventType,request);
        	}
        	requestToNetwork(eventType, request);
        	break;
        }
        case 183:{
			if(request == null) {
				request = new ServiceRequest();
			}
			if(request.requestBean == null){
				request.requestBean = buildRequest(eventType,request);
			}
        	requestToNetwork(eventType, request);
        	break;
        }
        case 184:{
          	RequestBean requestBean = buildRequest(eventType, request);
        	request.requestBean = requestBean;
        	requestToNetwork(eventType, request);
        	break;
        }
        case 185:{
          	RequestBean requestBean = buildRequest(eventType, request);
        	request.requestBean = requestBean;
        	requestToNetwork(eventType, request);
        	break;
        }
        case 186:{
          	RequestBean requestBean = buildRequest(eventType, request);
        	request.requestBean = requestBean;
        	requestToNetwork(eventType, request);
        	break;
        }
		}
		return false;			
	}

    public ArrayList<VnSubSku> getVnSubSkus() {
        return vnSubSkus;
    }

	/**
	 * Resets the current instance, if any, and drops it, so the next getInstance call builds and
	 * initializes a new one.
	 */
	public static void reset2(){
		if(instance != null) instance.reset();
		instance = null;
	}

	/**
	 * Joins the ids of transaction rows whose TXN_STATUS is 'p' with commas. Ids 12 and 40 give
	 * "12,40," and the last character is cut, leaving "12,40". It returns null when the cursor is
	 * null or has no rows.
	 */
	private String getPendingTxnIds(){
		Cursor cursor = null;
		StringBuffer buffer = null;
		try{
			// A SQLiteException from the query is swallowed, and the cursor is closed in finally
			// either way.
			cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.BundleTxnsTable, null,"TXN_STATUS = 'p' ", null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				buffer = new StringBuffer();
				cursor.moveToFirst();
				int colIdx = cursor.getColumnIndex("TXN_ID");
				do {
					long txnId = cursor.getLong(colIdx);
					buffer.append(txnId+",");
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}
		}catch (SQLiteException sle){
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return buffer == null ? null : buffer.substring(0, buffer.length() - 1);
	}

	/**
	 * Only the first schedule is shown. The pack with the same purchase id, if one exists and has
	 * an MSISDN, supplies the phone number extra.
	 */
	private void showBundleSchedule(ArrayList<BundleSchedule> bundleSchedules){
		if(bundleSchedules != null && bundleSchedules.size()>0){
			final BundleSchedule bundleSchedule = bundleSchedules.get(0);
			final BundlePack bundlePack = CarrierDataManager.getBundlePackByPurchaseId(bundleSchedule.getPurchase_id());
			final Context ctx = WelravoApp.getAppContext();
			final Intent intent = new Intent(ctx, BundleScheduleDialogActivity.class);
			intent.putExtra("BUNDLE_SCHEDULE",bundleSchedule);
			// The activity is started from the application context rather than an Activity, which
			// Android allows only with FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(bundlePack != null && !TextUtils.isEmpty(bundlePack.getMsisdn())){
				intent.putExtra("phone_num",bundlePack.getMsisdn());
			}
			ctx.startActivity(intent);
		}
	}
	
	/**
	 * Replaces the CallDebitPlans table with the given plans, using one compiled INSERT that is
	 * re-bound for every row.
	 */
	private void saveCallDebitPlans(ArrayList<CallDebitBean> callDebitPlans){
		final SQLiteDatabase db = Engine.getInstance().getDatabaseManager().db;

		// buildPlaceholders(8) yields "( ?, ?, ?, ?, ?, ?, ?, ? )", one placeholder per listed
		// column in the same order as the binds below.
		String stmt = "INSERT INTO CallDebitPlans (CALL_DEBIT_POLICY_ID,COUNTRY_ISO_2,PULSE,DEBITS,R_PULSE,PREFIX,PRE_DEBITS,RANGE) VALUES "
				+ buildPlaceholders(8);
		
		SQLiteStatement compiledStmt = db.compileStatement(stmt);

		try {
			// The table is cleared only when there are plans to write, so an empty list keeps the
			// old rows. The delete runs outside any transaction.
			if (callDebitPlans != null && callDebitPlans.size() > 0) {
				db.execSQL("Delete from CallDebitPlans;");
			}

			for (int i = 0; i < callDebitPlans.size(); i++) {
				final CallDebitBean debitRates = callDebitPlans.get(i);
				Log.d(modelName, "tryDbInsertion() index : " + i + " " + debitRates.getRmVoipDebitPolicyId() + "  " + debitRates.getCountry_iso2());
				Log.d(modelName, "tryDbInsertion() index : " + i + " " + debitRates.getPulse() + "  " + debitRates.getDebits());
				Log.d(modelName, "tryDbInsertion() index : " + i + " " + debitRates.getR_pulse() + "  " + debitRates.getRange());
				Log.d(modelName, "tryDbInsertion() index : --------------------------------------------------------------");

				// Each row gets its own transaction, so rows inserted before a failure stay
				// committed.
				db.beginTransaction();

				int bindindex = 1;
				compiledStmt.bindLong(bindindex++, debitRates.getRmVoipDebitPolicyId());
				compiledStmt.bindString(bindindex++, debitRates.getCountry_iso2());
				compiledStmt.bindLong(bindindex++, debitRates.getPulse());
				compiledStmt.bindLong(bindindex++, debitRates.getDebits());
				compiledStmt.bindLong(bindindex++, debitRates.getR_pulse());
				// Every row gets an empty PREFIX and PRE_DEBITS of -1. Only the other six columns
				// come from the bean.
				compiledStmt.bindString(bindindex++, "");
				compiledStmt.bindLong(bindindex++, -1);
				compiledStmt.bindString(bindindex++, debitRates.getRange());

				compiledStmt.executeInsert();
				// Clearing the bindings lets the same compiled statement be bound afresh for the
				// next row.
				compiledStmt.clearBindings();

				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(modelName, "tryDbInsertion() Exception");
		} finally {
			// If an exception left a row's transaction open, it is marked successful and ended
			// here, so whatever ran in it is kept.
			if (db != null && db.inTransaction()) {
				Log.d(modelName, "tryDbInsertion() finally in");
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Writes one BundleTxnsTable row per status in a single insertAll. A null or empty list
	 * returns before anything is deleted or written.
	 */
	private void saveBundleStatuses(ArrayList<PurchasedBundleStatus> purchameRequests){
		if(purchameRequests == null || purchameRequests.size() == 0) return;
		// Called before the insert, so the rows written here follow that deletion.
		CarrierDataManager.deleteAllTxnIds2();
		final ContentValues[] contentValues = new ContentValues[purchameRequests.size()];
		for (int i = 0; i < purchameRequests.size(); i++) {
			PurchasedBundleStatus purchasedBundleStatus = purchameRequests.get(i);
			final ContentValues values = new ContentValues();
			values.put("TXN_ID",purchasedBundleStatus.getTx_id());
			values.put("TXN_STATUS",purchasedBundleStatus.getStatus());
			values.put("TXN_REQ_TYPE",purchasedBundleStatus.getReq_type());
			values.put("PHONE_NUM",purchasedBundleStatus.getPhone_num());
			values.put("BUNDLE_ID",purchasedBundleStatus.getBundle_id());
			values.put("PURCHASE_ID",purchasedBundleStatus.getPurchase_id());
			contentValues[i] = values;
		}
		Engine.getInstance().getDatabaseManager().insertAll(TableType.BundleTxnsTable,contentValues);
	}
	
	/**
	 * Builds a parenthesised list of comma-separated placeholders. A length of 3 gives "( ?, ?, ?
	 * )", and 0 gives "(  )".
	 */
	private String buildPlaceholders(final int length){
		StringBuilder builder = new StringBuilder();
        builder.append("( ");
        for(int i=0;i<length;i++){
            if(i!=0)builder.append(", ");
            builder.append("?");
        }
        return builder.append(" )").toString();
	}

	/**
	 * The column mapping shared by the sync insert and update paths. It includes purchase id,
	 * type, status and the purchase and expiry dates as longs, but none of the activation columns.
	 */
	private ContentValues toContentValues(BundlePack pack){
		final ContentValues values = new ContentValues();
		values.put("IV_USER_ID", Engine.getInstance().getConfigurationReader().isLoggedIn());
		values.put("PHONE_NUM",pack.getMsisdn());
		values.put("BUNDLE_ID",pack.getBundle_id());
		values.put("BUNDLE_CODE",pack.getBundle_code());
		values.put("BUNDLE_NAME",pack.getBundle_name());
		values.put("BUNDLE_DESC",pack.getBundle_desc());
		values.put("PRICE",pack.getPrice());
		values.put("CURR_SYM",pack.getCurrency_sym());
		values.put("CURR",pack.getCurrency());
		values.put("PURCHASE_ID",pack.getPurchase_id());
		values.put("PURCHASE_TYPE",pack.getPurchase_type());
		values.put("STATUS",pack.getStatus());
		values.put("PURCHASE_DT",pack.getPurchase_dt_long());
		values.put("EXPIRY_DT",pack.getExpiry_dt_long());
		values.put("NETWORK_NAME",pack.getNetwork_name());
		values.put("COUNTRY_CODE",pack.getCountry_code());
		values.put("KVSMS_NET_ID",pack.getKvsms_network_id());
		values.put("KVSMS_NODE_ID",pack.getKvsms_node_id());
		values.put("VALIDITY",pack.getValidity());
		values.put("VALIDITY_TYPE",pack.getValidity_type());
		values.put("PURCHASE_REQUIRED",pack.isPurchase_required());
		values.put("IS_EXPIRING",pack.isIs_expiring());
		values.put("FEATURE",serializeFeatures(pack.getFeature_info()));
		return values;
	}
	
	/**
	 * Returns null for a null list and "[]" for an empty one. Each feature is written by Jackson
	 * as its own JSON string and added to a JSONArray as a string element, so readers must parse
	 * each element again.
	 */
	private String serializeFeatures(ArrayList<BundleFeature> bundleFeatures){
		String json = null;
		if(bundleFeatures != null){
			final ObjectMapper mapper  = new ObjectMapper();
			JSONArray jsonArray = new JSONArray();
			for(int i=0;i<bundleFeatures.size();i++){
				try {
					String jsonString = mapper.writeValueAsString(bundleFeatures.get(i));
					// A feature that Jackson fails to write is dropped silently, so the array can
					// hold fewer entries than the list.
					jsonArray.put(jsonString);
				} catch (IOException e) {
				}
			}
			json = jsonArray.toString();
		}
		return json;
	}

	/**
	 * Returns true when at least one message's stored debit info changed. It never stops early,
	 * because each call writes that message's debits.
	 */
	private boolean hasPendingDebits(ArrayList<MsgsRes> msgs){
		MessageUtil messageUtil = MessageUtil.getInstance();
		boolean hasPendingDebits = false;
		for(int i=0;i<msgs.size();i++){
			MsgsRes msgsRes = msgs.get(i);
			// Messages reporting debits_default of -1 are skipped. Otherwise an update count above
			// zero counts as a change: debits -1 and then debits 5 updating one row gives true.
			if (msgsRes.debits_default != -1 && messageUtil.updateDebitInfo(msgsRes.msg_id, msgsRes.debits_default) > 0) {
				hasPendingDebits = true;
			}
		}
		return hasPendingDebits;
	}
}
