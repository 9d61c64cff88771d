/*
 * Shows the dishwasher troubleshooting screen, which has two collapsible Wi-Fi help sections, a
 * button that opens the reinstall flow and a button that removes the selected appliance. The
 * appliance id is read each time from the host activity's "SelectedJid" intent extra. A removal
 * gets an authorization token, sends the delete request on an IO thread and retries once with a
 * refreshed token after a 401, then handles the result on the main thread. On success the
 * appliance is dropped from the local store and the dashboard restarts. The click handler, the
 * result observer and onDestroyView share the wait dialog and the subscription.
 */
package com.ge.monogram.applianceUI.dishwasher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.ReInstallConnectPlus;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class DishwasherTroubleshootingFragment extends TrackedFragment {
    /**
     * A new dialog is made on each reconnect click, replacing this reference; it is closed by the
     * result observer or by onDestroyView.
     */
    private ProgressDialog2 loadingDialog;
    private View wifiFlashingContent;
    private View wifiOffContent;
    private ImageView wifiFlashingToggle;
    private ImageView wifiOffToggle;
    /**
     * The cast in onAttach makes attaching to any other activity type throw ClassCastException;
     * onResume depends on this reference.
     */
    private DishwasherMainActivity activity = null;
    /**
     * Holds the pending removal, set by removeAppliance and cleared by onDestroyView.
     */
    private Subscription removeSubscription = null;

    public DishwasherTroubleshootingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (DishwasherMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater Inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle(getString(R.string.troubleshooting_capital));

        View fragmentView = Inflater.inflate(R.layout.fragment_dishwasher_troubleshooting, container, false);

        wifiFlashingContent = fragmentView.findViewById(R.id.troubleshooting_wifi_flashing_content);
        wifiOffContent = fragmentView.findViewById(R.id.troubleshooting_wifi_off_content);
        wifiFlashingToggle = (ImageView)fragmentView.findViewById(R.id.image_wifi_flashing_toggle);
        wifiOffToggle = (ImageView)fragmentView.findViewById(R.id.image_wifi_off_toggle);

        View wifiFlashingHeader = fragmentView.findViewById(R.id.header_wifi_flashing);
        wifiFlashingHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible section collapses and shows the expand-more icon; otherwise it expands
                // and shows expand-less.
                if (wifiFlashingContent.getVisibility()==View.VISIBLE) {
                    wifiFlashingContent.setVisibility(View.GONE);
                    wifiFlashingToggle.setImageResource(R.drawable.vector_ic_expand_more_24dp);
                }else{
                    wifiFlashingContent.setVisibility(View.VISIBLE);
                    wifiFlashingToggle.setImageResource(R.drawable.vector_ic_expand_less_24dp);
                }
            }
        });
        View wifiOffHeader = fragmentView.findViewById(R.id.header_wifi_off);
        wifiOffHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wifiOffContent.getVisibility()==View.VISIBLE) {
                    wifiOffContent.setVisibility(View.GONE);
                    wifiOffToggle.setImageResource(R.drawable.vector_ic_expand_more_24dp);
                }else{
                    wifiOffContent.setVisibility(View.VISIBLE);
                    wifiOffToggle.setImageResource(R.drawable.vector_ic_expand_less_24dp);
                }
            }
        });
        // Both sections start collapsed on every view creation, whatever the layout declares, so
        // the icons match the content state.
        wifiOffContent.setVisibility(View.GONE);
        wifiOffToggle.setImageResource(R.drawable.vector_ic_expand_more_24dp);
        wifiFlashingContent.setVisibility(View.GONE);
        wifiFlashingToggle.setImageResource(R.drawable.vector_ic_expand_more_24dp);

        View button_reinstall_connectplus = fragmentView.findViewById(R.id.button_remove_reinstall_connectplus1);
        button_reinstall_connectplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is passed on unchanged under the same extra key.
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                Intent intent = new Intent(getActivity(), ReInstallConnectPlus.class);
                intent.putExtra("SelectedJid",jid);
                startActivity(intent);
            }
        });

        View button_reconnect = fragmentView.findViewById(R.id.button_reconnect_wifi);
        button_reconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the request starts, so it covers the whole removal.
                loadingDialog = new ProgressDialog2(getActivity(), null, getString(R.string.removing));
                loadingDialog.show();
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                // Only the part before the first underscore goes to the server, e.g. "abc_123"
                // sends "abc"; an id with no underscore is sent whole, while onCompleted removes
                // the full id from the local store.
                removeAppliance(jid.split("_")[0]);
            }
        });

        TextView customer_support = (TextView)fragmentView.findViewById(R.id.txt_customer_support_msg);
        customer_support.setText(getResources().getString(R.string.trouble_shooting_customer_support));

        TextView customer_support_phone_link = (TextView)fragmentView.findViewById(R.id.txt_customer_support_msg);
        customer_support_phone_link.setLinkTextColor(Color.BLUE);
        // The integer mask selects which kinds of text become links; the previous line colors them
        // blue.
        Linkify.addLinks(customer_support_phone_link, 5);

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // A remove still running is dropped with its wait dialog, which only its result closes.
        if (removeSubscription != null) {
            // Unsubscribing stops onCompleted and onError, which call getActivity(), from running
            // after the view is gone.
            removeSubscription.unsubscribe();
            removeSubscription = null;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume () {
        super.onResume();
        // Restores the drawer toggle and hamburger icon each time this screen comes back into
        // view.
        activity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        activity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);
    }

    private void removeAppliance(final String jid) {
        // The token lookup and the delete run on Schedulers.io(), and all Observer callbacks run
        // on the main thread.
        removeSubscription = ApplianceApi.getAuthorization().flatMap(new Func1<String, Observable<Void>>() {
            @Override
            public Observable<Void> call(String authorization) {
                return HttpManager.getInstance().deleteAppliance(authorization, jid);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<Void>>() {
            @Override
            public Observable<Void> call(Throwable throwable) {
                // Only a 401 leads to a retry, and there is only one; a failed retry is not caught
                // here again and reaches onError.
                if (HttpManager.getInstance().getStatusCode(throwable) == 401) {
                    // Refresh oAuth and retry.
                    return ApplianceApi.refreshAuthorization().flatMap(new Func1<String, Observable<Void>>() {
                        @Override
                        public Observable<Void> call(String authorization) {
                            return HttpManager.getInstance().deleteAppliance(authorization, jid);
                        }
                    });
                } else {
                    // Return the error to the caller.
                    return Observable.error(throwable);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            // The delete emits no useful items, so only completion or error matters.
            @Override
            public void onNext(Void aVoid) {

            }

            @Override
            public void onCompleted() {
                // The dialog is closed first, then the full id is removed from the store, and only
                // after that is the dashboard started as the root of a new task.
                loadingDialog.dismiss();
                String jid = getActivity().getIntent().getStringExtra("SelectedJid");
                ApplianceStore.getInstance().removeAppliance(jid);
                Intent intent = new Intent(getActivity(), DashboardActivity.class);
                // Starts the dashboard in a new, cleared task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable throwable) {
                loadingDialog.dismiss();
                // A code of 1000 opens the certificate screen and 401 opens the welcome screen;
                // any other code shows a generic error whose OK button restarts the dashboard in a
                // cleared task.
                int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                if (statusCode == 1000) {
                    // Invalid certificate, go to InvalidCertificateActivity.
                    Intent intent = new Intent(getActivity().getApplicationContext(), InvalidCertificateActivity.class);
                    startActivity(intent);
                } else if (statusCode == 401) {
                    // Unauthorized, go to Welcome page.
                    Intent intent = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
                    startActivity(intent);
                } else {
                    MessageDialog dialog = new MessageDialog(getContext(),  getString(R.string.popup_modelNumberOops),getString(R.string.popup_error_somethingwentwrong),
                            getString(R.string.popup_button_OK),new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            Intent intent = new Intent(getActivity(), DashboardActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

}
