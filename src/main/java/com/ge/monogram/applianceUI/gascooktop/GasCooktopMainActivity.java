/*
 * Hosts the screens for one gas cooktop, identified by selectedJid, by swapping four fragment
 * pages into content_frame. XMPP roster and data events move the screen between the main page and
 * the troubleshooting page, and cache or publish values are passed to the fragment on screen.
 * UpdateManager progress callbacks become state strings that UpdateDialogController shows and
 * returns through onApply and onCancel. The appliance-list, delete and nickname requests each get
 * a token, call HttpManager, and on a 401 refresh the token and try once more, with results
 * delivered on the main thread. Listeners are added in onResume and removed in onPause, while
 * dialogs, the broadcast receiver and subscriptions are released in onDestroy.
 */
package com.ge.monogram.applianceUI.gascooktop;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.update.UpdateListener;
import com.ge.commonframework.update.UpdateManager;
import com.ge.commonframework.connection.ConnectionEvent;
import com.ge.commonframework.connection.ConnectionListener;
import com.ge.commonframework.connection.ConnectionManager;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.systemUtility.SystemStatusHelper;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.ApplianceMainActivity;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.applianceUI.navigation.NavigationMenu;
import com.ge.monogram.applianceUI.notification.NotificationFragment;
import com.ge.monogram.applianceUI.oven.OvenTroubleshootingFragment;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * Acts as the UpdateManager listener, the ConnectionManager listener and the action listener of
 * its own UpdateDialogController, so all three flows report back into this one activity.
 */
