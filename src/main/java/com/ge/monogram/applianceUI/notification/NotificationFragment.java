/*
 * Shows the notification settings of one appliance as switches and saves each change the user
 * makes to the server. On creation it fetches the notification list, and only after that succeeds
 * it fetches the user's preference list. Both requests run on the io scheduler, retry once with a
 * refreshed authorization on a 401, and deliver on the main thread. When both have arrived, stored
 * preference values for this appliance overwrite the items' defaults. The items are then sorted
 * and grouped by description, and each group becomes one row: either a single switch, or a master
 * switch with three checkboxes kept in step by MasterSwitchSync. Checkbox and single-switch
 * changes post their preference through savePreference.
 */
package com.ge.monogram.applianceUI.notification;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.PreferenceItem;
import com.ge.commonframework.https.jsonstructure.notification.NotificationData;
import com.ge.commonframework.https.jsonstructure.notification.NotificationDataList;
import com.ge.commonframework.https.jsonstructure.schedule.PreferenceList;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Func1;

public class NotificationFragment extends TrackedFragment{
	/**
	 * Shared by every save in flight: the first save's onNext creates it and the first onCompleted
	 * dismisses and clears it, so overlapping saves show a single dialog.
	 */
	private ProgressDialog2 loadingDialog = null;
	private LinearLayout container;
	private ProgressBar progressBar;
	/**
	 * Hex string read from the arguments; it stays empty if no arguments were given, and
	 * Integer.parseInt in loadNotificationList throws on an empty string.
	 */
	private String applianceType = "";
	/**
	 * Holds the two load requests so onPause can cancel them; saves are not added here.
	 */
	private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
	/**
	 * Full appliance JID from the activity's intent; savePreference strips it down to build
	 * preference names and the model id.
	 */
	private String selectedJid = "";
	/**
	 * Each list is set by the onNext of its request, and rendering runs only when both are set.
	 */
	private NotificationDataList notificationList;
	private PreferenceList preferenceList;
	/**
	 * Packs the appliance type under the argument key that onCreateView reads back.
	 */
	public static NotificationFragment newInstance(String applianceType) {
        NotificationFragment notificationFragment = new NotificationFragment();
        
        Bundle args = new Bundle();
        args.putString("key_appliance_type", applianceType);
        
        notificationFragment.setArguments(args);
        return notificationFragment;
    }
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		getActivity().setTitle(getString(R.string.notification_capital));
		if(getArguments()!=null) {
			applianceType = getArguments().getString("key_appliance_type");
		}
		
		Intent intent = getActivity().getIntent();
		selectedJid = intent.getStringExtra("SelectedJid");
		
