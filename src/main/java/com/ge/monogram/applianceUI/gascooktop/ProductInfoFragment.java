/*
 * Shows the selected cooktop's product details and offers nickname editing, software update and
 * appliance removal. Each time the fragment resumes, it reads the nickname, model number, serial
 * number and two version values from the shared ApplianceStore. It reads them under the jid that
 * the host GasCooktopMainActivity supplies, and shows placeholder text when a value is missing. A
 * nickname edit changes the screen at once and is sent through the activity, which later calls
 * saveNickname() or restoreNickname() to keep or revert it. Every action casts the host to
 * GasCooktopMainActivity, so the fragment works only inside that activity.
 */
package com.ge.monogram.applianceUI.gascooktop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.commonframework.appliance.ApplianceStore;
import com.ge.commonframework.update.UpdateManager;
import com.ge.commonframework.systemUtility.StringCodec;
import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.viewUtility.ConfirmDialog;
import com.ge.monogram.viewUtility.EditNicknameDialog;

public class ProductInfoFragment extends TrackedFragment
        implements NicknameSaveable {

    @BindView(R.id.text_product_name)
    TextView productNameTextView;

    @BindView(R.id.text_nickname)
    TextView nickNameTextView;

    @BindView(R.id.text_model_number)
    TextView modelNumberTextView;

    @BindView(R.id.text_serial_number)
    TextView serialNumberTextView;

    @BindView(R.id.text_software_version)
    TextView softwareVersionTextView;

    @BindView(R.id.text_wifi_module_version)
    TextView wiFiNumberTextView;

    /**
     * Shown in place of any missing model number, serial number or version.
     */
    @BindString(R.string.undefined)
    String undefinedMessage;

    /**
     * Upper-cased, this becomes the default nickname when the store has none.
     */
    @BindString(R.string.cooktop)
    String cooktop;

    /**
     * The last committed nickname; the edit dialog opens with it, and restoreNickname() shows it
     * again.
     */
    private String nickname;
    private Unbinder unbinder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate view
        View view = inflater.inflate(R.layout.fragment_monogram_product_info,
                container, false);
        // The bound fields are null until this call; the unbinder is kept for onDestroyView().
        unbinder = ButterKnife.bind(this, view);

        productNameTextView.setText(R.string.monogram_gascooktop);
        return view;
    }

    @Override
    public void onResume() {
        // All fields are reloaded from the store on every onResume(), before the superclass runs.
        populateInfo();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The guard covers onDestroyView() running without a bind. unbind throws on a second call,
        // so this must run once per bind.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    private void populateInfo() {
        // The cast throws ClassCastException if the fragment sits in any other activity.
        String jid = ((GasCooktopMainActivity) getActivity()).getSelectedJid();

        ApplianceStore store = ApplianceStore.getInstance();
        nickname = store.getNickname(jid);
        // A null or empty nickname is replaced by the upper-cased cooktop string and written back,
        // so the store holds that default from then on.
        if (nickname == null || nickname.isEmpty()) {
            nickname = cooktop.toUpperCase();
            store.setNickname(jid, nickname);
        }
        nickNameTextView.setText(nickname);

        String modelNumber = store.getModelNumber(jid);
        if (modelNumber == null || modelNumber.isEmpty()) {
            // The model and serial numbers are shown as stored, with no trimming.
            modelNumber = undefinedMessage;
        }
        modelNumberTextView.setText(modelNumber);

        String serialNumber = store.getSerialNumber(jid);
        if (serialNumber == null || serialNumber.isEmpty()) {
            serialNumber = undefinedMessage;
        }
        serialNumberTextView.setText(serialNumber);

        // The joined value ends with the separator, which is cut off
        String softwareVersion = StringCodec.formatVersion(store.getValue(jid, "0x0103"), ".");
        if (softwareVersion == null || softwareVersion.isEmpty()) {
            softwareVersion = undefinedMessage;
        } else {
            // For example, a formatted value of "1.2.3." is shown as "1.2.3".
            softwareVersion = softwareVersion.substring(0, softwareVersion.length() - 1);
        }
        softwareVersionTextView.setText(softwareVersion);

        // The Wi-Fi module version gets the same trimming, read under a different store key.
        String wifiVersion = StringCodec.formatVersion(store.getValue(jid, "0x0100"), ".");
        if (wifiVersion == null || wifiVersion.isEmpty()) {
            wifiVersion = undefinedMessage;
        } else {
            wifiVersion = wifiVersion.substring(0, wifiVersion.length() - 1);
        }
        wiFiNumberTextView.setText(wifiVersion);
    }

    @OnClick(R.id.btn_edit_nickname)
    void onEditNicknameButtonClicked() {
        // The dialog is prefilled with the committed nickname, not with whatever text is on
        // screen.
        new EditNicknameDialog(getActivity(),
                R.string.popup_edit_nickname, R.string.blank,
                20, 0, R.string.popup_button_OK,
                R.string.gas_cooktop, nickname, false,
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The new name is shown before the activity confirms it, and
                        // restoreNickname() can undo this.
                        String newNickname = String.valueOf(input);
                        nickNameTextView.setText(newNickname);

                        ((GasCooktopMainActivity) getActivity()).sendNicknameUpdate(newNickname,
                                ProductInfoFragment.this);
                    }
                })
                .show();
    }

    @OnClick(R.id.btn_software_update)
    void onSoftwareUpdateButtonClicked() {
        // The update starts first, and then the fragment registers itself with the activity as the
        // state callback.
        UpdateManager.getInstance().startSoftwareUpdate();
        ((GasCooktopMainActivity) getActivity()).setStateCallback(this);
    }

    @OnClick(R.id.btn_remove_appliance)
    void onRemoveApplianceButtonClicked() {
        // Only the positive button is handled, so declining the prompt leaves the appliance
        // untouched.
        new ConfirmDialog(getActivity(), R.string.popup_remove_gas_cooktop,
                R.string.popup_remove_contents_gas_cooktop,
                R.string.popup_remove_yes, R.string.popup_remove_no,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        ((GasCooktopMainActivity) getActivity()).removeAppliance();
                    }
                })
                .show();
    }

    @Override
    public void saveNickname() {
        // result callback
        populateInfo();

        String savedJid = ((GasCooktopMainActivity) getActivity()).getSelectedJid();
        String changedNickname = nickNameTextView.getText().toString();
        ApplianceStore.getInstance().setNickname(savedJid, changedNickname);
        nickname = changedNickname;
    }

    @Override
    public void restoreNickname() {
        // Only the display changes; the store is not written.
        nickNameTextView.setText(nickname);
    }
}