public class GasCooktopMainActivity extends ApplianceMainActivity
															 implements UpdateListener,
													 								      ConnectionListener,
													 								      UpdateDialogController.UpdateActionListener
{
	private static final String TAG = GasCooktopMainActivity.class.getSimpleName();

	/**
	 * These titles are read once from the application's string resources when the class loads.
	 * showPage uses them as fragment tags, so hasFragment can find a page that is already shown.
	 */
	public static final String MAIN_MENU_TITLE = MonogramApplication.getInstance().getString(R.string.draw_submenu_1);
	public static final String NOTIFICATION_MENU_TITLE = MonogramApplication.getInstance().getString(R.string.notification);
	public static final String PRODUCT_INFO_MENU_TITLE = MonogramApplication.getInstance().getString(R.string.draw_submenu_6);
	public static final String TROUBLESHOOTING_MENU_TITLE = MonogramApplication.getInstance().getString(R.string.troubleshooting);

	private BroadcastReceiver notificationReceiver;
	private CooktopXmppListener xmppListener;
	private ArrayList<ApplianceInfo> appliances;
	private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
	private ArrayList<String> pendingNames = null;
	/**
	 * Created in onCreate, or lazily in setStateCallback, and set to null in onDestroy. Its
	 * current state is "none" when no update dialog is pending.
	 */
	private UpdateDialogController stateHandler = null;
	private MessageDialog connectivityDialog = null;
	private ProgressDialog2 waitDialog = null;
	private ProgressDialog2 removingDialog = null;
	/**
	 * Set by setStateCallback and used at most once: handleStateEvent calls saveNickname on it and
	 * then clears it.
	 */
	private NicknameSaveable stateCallback = null;

	private String selectedJid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);

		FragmentManager fm = this.getSupportFragmentManager();

		// On restore, one popBackStack is queued per back stack entry so the page starts from its
		// root. If XMPP is not connected, waitingForConnection is raised; the next roster update
		// clears it.
		if (savedInstanceState != null) {
			for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
				fm.popBackStack();
			}

			if (!XmppManager.getInstance().isConnected()) {
				waitingForConnection = true;
			}
		}

		// Drawer picks are redirected to page 3 while the roster lists this jid as "unavailable".
		// For example, tapping index 1 while the appliance is offline opens troubleshooting
		// instead.
		setItemListener(new ItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				ArrayList<XmppRosterResponse> roster = XmppManager.getInstance().getRosters();
				for (XmppRosterResponse item : roster) {
					if (item.getJid().equals(selectedJid) &&
						item.getPresence().equals("unavailable")) {
						if (position != 3) {
							position = 3;
						}
						break;
					}
				}

				showPage(position);
			}
		});

		// The first page comes from presence: "available" opens page 0, and anything else opens
		// page 3, including a missing value.
		String presence = "";
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			presence = intent.getStringExtra("SelectedPresence");
			selectedJid = intent.getStringExtra("SelectedJid");
		}
		else {
			presence = savedInstanceState.getString("SelectedPresence");
			selectedJid = savedInstanceState.getString("SelectedJid");
		}

		// The extra or saved key can be absent, and getString then returns null, so this guard
		// keeps the equals call below from throwing.
		if (presence == null) {
			presence = "";
		}
		if (presence.equals("available")) {
			showPage(0);
		}
		else {
			showPage(3);
		}

		stateHandler = new UpdateDialogController(this, this);

		registerNotificationReceiver();
		loadApplianceList();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listener is built once, with the jid known at that point, and reused, so the
		// removeListener call in onPause removes the same instance that was added here.
		if (xmppListener == null) {
			xmppListener = new CooktopXmppListener(selectedJid);
		}
		XmppManager.getInstance().addListener(xmppListener);
		ConnectionManager.getInstance().addListener(this);

		UpdateManager.getInstance().setListener(this);

		// A pending update dialog is shown again in preference to anything else. Otherwise, if the
		// current fragment takes results, cached values are requested and the wait dialog stays up
		// until onReceivedData or onError dismisses it.
		if (stateHandler != null && !stateHandler.getCurrentState().equals("none")) {
			stateHandler.showDialog(stateHandler.getCurrentState());
		} else {
			if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ApplianceResultCallback) {
				XmppManager.getInstance().requestCache(selectedJid);

				// Show Wait Dialog
				showWaitDialog();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The UpdateManager listener is not removed here; update callbacks post to the UI thread
		// themselves.
		XmppManager.getInstance().removeListener(xmppListener);
		ConnectionManager.getInstance().removeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Each dialog is dismissed only if it was created and is still showing.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		if (connectivityDialog != null && connectivityDialog.isShowing()) {
			connectivityDialog.dismiss();
		}
		if (removingDialog != null && removingDialog.isShowing()) {
			removingDialog.dismiss();
		}

		// The controller closes its dialog and drops its listener before the reference is cleared.
		if (stateHandler != null) {
			stateHandler.dismissDialog();
			stateHandler.clearListener();
			stateHandler = null;
		}

		UpdateManager.getInstance().reset();

		unregisterNotificationReceiver();

		setItemListener(null);
		subscriptions.unsubscribe();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The saved presence is derived from the page on screen. The troubleshooting fragment
		// saves "unavailable", so onCreate reopens page 3; any other fragment saves "available",
		// which reopens page 0.
		outState.putString("SelectedJid", selectedJid);

		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TroubleShootingFragment) {
			outState.putString("SelectedPresence", "unavailable");
		}
		else {
			outState.putString("SelectedPresence", "available");
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// The first visible fragment is taken as the current page.
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		Fragment currentFragment = null;
		for (Fragment f : fragments) {
			if ( f != null && f.isVisible() ) {
				currentFragment = f;
				break;
			}
		}

		// With back stack entries, an OvenTroubleshootingFragment on top navigates up to the
		// parent, and anything else pops one entry. With an empty stack, an activity started from
		// DashboardActivity finishes with its transition, and otherwise navigates up.
		if( fragmentManager.getBackStackEntryCount() >= 1 ) {
			if (currentFragment instanceof OvenTroubleshootingFragment) {
				NavUtils.navigateUpFromSameTask(this);
			} else {
				fragmentManager.popBackStack();
			}

		}
		else{
			String previousActivity = getIntent().getStringExtra("PreviousActivity");
			if(previousActivity != null && previousActivity.equals(DashboardActivity.class.getSimpleName()))
				supportFinishAfterTransition();
			else
				NavUtils.navigateUpFromSameTask(this);
		}
	}

	/**
	 * The item indices match the cases in showPage, so a drawer position maps straight to a page.
	 */
	public static List<NavigationMenu.MenuItem2> buildDrawerItems()
	{
		List<NavigationMenu.MenuItem2> items = new ArrayList<NavigationMenu.MenuItem2>();
		items.add(new NavigationMenu.MenuItem2(0, MonogramApplication.getInstance().getString(R.string.draw_submenu_1), true));
		items.add(new NavigationMenu.MenuItem2(1, MonogramApplication.getInstance().getString(R.string.notification), true));
		items.add(new NavigationMenu.MenuItem2(2, MonogramApplication.getInstance().getString(R.string.draw_submenu_6), true));
		items.add(new NavigationMenu.MenuItem2(3, TROUBLESHOOTING_MENU_TITLE, false));

		return items;
	}

	/**
	 * Each case maps an index to its tag and builds a new fragment only when no fragment with that
	 * tag exists; when one exists, neither the title nor the content changes. Case 3 leaves
	 * selectedIndex alone. For example, if the main page (0) is shown and the appliance goes
	 * offline, page 3 appears but selectedIndex stays 0, so a later "available" roster update
	 * restores page 0.
	 */
	public void showPage(int itemIndex)
	{
		TrackedFragment fragment = null;
		String tagName = "";
		switch (itemIndex) {
			case 0:
				tagName = MAIN_MENU_TITLE;
				this.selectedIndex = itemIndex;
				if (!hasFragment(tagName)) {
					// The title is the stored nickname, or the uppercased cooktop string when
					// there is no nickname or it is empty.
					String name = ApplianceStore.getInstance().getNickname(selectedJid);
					if (name != null && !name.isEmpty()) {
						setTitle(name);
					} else {
						setTitle(getString(R.string.cooktop).toUpperCase());
					}

					fragment = new GasCooktopMainFragment();
				}
				break;
		case 1:
				tagName = NOTIFICATION_MENU_TITLE;
				this.selectedIndex = itemIndex;
				if (!hasFragment(tagName)) {
				setTitle(R.string.notification_capital);
				fragment = NotificationFragment.newInstance("0d");
			}
				break;
			case 2:
				tagName = PRODUCT_INFO_MENU_TITLE;
				this.selectedIndex = itemIndex;
				if (!hasFragment(tagName)) {
					setTitle(R.string.product_info_capital);
					fragment = new ProductInfoFragment();
				}
				break;
			case 3:
				tagName = TROUBLESHOOTING_MENU_TITLE;
				if (!hasFragment(tagName)) {
					setTitle(R.string.troubleshooting_capital);
					fragment = new TroubleShootingFragment();
				}
				break;
		}

		// The transaction replaces without addToBackStack, so these pages never fill the back
		// stack that onBackPressed checks.
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction()
			   .replace(R.id.content_frame, fragment, tagName)
			   .commit();
		}
	}

	protected String getSelectedJid() {
		return selectedJid;
	}

	/**
	 * The value is written through ApplianceStore for this jid. The wait dialog shown next is
	 * closed by the next XMPP data or error callback.
	 */
	protected void saveSetting(String erd, String setting)
	{
		ApplianceStore.getInstance().setValue(selectedJid, erd, setting);

		this.showWaitDialog();
	}

	/**
	 * These dialog helpers create their dialog once and reuse it on later calls.
	 */
	private void showWaitDialog() {
		if (waitDialog == null) {
			waitDialog = new ProgressDialog2(this, getString(R.string.popup_please_wait), getString(R.string.notification_wait_content));
		}
		waitDialog.show();
	}

	private void showRemovingDialog() {
		if (removingDialog == null) {
			removingDialog = new ProgressDialog2(this, null, getString(R.string.removing));
		}
		removingDialog.show();
	}

	private void showConnectivityDialog() {
		if (connectivityDialog == null) {
			connectivityDialog = new MessageDialog(this, R.string.popup_connectivity, R.string.popup_connectivity_contents, R.string.blank, null);
		}
		connectivityDialog.show();
	}

	/**
	 * When the connection returns, the connectivity dialog gives way to the wait dialog until data
	 * arrives.
	 */
	@Override
	public void onConnected(ConnectionEvent event) {
		if (connectivityDialog != null && connectivityDialog.isShowing()) {
			connectivityDialog.dismiss();
		}

		if (waitDialog == null || !waitDialog.isShowing()) {
			showWaitDialog();
		}
	}

	/**
	 * An update dialog in progress is closed and the wait dialog is replaced by the connectivity
	 * dialog; the connectivity dialog is shown only if it is not already up, so it never stacks.
	 * Then XMPP is disconnected.
	 */
	@Override
	public void onDisconnected(ConnectionEvent event) {
		if (isOtaInProgress()) {
			stateHandler.dismissDialog();
		}

		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}

		if (connectivityDialog == null || !connectivityDialog.isShowing()) {
			showConnectivityDialog();
		}

		XmppManager.getInstance().disconnect();
	}

	public void clearStateCallback() {
		setStateCallback(null);
	}

	/**
	 * Stores the callback, makes sure a controller exists, and starts an update check for this
	 * jid. The result comes back through the UpdateListener methods below. clearStateCallback
	 * reaches this with null, so it also triggers a check.
	 */
	public void setStateCallback(NicknameSaveable callback)
	{
		stateCallback = callback;

		if (stateHandler == null) {
			stateHandler = new UpdateDialogController(this, this);
		}
		UpdateManager.getInstance().checkForUpdate(selectedJid);
	}

	/**
	 * Each UpdateManager callback posts to the UI thread and hands the controller a state string.
	 * That same string later comes back in onApply or onCancel.
	 */
	@Override
	public void onAcmUpdateAvailable() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stateHandler.showDialog("startOta");
			}
		});
	}

	@Override
	public void onApplianceUpdateAvailable() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stateHandler.showDialog("startApp");
			}
		});
	}

	@Override
	public void onAcmUpdating() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stateHandler.showDialog("acmDoing");
			}
		});
	}

	@Override
	public void onApplianceUpdating() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stateHandler.showDialog("appDoing");
			}
		});
	}

	@Override
	public void onAcmUpdateDone() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stateHandler.showDialog("done");
			}
		});
	}

	@Override
	public void onAcmUpdateError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The error dialog is skipped while the app is not in the foreground.
				if (!SystemStatusHelper.getInstance().isForeground()) {
					return;
				}
				stateHandler.showDialog("acmError");
			}
		});
	}

	@Override
	public void onApplianceUpdateDone() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stateHandler.showDialog("done");
			}
		});
	}

	@Override
	public void onImageError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stateHandler.showDialog("imageError");
			}
		});
	}

	@Override
	public void onWritingError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stateHandler.showDialog("writingError");
			}
		});
	}

	@Override
	public void onUpdateIdle() {
	}

	@Override
	public void onNoUpdate() {
		// "noNeedUpdate" is shown only when the product info page (index 2) is selected.
		if (selectedIndex == 2) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stateHandler.showDialog("noNeedUpdate");
				}
			});
		}
	}

	/**
	 * The two start states begin the matching update, and the four terminal states go to
	 * handleStateEvent. Any other state is ignored here.
	 */
	@Override
	public void onApply(String state) {
		UpdateManager updateManager = UpdateManager.getInstance();
		switch (state) {
			case "startOta":
				updateManager.startAcmUpdate();
				break;

			case "startApp":
				updateManager.startApplianceUpdate();
				break;

			case "acmError":
			case "imageError":
			case "writingError":
			case "done":
				handleStateEvent(state);
				break;
		}
	}

	/**
	 * Declining a start state postpones the update; the dialog is dismissed for every state.
	 */
	@Override
	public void onCancel(String state) {
		UpdateManager updateManager = UpdateManager.getInstance();
		switch (state) {
			case "startOta":
			case "startApp":
				updateManager.postponeUpdate();
				break;
		}
		stateHandler.dismissDialog();
	}

	/**
	 * Resets the manager, then clears statuses by state. "acmError" clears the acm status;
	 * "imageError" and "writingError" clear the app status and postpone; "done" clears both. A
	 * pending nickname save then runs once before the dialog closes.
	 */
	private void handleStateEvent(String state) {
		UpdateManager.getInstance().reset();

		if (state.equals("acmError") || state.equals("done")) {
			ApplianceStore.getInstance().setAcmUpdateStatus(selectedJid, "");
		}
		if (state.equals("imageError") ||
			state.equals("writingError") ||
			state.equals("done")) {
			ApplianceStore.getInstance().setAppUpdateStatus(selectedJid, "");
		}

		if (state.equals("imageError") ||
			state.equals("writingError")) {
			UpdateManager.getInstance().postponeUpdate();
		}

		// The roster refresh runs only while no roster update has yet cleared the flag after a
		// restore.
		if (waitingForConnection) {
			XmppManager.getInstance().updateRoster();
		}

		if (stateCallback != null) {
			stateCallback.saveNickname();
			stateCallback = null;
		}

		stateHandler.dismissDialog();
	}

	/**
	 * The receiver is created once but registered on every call. It is registered from onCreate
	 * and unregistered in onDestroy.
	 */
	private void registerNotificationReceiver() {
		if (notificationReceiver == null) {
			notificationReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Only the "NotificationData" action is handled; its "Message" extra becomes
					// the dialog text.
					if( intent.getAction().equals("NotificationData")) {
						String notiMsg = intent.getStringExtra("Message");

						showNotification(notiMsg);
					}
				}
			};
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("NotificationData");

		registerReceiver(notificationReceiver, filter);
	}

	private void unregisterNotificationReceiver() {
		if (notificationReceiver != null) {
			unregisterReceiver(notificationReceiver);
		}
	}

	private void showNotification(String message) {
		// Pressing OK cancels every notification this app has posted, through NotificationManager.
		MessageDialog dialog = new MessageDialog(this, getString(R.string.app_name), message, getString(R.string.ok), new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog materialDialog) {
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			}
		});
		dialog.show();
	}

	/**
	 * Fetches the appliance list on the io scheduler and handles the result on the main thread.
	 * The subscription is kept in subscriptions so onDestroy can cancel it.
	 */
	private void loadApplianceList()
	{
		Subscription getRoster = ApplianceApi.getAuthorization().flatMap(new rx.functions.Func1<String, Observable<ApplianceList>>() {
			@Override
			public Observable<ApplianceList> call(String token) {
				return fetchApplianceList(token);
			}

			public Observable<ApplianceList> fetchApplianceList(String token)
			{
				return HttpManager.getInstance().getApplianceList(token);
			}
		})
		.onErrorResumeNext(new rx.functions.Func1<Throwable, Observable<ApplianceList>>() {
			@Override
			public Observable<ApplianceList> call(Throwable ex) {
				return retryOnUnauthorized(ex);
			}

			public Observable<ApplianceList> retryOnUnauthorized(Throwable exception)
			{
				int code = HttpManager.getInstance().getStatusCode(exception);
				// Only a 401 leads to a token refresh and one more fetch. onErrorResumeNext covers
				// only the first attempt, so a failure of the retry goes straight to onError.
				if (code != 401) {
					return Observable.error(exception);
				}

				return ApplianceApi.refreshAuthorization().flatMap(new rx.functions.Func1<String, Observable<ApplianceList>>() {
					@Override
					public Observable<ApplianceList> call(String token) {
						return fetchApplianceList(token);
					}

					public Observable<ApplianceList> fetchApplianceList(String token)
					{
						return HttpManager.getInstance().getApplianceList(token);
					}
				});
			}
		})
		.subscribeOn(rx.schedulers.Schedulers.io())
		.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
		.subscribe(new Observer<ApplianceList>() {
			@Override
			public void onNext(ApplianceList list) {
				storeAppliances(list);
			}

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable throwable) {
				Intent i = null;
				int code = HttpManager.getInstance().getStatusCode(throwable);
				// A status code of 1000 opens InvalidCertificateActivity, and a 401, even after a
				// refresh, opens WelcomeActivity. Any other error is dropped without a message.
				if (code == 1000) {
					i = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
				} else if (code == 401) {
					i = new Intent(getApplicationContext(), WelcomeActivity.class);
				}
				if (i != null) {
					startActivity(i);
				}
			}

			// Each item is converted through ApplianceStore, but the list is saved only when the
			// store holds no appliances, so existing entries are never replaced here.
			public void storeAppliances(ApplianceList list)
			{
				appliances = new ArrayList<ApplianceInfo>();
				if (pendingNames != null) {
					pendingNames = null;
				}

				ArrayList<ApplianceItem> items = list.getItems();
				for (ApplianceItem item : items) {
					ApplianceInfo info = ApplianceStore.getInstance().createApplianceInfo(item);
					appliances.add(info);
				}

				int count = appliances.size();

				int storeCount = ApplianceStore.getInstance().getApplianceCount();
				if (storeCount == 0) {
					// Save response data
					ApplianceStore.getInstance().setAppliances(appliances);
				}
			}
		});

		subscriptions.add(getRoster);
	}

	/**
	 * Shows the removing dialog, then deletes this appliance by its id with the same token-refresh
	 * retry as the list fetch.
	 */
	public void removeAppliance()
	{
		// Show Popup
		showRemovingDialog();

		// The id is the text before the first "_": "abc_def" gives "abc", and a jid with no "_" is
		// used whole.
		String[] jidItems = selectedJid.split("_");
		final String applianceId = jidItems[0];

		ApplianceApi.getAuthorization().flatMap(new rx.functions.Func1<String, Observable<Void>>() {
			@Override
			public Observable<Void> call(String token) {
				return deleteWithToken(token);
			}

			public Observable<Void> deleteWithToken(String token)
			{
				return HttpManager.getInstance().deleteAppliance(token, applianceId);
			}
		})
		.onErrorResumeNext(new rx.functions.Func1<Throwable, Observable<Void>>() {
			@Override
			public Observable<Void> call(Throwable ex) {
				return retryOnUnauthorized(ex);
			}

			public Observable<Void> retryOnUnauthorized(Throwable exception)
			{
				int code = HttpManager.getInstance().getStatusCode(exception);
				if (code != 401) {
					return Observable.error(exception);
				}

				return ApplianceApi.refreshAuthorization().flatMap(new rx.functions.Func1<String, Observable<Void>>() {
					@Override
					public Observable<Void> call(String token) {
						return deleteWithToken(token);
					}

					public Observable<Void> deleteWithToken(String token)
					{
						return HttpManager.getInstance().deleteAppliance(token, applianceId);
					}
				});
			}
		})
		.subscribeOn(rx.schedulers.Schedulers.io())
		.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
		.subscribe(new Observer<Void>() {
			@Override
			public void onNext(Void resp) {
				handleDeleteResult(resp);
			}

			public void handleDeleteResult(Void resp)
			{
			}

			@Override
			public void onCompleted() {
				// All work happens in onCompleted, so success is judged by completion rather than
				// by any emitted value. The appliance is dropped from the store before the
				// dashboard opens.
				if (removingDialog != null) {
					removingDialog.dismiss();
				}
				ApplianceStore.getInstance().removeAppliance(selectedJid);

				openDashboard();
			}

			@Override
			public void onError(Throwable throwable) {
				if (removingDialog != null) {
					removingDialog.dismiss();
				}
				// The error routing matches loadApplianceList. Any other code shows an error
				// dialog, unless the activity is already destroyed, and its OK button returns to
				// the dashboard.
				int code = HttpManager.getInstance().getStatusCode(throwable);
				if (code == 1000) {
					Intent i = new Intent(GasCooktopMainActivity.this, InvalidCertificateActivity.class);
					startActivity(i);
				} else if (code == 401) {
					Intent i = new Intent(GasCooktopMainActivity.this, WelcomeActivity.class);
					startActivity(i);
				} else if (!isDestroyed()) {
					// show error message
					MessageDialog dialog = new MessageDialog(GasCooktopMainActivity.this,
															 getString(R.string.popup_modelNumberOops),
															 getString(R.string.popup_error_somethingwentwrong),
															 getString(R.string.popup_button_OK),
															 new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog materialDialog) {
							openDashboard();
						}
					});
					dialog.show();
				}
			}
		});
	}

	/**
	 * True for every controller state except "none" and "done".
	 */
	private boolean isOtaInProgress() {
		return stateHandler != null &&
			   !stateHandler.getCurrentState().equals("none") &&
			   !stateHandler.getCurrentState().equals("done");
	}

	private void openDashboard()
	{
		Intent i = new Intent(this, DashboardActivity.class);
		// NEW_TASK together with CLEAR_TASK leaves the dashboard as the only activity in a fresh
		// task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	/**
	 * Shows the wait dialog and sends the new nickname for this appliance, using the same
	 * token-refresh retry as the other requests.
	 */
	public void sendNicknameUpdate(final String nickname, final NicknameSaveable callback)
	{
		showWaitDialog();

		String xmppServerDomain = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
		// The id is the jid with the server address (with its "@" prefix) and "/wildcat" removed.
		// A jid made of an id, that address and "/wildcat" reduces to the id alone.
		final String applianceId = selectedJid.replace(xmppServerDomain, "").replace("/wildcat", "");

		ApplianceApi.getAuthorization().flatMap(new rx.functions.Func1<String, Observable<Void>>() {
			@Override
			public Observable<Void> call(String token) {
				return changeWithToken(token);
			}

			public Observable<Void> changeWithToken(String token)
			{
				return HttpManager.getInstance().changeNickname(token, applianceId, nickname);
			}
		})
		.onErrorResumeNext(new rx.functions.Func1<Throwable, Observable<Void>>() {
			@Override
			public Observable<Void> call(Throwable ex) {
				return retryOnUnauthorized(ex);
			}

			public Observable<Void> retryOnUnauthorized(Throwable exception)
			{
				int code = HttpManager.getInstance().getStatusCode(exception);
				if (code != 401) {
					return Observable.error(exception);
				}

				return ApplianceApi.refreshAuthorization().flatMap(new rx.functions.Func1<String, Observable<Void>>() {
					@Override
					public Observable<Void> call(String token) {
						return changeWithToken(token);
					}

					public Observable<Void> changeWithToken(String token)
					{
						return HttpManager.getInstance().changeNickname(token, applianceId, nickname);
					}
				});
			}
		})
		.subscribeOn(rx.schedulers.Schedulers.io())
		.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
		.subscribe(new Observer<Void>() {
			@Override
			public void onNext(Void resp) {
				handleNicknameResult(resp);
			}

			public void handleNicknameResult(Void resp)
			{
			}

			@Override
			public void onCompleted() {
				// Only the main page shows the nickname as its title; the other pages have fixed
				// titles.
				if (selectedIndex == 0) {
					setTitle(nickname);
				}

				// On success the nickname is stored locally, the callback is told to save it, and
				// the drawer entry and drawer are refreshed.
				ApplianceStore.getInstance().setNickname(selectedJid, nickname);
				callback.saveNickname();
				NavigationMenu.getInstance().updateEntryName(selectedJid, nickname);
				refreshDrawer();

				if (waitDialog != null) {
					waitDialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable throwable) {
				int code = HttpManager.getInstance().getStatusCode(throwable);

				// Every failure restores the old nickname in the callback before the wait dialog
				// closes and the status code is routed.
				callback.restoreNickname();

				if (waitDialog != null) {
					waitDialog.dismiss();
				}

				if (code == 1000) {
					Intent i = new Intent(GasCooktopMainActivity.this, InvalidCertificateActivity.class);
					startActivity(i);
				} else if (code == 401) {
					Intent i = new Intent(GasCooktopMainActivity.this, WelcomeActivity.class);
					startActivity(i);
				}
			}
		});
	}

	/**
	 * Bound to one jid, so roster entries, data and errors for other appliances do not change the
	 * page.
	 */
	class CooktopXmppListener extends XmppListener
	{
		final String jid;

		CooktopXmppListener(String jidValue) {
			jid = jidValue;
		}

		@Override
		public void onRosterUpdated(ArrayList<XmppRosterResponse> rosters) {
			// Any roster update ends the wait for a connection that began on restore.
			if (waitingForConnection) {
				waitingForConnection = false;
			}

			for(XmppRosterResponse item : rosters) {
				if (item.getJid().equals(jid)) {
					final String presence = item.getPresence();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// While no update dialog is in progress: "available" re-shows the
							// selected page, but not product info and not while back stack entries
							// exist, then requests the cache. On page 0 it also runs
							// clearStateCallback, which starts an update check. Any other presence
							// shows troubleshooting. The drawer item is refreshed in every case.
							if (!isOtaInProgress()) {
								if (presence.equals("available")) {
									if (selectedIndex != 2) {
										if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
											showPage(selectedIndex);
										}
									}

									XmppManager.getInstance().requestCache(jid);

									if (selectedIndex == 0) {
										clearStateCallback();
									}
								} else {
									showPage(3);
								}
							}

							updateDrawerItem(selectedIndex);
						}
					});
				}
			}
		}

		@Override
		public void onReceivedData(final XmppDataResponse response) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Values reach the fragment only for this jid, and only when the uri contains
					// "cache" or the method is "publish". With no update dialog showing,
					// clearStateCallback then starts an update check.
					if (response.getJid().equals(jid) &&
						((response.getUri().contains("cache")) || response.getMethod().toLowerCase().equals("publish"))) {
						Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
						if(fragment instanceof ApplianceResultCallback) {
							((ApplianceResultCallback) fragment).onResult(jid, response.getErdKey(), response.getErdValue());

							if (!stateHandler.isDialogShowing()) {
								clearStateCallback();
							}
						}
					}

					// The wait dialog closes on any data response, including ones for other jids.
					if (waitDialog != null && waitDialog.isShowing()) {
						waitDialog.dismiss();
					}

					if (!isOtaInProgress()) {
						checkPrivacyPolicyIfPending();
					}
				}
			});
		}

		@Override
		public void onError(final XmppError error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The jid is compared ignoring case. An error code of 0 shows the cache error
					// popup, but only when no update is running and the current fragment takes
					// results.
					if (error.getJid().equalsIgnoreCase(jid)) {
						if (waitDialog != null && waitDialog.isShowing()) {
							waitDialog.dismiss();
						}

						if (isOtaInProgress()) {
							checkPrivacyPolicyIfPending();
						}

						if (error.getCode() == 0) {
							if (!UpdateManager.getInstance().isUpdating()) {
								if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ApplianceResultCallback) {
									showCacheErrorPopup();
								}
							}
						}
					}
				}
			});
		}
	}

}