		View v = inflater.inflate(R.layout.fragment_dishwasher_notification, container, false);
		this.container = (LinearLayout) v.findViewById(R.id.layoutGroup);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// Starts the first load. The progress bar stays visible until rendering or a plain error
		// hides it, and onResume treats that visibility as the sign that loading is unfinished.
		loadNotificationList();
		return v;
	}
	@Override
	public void onPause() {
		super.onPause();
		// clear unsubscribes the pending loads but, unlike unsubscribe, leaves the composite
		// usable so onResume can add a new load to it.
		subscriptions.clear();
	}	
	@Override
	public void onResume() {
		super.onResume();
		// A load that onPause cancelled starts again; the first start's load is still tracked.
		if(progressBar.getVisibility() == View.VISIBLE && !subscriptions.hasSubscriptions()) {
			loadNotificationList();
		}
	}
	private void loadNotificationList() {
		// The appliance type is given in hex, the request takes it in decimal
		final String typeId = String.valueOf(Integer.parseInt(applianceType,16));
		// Gets the current authorization and fetches the list with it on the io thread; results
		// come back on the main thread.
		Subscription s = ApplianceApi.getAuthorization()
				.flatMap(new Func1<String, Observable<NotificationDataList>>() {
					@Override
					public Observable<NotificationDataList> call(String authorization) {
						return HttpManager.getInstance().getNotificationList(authorization, typeId);
					}
				})
				.onErrorResumeNext(new Func1<Throwable, Observable<NotificationDataList>>() {
					@Override
					public Observable<NotificationDataList> call(Throwable throwable) {
				// check for unauthorized error 
						if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
							// Refreshes the authorization and repeats the request once; a second
							// failure goes to onError instead of retrying again.
							return ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<NotificationDataList>>() {
								@Override
								public Observable<NotificationDataList> call(String authorization) {
									return HttpManager.getInstance().getNotificationList(authorization, typeId);
								}
							});
						} else {
							return Observable.error(throwable);
						}
					}
				})
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<NotificationDataList>() {
					@Override
					public void onCompleted() {
				
					}
				
					@Override
					public void onError(Throwable throwable) {
				// 1000 means an untrusted certificate, 401 an expired session
						int errorCode = HttpManager.getInstance().getStatusCode(throwable);
						// In the 1000 and 401 branches the progress bar is left visible while
						// another activity opens.
						if(errorCode == 1000) {
							Intent i = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), InvalidCertificateActivity.class);
							NotificationFragment.this.startActivity(i);
						} else if(errorCode == 401) {
							Intent i = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), WelcomeActivity.class);
							NotificationFragment.this.startActivity(i);
						} else {
							progressBar.setVisibility(View.GONE);
							new MessageDialog(getActivity(), R.string.popup_oops, R.string.popup_error_somethingwentwrong, R.string.popup_button_OK, null).show();
						}
					}
				
					@Override
					public void onNext(NotificationDataList items) {
						// The preference request starts only here, so the two loads run one after
						// the other and the notification list is set before the preference request
						// begins.
						notificationList = items;
						loadPreferenceList();
					}
				});
		subscriptions.add(s);
	}
	
	private void loadPreferenceList() {
	
		// Same authorization, single 401 retry and thread handling as the notification request,
		// but without a type id.
		Subscription s = ApplianceApi.getAuthorization().flatMap(new Func1<String, Observable<PreferenceList>>() {
					@Override
					public Observable<PreferenceList> call(String authorization) {
						return HttpManager.getInstance().getPreferenceList(authorization);
					}
				})
				.onErrorResumeNext(new Func1<Throwable, Observable<PreferenceList>>() {
					@Override
					public Observable<PreferenceList> call(Throwable throwable) {
						if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
							return ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<PreferenceList>>() {
								@Override
								public Observable<PreferenceList> call(String authorization) {
									return HttpManager.getInstance().getPreferenceList(authorization);
								}
							});
						} else {
							return Observable.error(throwable);
						}
					}
				})
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<PreferenceList>() {
					@Override
					public void onCompleted() {
					// Rendering waits for both lists. If the preference request fails, onCompleted
					// never runs and nothing is rendered; onError ends the wait.
					if(notificationList!=null && preferenceList!=null) {
						applyPreferences(notificationList.items);
					}
					// Hidden even when nothing was rendered, which ends the loading state that
					// onResume checks.
					progressBar.setVisibility(View.GONE);
					}
				
					@Override
					public void onError(Throwable throwable) {
				// 1000 means an untrusted certificate, 401 an expired session
						int errorCode = HttpManager.getInstance().getStatusCode(throwable);
						if(errorCode == 1000) {
							Intent i = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), InvalidCertificateActivity.class);
							NotificationFragment.this.startActivity(i);
						} else if(errorCode == 401) {
							Intent i = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), WelcomeActivity.class);
							NotificationFragment.this.startActivity(i);
						} else {
							progressBar.setVisibility(View.GONE);
							new MessageDialog(getActivity(), R.string.popup_oops, R.string.popup_error_somethingwentwrong, R.string.popup_button_OK, null).show();
						}
					}
				
					@Override
					public void onNext(PreferenceList items) {
						// Only stored here; rendering waits for onCompleted, so it happens once
						// the stream has finished.
						preferenceList = items;
						
					}
				});
		subscriptions.add(s);
	}
	private void renderNotifications(ArrayList<NotificationData> items) {
		// Sorts ascending by numeric sequence: sequences "3" and "1" give 3 - 1 = 2, so the item
		// with "1" comes first. Every sequence must parse as an integer.
		Collections.sort(items , new Comparator<NotificationData>() {
			@Override
			public int compare(NotificationData lhs, NotificationData rhs) {
				return (Integer.parseInt(lhs.getSequence()) - Integer.parseInt(rhs.getSequence()));
			}
			
		});
		
		// Items sharing a description form one group. The LinkedHashMap keeps first-seen order, so
		// rows appear in the sequence order of each group's first item.
		java.util.LinkedHashMap<String, NotificationGroup> groups = new LinkedHashMap<String, NotificationGroup>();
		for (NotificationData item: items) {
			if (groups.containsKey(item.getDescription())) {
				groups.get(item.getDescription()).add(item);
			} else {
				NotificationGroup group = new NotificationGroup(item);
				groups.put(item.getDescription(), group);
			}
		}
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Loaded once per render and shared by all rows.
		Typeface f = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FrutigerLTStd-Bold.ttf");
		for (NotificationGroup group: groups.values()) {
			// Each row is inflated without a parent and added to the container at the end of the
			// loop.
			View itemLayout = inflater.inflate(R.layout.fragment_dishwasher_notification_low, null, false);
		
			if (group.isGroup()) {
				
				Switch onOffSwitch = (Switch) itemLayout.findViewById(R.id.notificationValue);
				TextView description = (TextView) itemLayout.findViewById(R.id.notificationDescription);
				CheckBox zeroPods = (CheckBox) itemLayout.findViewById(R.id.zero_pods_txt);
				CheckBox fivePods = (CheckBox) itemLayout.findViewById(R.id.five_pods_txt);
				CheckBox tenPods = (CheckBox) itemLayout.findViewById(R.id.ten_pods_txt);
				
				onOffSwitch.setText(group.getDisplayLabel());
				description.setText(group.getDescription());
				
				// Built once and shared by the master switch and MasterSwitchSync, which detaches
				// and reattaches this same object.
				CompoundButton.OnCheckedChangeListener onCheckedChangeListener = linkCheckBoxes(zeroPods, fivePods, tenPods);
				
				String[] displayLabel = group.getDisplayNames();
				if (displayLabel != null) {
					zeroPods.setTypeface(f);
					fivePods.setTypeface(f);
					tenPods.setTypeface(f);
		
					// Group arrays are filled in sequence order, so indexes 0, 1 and 2 map to the
					// three boxes in that order.
					zeroPods.setText(displayLabel[0]);
					fivePods.setText(displayLabel[1]);
					tenPods.setText(displayLabel[2]);
					
					boolean[] sb = group.getDefaultValues();
					if(sb!=null){
						zeroPods.setChecked(sb[0]);
					fivePods.setChecked(sb[1]);
					tenPods.setChecked(sb[2]);
					}
					/**
					 * Create new master switch sync object
					 */
					MasterSwitchSync mss = new MasterSwitchSync(onOffSwitch, onCheckedChangeListener, zeroPods, fivePods, tenPods);
					
					/**
					 * Add notification listeners to the checkboxes
					 */
					String[] names = group.getNames();
					// The checkbox listeners are set after the defaults above, so loading the
					// defaults posts no preference.
					if (names != null) {
						// savePreference needs only the name, so a fresh object holding just the
						// name stands for each item.
						NotificationData d1 = new NotificationData();
						d1.setName(names[0]);
						
						NotificationData d2 = new NotificationData();
						d2.setName(names[1]);
						
						NotificationData d3 = new NotificationData();
						d3.setName(names[2]);
						
						zeroPods.setOnCheckedChangeListener(createNotificationListener(d1, mss));
						fivePods.setOnCheckedChangeListener(createNotificationListener(d2, mss));
						tenPods.setOnCheckedChangeListener(createNotificationListener(d3, mss));
					}
				}
				
				// The master switch is on when any item in the group is on. Its listener is
				// attached only after this line, so the initial state does not overwrite the
				// checkbox defaults.
				onOffSwitch.setChecked(group.getDefaultValue());
				onOffSwitch.setSwitchTypeface(f);
				onOffSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
				
			} else {
				// Set Pods values Layout outside visibility to Gone
				itemLayout.findViewById(R.id.lnLayoutPodsValues).setVisibility(View.GONE);
				
				Switch onOffSwitch = (Switch) itemLayout.findViewById(R.id.notificationValue);
				TextView description = (TextView) itemLayout.findViewById(R.id.notificationDescription);
				onOffSwitch.setText(group.getDisplayLabel());
				description.setText(group.getDescription());
				onOffSwitch.setChecked(group.getDefaultValue());
				onOffSwitch.setSwitchTypeface(f);
				
				// A single item posts its own name and has no master switch to sync. The listener
				// is attached after setChecked, so the initial state posts nothing.
				NotificationData d = new NotificationData();
				d.setName(group.getName());
				onOffSwitch.setOnCheckedChangeListener(createNotificationListener(d, null));
			}
			
			container.addView(itemLayout);
		}
	}
	
	/**
	 * Runs on the main thread after both lists arrived. It rewrites default values inside
	 * notificationList before rendering, so the switches start from the user's stored values; the
	 * items passed in are that same list's items.
	 */
	private void applyPreferences(ArrayList<NotificationData> items) {
		/*
		 * Strip the server address and the resource from the selected JID
		 */
		Intent intent = getActivity().getIntent();
		// Reads the same intent extra that selectedJid holds, then strips the server address and
		// the "/wildcat" resource to get the bare JID.
		String applianceJid = intent.getStringExtra("SelectedJid");
		applianceJid = applianceJid.replace(XmppManager.getInstance().getXmppServerAddressWithPrefixAt(), "");
		applianceJid = applianceJid.replace("/wildcat", "");

		for (PreferenceItem item : preferenceList.items) {
			String name = item.getName();
			// Only preferences whose name contains this appliance's bare JID apply.
			if (name.contains(applianceJid)) {
				// Example: a name split into p0.p1.p2.p3, where p2 contains "notification", gives
				// the key p2.p3, which is then matched against the notification names.
				String[] splitName = name.split("\\.");
				if (splitName[2].contains("notification")) {
					String preferenceName = splitName[2] + "." + splitName[3];
					String value = item.getValue();
					for (NotificationData data : this.notificationList.items) {
						if (data.getName().contains(preferenceName)) {
							// Boolean.parseBoolean yields true only for "true" in any letter case;
							// every other value, null included, sets false. Every notification
							// whose name contains the key is updated, not just the first.
							data.setDefaultValue(Boolean.parseBoolean(value));
						}
					}
				}
			}
		}
		renderNotifications(items);
	}
	
	private void showLoadingDialog(int msg) {
		// Does nothing while a dialog is already shown, so a second save does not open another.
		if(loadingDialog==null) {
			loadingDialog = new ProgressDialog2(getActivity(), getString(R.string.notification_with_dots), getString(msg));
			loadingDialog.show();
		}

	}
	private void hideLoadingDialog() {
		// Clearing the field lets the next save show a fresh dialog.
		if(loadingDialog!=null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	/**
	 * Returns a listener that sets the checkboxes with 0, 5, 10 values
	 * to the checked state it receives.
	 * 
	 * @return OnCheckedChangeListener
	 */
	CompoundButton.OnCheckedChangeListener linkCheckBoxes(CheckBox zeroPods, CheckBox fivePods, CheckBox tenPods) {
		// Each box is changed only when it differs, because every setChecked on a box fires that
		// box's own listener, which posts a preference and updates the master switch.
		return new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (zeroPods.isChecked() != isChecked) {
					zeroPods.setChecked(isChecked);
				}
				if (fivePods.isChecked() != isChecked) {
					fivePods.setChecked(isChecked);
				}
				if (tenPods.isChecked() != isChecked) {
					tenPods.setChecked(isChecked);
				}
			}
		};
	}
	
	/**
	 * Used for every checkbox and single switch. It posts the new value, then, for grouped boxes,
	 * lets the master switch follow. The master's own listener reaches here only through the boxes
	 * it changes.
	 */
	CompoundButton.OnCheckedChangeListener createNotificationListener(final NotificationData data, final MasterSwitchSync mss) {
		return new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				savePreference(data, isChecked);
				
				if (mss != null) {
					mss.updateMasterSwitch();
				}
			}
		};
	}
	
	/**
	 * Collects the notifications sharing one description. items stays null while there is only the
	 * first item, so one item is a plain row and two or more form a group.
	 */
	private class NotificationGroup {
		private ArrayList<NotificationData> items;
		private NotificationData first;
		
		public NotificationGroup(NotificationData first) {
			this.first = first;
		}
		
		public boolean isGroup() {
			return items != null && items.size() > 1;
		}
		
		public void add(NotificationData item) {
			// On the second add the list is created with the first item in it, so from then on it
			// holds every member in insertion order.
			if (items == null) {
				items = new ArrayList<NotificationData>();
				items.add(first);
			}
			items.add(item);
		}
		
		public String getDisplayLabel() {
			String displayName = first.getDisplayName();
			// Any display name containing "Pods" is replaced by the low-pods label from resources.
			if(displayName.contains("Pods")){
				displayName = MonogramApplication.getInstance().getString(R.string.pods_remaining_low_pods);
			}
			return displayName;
		}
		
		/**
		 * For an item that isn't a grouped item, return name
		 * @return String name
		 */
		public String getName() {
			return first.getName();
		}
		
		/**
		 * Return the description
		 * 
		 * @return String description
		 */
		public String getDescription() {
			return first.getDescription();
		}
				
		/**
		 * Return the default value
		 * 
		 * @return boolean default value
		 */
		public boolean getDefaultValue() {
			// A group counts as on when at least one member is on, and as off when none is.
			if (isGroup()) {
				for (NotificationData data : this.items) {
					if (data.getDefaultValue()) {
						return true;
					}
				}
				
				return false;
			} else {
				return first.getDefaultValue();
			}
		}
		
		/**
		 * Return the array of display names for items in the group. If this is not
		 * a group, returns null.
		 * 
		 * @return String[] array of display names
		 */
		public String[] getDisplayNames() {
			if (isGroup()) {
				// Sized for the three checkboxes in the row layout; groups are expected to hold
				// exactly three items.
				String[] displayNames = new String[3];
				int idx = 0;
				for (NotificationData data : this.items) {
					String textToDisplay;
					// For names containing "PreCycleEnd", the label is the digits after the last
					// underscore plus the minutes text. A hypothetical "x_PreCycleEnd_15m" gives
					// "15m", then "15", then "15 " followed by the min string. getString here is
					// the fragment's method.
					if(data.getName().contains("PreCycleEnd")){
						String name = data.getName();
						int lastUnderscore = name.lastIndexOf("_");
						String textAfterLastUnderscore = name.substring(lastUnderscore+1);
						String buttonText = textAfterLastUnderscore.replaceAll("[^0-9]", "");
						textToDisplay = buttonText + " " + getString(R.string.min);
					}else{
						textToDisplay = data.getDisplayName();
					}
					
					displayNames[idx++] = textToDisplay;
				}
				
				return displayNames;
			}
			
			return null;
		}
		
		/**
		 * Return the array of names for items in the group. If this is not
		 * a group, returns null.
		 * 
		 * @return String[] array of names
		 */
		public String[] getNames() {
			if (isGroup()) {
				// Same three slots and order as getDisplayNames, so index i of each array refers
				// to the same item.
				String[] names = new String[3];
				int idx = 0;
				for (NotificationData data : this.items) {
					names[idx++] = data.getName();
				}
				
				return names;
			}
			
			return null;
		}
		
		/**
		 * Return the array of default values for items in the group. If this is not
		 * a group, returns null.
		 * 
		 * @return boolean[] array of default values
		 */
		public boolean[] getDefaultValues() {
			if (isGroup()) {
				// Same slot order as getNames, so each default lines up with its checkbox.
				boolean[] defaults = new boolean[3];
				int idx = 0;
				for (NotificationData data : this.items) {
					defaults[idx++] = data.getDefaultValue();
				}
				
				return defaults;
			}
			
			return null;
		}
	}
	
	/**
	 * Keeps a master switch consistent with its checkboxes: on when any box is checked, off when
	 * none is.
	 */
	private class MasterSwitchSync {
		private Switch masterSwitch;
		private CompoundButton.OnCheckedChangeListener changeListener;
		private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
		
		public MasterSwitchSync(Switch s, CompoundButton.OnCheckedChangeListener listener, CheckBox... sources) {
			this.masterSwitch = s;
			this.changeListener = listener;
			for (CheckBox source : sources) {
				this.checkBoxes.add(source);
			}
		}
		
		public void updateMasterSwitch() {
			boolean anyMatch = false;
			for (CheckBox checkBox : this.checkBoxes) {
				if (checkBox.isChecked()) {
					anyMatch = true;
					break;
				}
			}
			
			// Turning the master off keeps its listener attached. The listener then sets each box
			// to false, finds them all unchecked already and changes nothing.
			if (masterSwitch.isChecked() && !anyMatch) {
				masterSwitch.setChecked(false);
			} else if (!masterSwitch.isChecked() && anyMatch) {
				// Detaching the listener before turning the master on keeps it from checking all
				// three boxes: checking only the middle box turns the master on and leaves the
				// other two unchecked.
				masterSwitch.setOnCheckedChangeListener(null);
				masterSwitch.setChecked(true);
				masterSwitch.setOnCheckedChangeListener(this.changeListener);
			}
		}
	}
	
	/**
	 * Saves the notification setting as a user preference on the server
	 */
	private void savePreference(NotificationData data, boolean value) {
		// The name may hold a {jid} placeholder, which is filled in below.
		final String name = data.getName();

		final String applianceOwnerJid = XmppManager.getInstance().getXmppServerAddressWithPrefixAt();
		// Strips the server address and the "/wildcat" resource, leaving the bare JID.
		String alteredJid = selectedJid.replace(applianceOwnerJid, "");
		alteredJid = alteredJid.replace("/wildcat", "");

		// The model id is the second underscore-separated part of the bare JID: "a_b_c" gives "b".
		final String modelId = alteredJid.split("_")[1];
		
		final String preferenceName = name.replace("{jid}", alteredJid);
		final String valueText = String.valueOf(value);
		
		// Not added to subscriptions, unlike the loads, so a save keeps running after onPause. It
		// uses the same single 401 retry with a refreshed authorization.
		ApplianceApi.getAuthorization().flatMap(new Func1<String, Observable<Void>>() {
			@Override
			public Observable<Void> call(String authorization) {
				return HttpManager.getInstance().postSingleUserPreference(authorization, modelId, preferenceName, valueText);
			}
		})
		.onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
			@Override
			public Observable<Void> call(Throwable throwable) {
				if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
					return ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<Void>>() {
						@Override
						public Observable<Void> call(String authorization) {
							return HttpManager.getInstance().postSingleUserPreference(authorization, modelId, preferenceName, valueText);
						}
					});
				} else {
					return Observable.error(throwable);
				}
			}
		})
		.subscribeOn(rx.schedulers.Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
			@Override
			public void onCompleted() {
				hideLoadingDialog();
			}

			@Override
			public void onError(Throwable throwable) {
				// The save is not cancelled when the screen is left, so its answer may come after.
				if(!isAdded()) {
					return;
				}
		// 1000 means an untrusted certificate, 401 an expired session
				int errorCode = HttpManager.getInstance().getStatusCode(throwable);
				// Other errors end silently, and the toggle keeps the state the user chose.
				if(errorCode == 1000) {
					Intent i = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), InvalidCertificateActivity.class);
					NotificationFragment.this.startActivity(i);
				} else if(errorCode == 401) {
					Intent i = new Intent(NotificationFragment.this.getActivity().getApplicationContext(), WelcomeActivity.class);
					NotificationFragment.this.startActivity(i);
				}
			}

			@Override
			public void onNext(Void aVoid) {
				// The dialog opens when the post's result arrives and closes on completion; a post
				// that fails opens no dialog.
				showLoadingDialog(R.string.notification_sending_contents);
			}
		});
	}
}
