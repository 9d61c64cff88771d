/*
 * Asks the user whether to remove an appliance. On yes, it deletes the appliance from the account
 * on the server and from the local store, then returns to the dashboard. The type code looked up
 * from the SelectedJid extra gates every action. Only "06", "07", "03", "0c", "0b" and "0d" get
 * the title and text, react to yes, no and back, or reach the dashboard. onClickYes shows
 * loadingDialog and waits two seconds. removeAppliance then runs an Rx chain on an IO thread: it
 * gets authorization, deletes, retries once after a refresh on 401, and reports back on the main
 * thread.
 */
package com.ge.monogram.applianceUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.https.HttpManager;
import com.ge.monogram.InvalidCertificateActivity;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.WelcomeActivity;
import com.ge.monogram.appliance.ApplianceApi;
import com.ge.monogram.applianceUI.dashboard.DashboardActivity;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.net.HttpURLConnection;

import rx.Observable;
import rx.Observer;

public class ReInstallConnectPlus extends AppCompatActivity {
    /**
     * toolbar and textContent are filled by ReInstallConnectPlus_ViewBinding during
     * ButterKnife.bind, so they are null until that call in onCreate.
     */
    @BindView(R.id.app_bar)
    Toolbar toolbar;
    @BindView(R.id.remove_oven_text_content)
    TextView textContent;
    TextView titleView;
    /**
     * Created in onClickYes and dismissed in removeAppliance's observer callbacks, so it must
     * exist before the request finishes.
     */
    private ProgressDialog2 loadingDialog;
    /**
     * Both start empty, and onCreate overwrites them from the intent and from ApplianceStore. In
     * every check below, the empty string means there is no known type.
     */
    private String applianceJid = "";
    private String applianceType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectplus_readd);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        applianceJid = getIntent().getStringExtra("SelectedJid");
        applianceType = ApplianceStore.getInstance().getApplianceTypeCode(applianceJid);

        // For a type code outside the six listed, the title and text keep their layout defaults.
        if (!applianceType.equals("")) {
            switch (applianceType) {
                case "06":
                case "07":
                case "03":
                case "0c":
                case "0b":
                case "0d":
                    titleView.setText(MonogramApplication.getAppContext().getString(R.string.title_reinstall_appliance));
                    textContent.setVisibility(View.VISIBLE);
                    textContent.setText(MonogramApplication.getAppContext().getString(R.string.oven_remove_appliance_contents));
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called. Back therefore finishes the screen for the six
        // listed codes and does nothing for any other type.
        if (!applianceType.equals("")) {
            switch (applianceType) {
                case "06":
                case "07":
                case "03":
                case "0c":
                case "0b":
                case "0d":
                    finish();
                    break;
            }
        }
    }

    @OnClick(R.id.btn_yes)
    public void onClickYes() {
        // Every listed type follows the same steps: show a "removing" dialog, then call
        // removeAppliance 2000 ms later through a Handler created on the UI thread. Other codes
        // ignore the tap.
        if (!applianceType.equals("")) {
            switch (applianceType) {
                case "06": {
                    loadingDialog = new ProgressDialog2(this, null, MonogramApplication.getInstance().getString(R.string.removing));
                    loadingDialog.show();
                    // Delay is required otherwise progress bar will not render immediately
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeAppliance();
                        }
                    }, 2000);
                    break;
                }
                case "07": {
                    loadingDialog = new ProgressDialog2(this, null, MonogramApplication.getInstance().getString(R.string.removing));
                    loadingDialog.show();
                    // Delay is required otherwise progress bar will not render immediately
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeAppliance();
                        }
                    }, 2000);
                    break;
                }
                case "03": {
                    loadingDialog = new ProgressDialog2(this, null, MonogramApplication.getInstance().getString(R.string.removing));
                    loadingDialog.show();
                    // Delay is required otherwise progress bar will not render immediately
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeAppliance();
                        }
                    }, 2000);
                    break;
                }
                case "0c": {
                    loadingDialog = new ProgressDialog2(this, null, MonogramApplication.getInstance().getString(R.string.removing));
                    loadingDialog.show();
                    // Delay is required otherwise progress bar will not render immediately
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeAppliance();
                        }
                    }, 2000);
                    break;
                }
                case "0b": {
                    loadingDialog = new ProgressDialog2(this, null, MonogramApplication.getInstance().getString(R.string.removing));
                    loadingDialog.show();
                    // Delay is required otherwise progress bar will not render immediately
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeAppliance();
                        }
                    }, 2000);
                    break;
                }
                case "0d": {
                    loadingDialog = new ProgressDialog2(this, null, MonogramApplication.getInstance().getString(R.string.removing));
                    loadingDialog.show();
                    // Delay is required otherwise progress bar will not render immediately
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeAppliance();
                        }
                    }, 2000);
                    break;
                }
            }
        }

    }

    @OnClick(R.id.btn_no)
    public void onClickNo() {
        // No closes the screen for the listed codes and leaves the appliance untouched.
        if (!applianceType.equals("")) {
            switch (applianceType) {
                case "06":
                case "07":
                case "03":
                case "0c":
                case "0b":
                case "0d":
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        if (!applianceType.equals("")) {
            switch (applianceType) {
                case "06":
                    break;
                case "07":
                    break;
                case "03":
                    break;
                case "0c":
                    break;
                case "0b":
                    break;
                case "0d":
                    break;
            }
        }
        super.onResume();
    }

    /**
     * Called after a successful delete and after the generic error dialog's OK. NEW_TASK |
     * CLEAR_TASK starts the dashboard as the root of a fresh task, so Back from it cannot return
     * to the removal screens. finish also ends this one.
     */
    private void goToDashboard(String type) {

        switch (type) {
            case "06":
            case "07":
            case "03":
            case "0b":
            case "0c":
            case "0d":
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;

        }
    }

    private void removeAppliance() {
        // The server id is the part of the jid before the first underscore: "abc123_xyz" gives
        // "abc123". A jid with no underscore is used whole.
        final String applianceId = applianceJid.split("_")[0];

        // getAuthorization emits a token, and flatMap turns it into the delete request for
        // applianceId.
        ApplianceApi.getAuthorization()
                .flatMap(new rx.functions.Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String auth) {
                        return HttpManager.getInstance().deleteAppliance(auth, applianceId);
                    }
                })
                .onErrorResumeNext(new rx.functions.Func1<Throwable, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Throwable throwable) {
                        // Only a 401 gets one retry, with a freshly refreshed token. If the retry
                        // also fails, its error goes straight to onError, so a second 401 sends
                        // the user to WelcomeActivity. Any other error is passed on unchanged.
                        if (HttpManager.getInstance().getStatusCode(throwable) == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            return ApplianceApi.refreshAuthorization().flatMap(new rx.functions.Func1<String, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(String auth) {
                                    return HttpManager.getInstance().deleteAppliance(auth, applianceId);
                                }
                            });
                        } else {
                            return Observable.error(throwable);
                        }

                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        // The local store entry is removed only after the server completes the
                        // delete, so a failed request leaves the appliance listed locally.
                        loadingDialog.dismiss();
                        ApplianceStore.getInstance().removeAppliance(applianceJid);
                        goToDashboard(applianceType);
                    }


                    @Override
                    public void onError(Throwable throwable) {
                        // remove progress bar
                        loadingDialog.dismiss();

                        //get the status code
                        int status = HttpManager.getInstance().getStatusCode(throwable);
                        // Status 1000 opens InvalidCertificateActivity, and a 401 that survives
                        // the retry opens WelcomeActivity to sign in again. Anything else shows an
                        // error dialog whose OK leads to the dashboard. In the first two cases
                        // this activity stays open underneath.
                        if (status == 1000) {
                            Intent intent = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(intent);

                        } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                            startActivity(intent);
                        } else {
                            new MessageDialog(ReInstallConnectPlus.this,
                                    getString(R.string.popup_modelNumberOops),
                                    getString(R.string.popup_error_somethingwentwrong),
                                    getString(R.string.popup_button_OK),
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            goToDashboard(applianceType);
                                        }

                                    }).show();

                        }
                    }


                    // The delete emits no values, so all the handling happens in onCompleted and
                    // onError.
                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
