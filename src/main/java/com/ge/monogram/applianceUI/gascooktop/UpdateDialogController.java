/*
 * Shows one dialog at a time for a software update flow, choosing the dialog from a state string.
 * showDialog() builds the dialog for the given state, dismisses the previous one and shows the new
 * one. If the same state is asked for while its dialog is still showing, that dialog is returned
 * unchanged. Button presses report to an UpdateActionListener, with the state string as the tag.
 * Most of them first reset the state to "none", so that the same state can be shown again later.
 * After clearListener() the buttons still update the state but notify nobody.
 */
package com.ge.monogram.applianceUI.gascooktop;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.ConfirmDialog;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

public class UpdateDialogController {
    private final Context context;
    /**
     * The last requested state, where "none" means no state is active; dismissDialog() does not
     * reset it.
     */
    private String currentState = "none";
    /**
     * The dialog on screen, or null; only showDialog() and dismissDialog() assign it.
     */
    private MaterialDialog dialog = null;

    /**
     * Every callback checks this for null, so clearing it is allowed while a dialog is still
     * showing.
     */
    private UpdateActionListener listener = null;

    public UpdateDialogController(Context ctx,
                                  UpdateActionListener listener) {
        context = ctx;
        this.listener = listener;
    }

    /**
     * Stops later button presses from calling into the listener's owner once it is gone.
     */
    public void clearListener() {
        listener = null;
    }

    public boolean isDialogShowing() {
        return (dialog != null && dialog.isShowing());
    }

    public MaterialDialog showDialog(String state) {
        MaterialDialog dlg = null;

        // For example, calling showDialog("acmDoing") twice in a row keeps the first progress
        // dialog and creates no second one.
        if (currentState.equals(state) && dialog != null && dialog.isShowing()) {
            dlg = dialog;
        } else {
            // A state with no matching case leaves dlg null, so the old dialog is dismissed,
            // nothing is shown and null is returned, but the unknown state is still recorded. A
            // null state throws NullPointerException at the switch.
            switch (state) {
                case "startOta":
                    dlg = createStartOtaDialog();
                    break;

                case "mandatory":
                    dlg = createMandatoryDialog();
                    break;

                case "startApp":
                    dlg = createStartAppDialog();
                    break;

                case "acmDoing":
                    dlg = createAcmUpdatingDialog();
                    break;

                case "appDoing":
                    dlg = createAppUpdatingDialog();
                    break;

                case "acmError":
                    dlg = createAcmErrorDialog();
                    break;

                case "imageError":
                    dlg = createImageErrorDialog();
                    break;

                case "writingError":
                    dlg = createWritingErrorDialog();
                    break;

                case "noNeedUpdate":
                    dlg = createNoUpdateDialog();
                    break;

                case "done":
                    dlg = createDoneDialog();
                    break;
            }

            currentState = state;
            // The previous dialog is dismissed before the new one is shown, so at most one dialog
            // from this controller is on screen.
            dismissDialog();
            if (dlg != null) {
                dlg.show();
            }
            dialog = dlg;
        }
        return dlg;
    }

    /**
     * Does nothing visible when no dialog is showing, but always drops the reference.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public String getCurrentState() {
        return currentState;
    }

    /**
     * Apply reports without changing the state, while Later resets it to "none" before reporting
     * onCancel.
     */
    private ConfirmDialog createStartOtaDialog() {
        return new ConfirmDialog(context,
                R.string.popup_available,
                R.string.popup_available_contents,
                R.string.popup_button_apply, R.string.popup_button_later,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        if (listener != null) {
                            listener.onApply("startOta");
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        currentState = "none";
                        if (listener != null) {
                            listener.onCancel("startOta");
                        }
                    }
                });
    }

    /**
     * No button callback is passed, so unlike the other states nothing here reports to the
     * listener or resets the state.
     */
    private MessageDialog createMandatoryDialog() {
        return new MessageDialog(context,
                R.string.popup_available,
                R.string.popup_available_contents,
                R.string.popup_button_apply, null);
    }

    /**
     * Follows the same rules as the start OTA dialog, with the tag "startApp" and different
     * content text.
     */
    private ConfirmDialog createStartAppDialog() {
        return new ConfirmDialog(context,
                R.string.popup_available,
                R.string.popup_available_appliance_contents,
                R.string.popup_button_apply, R.string.popup_button_later,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        if (listener != null) {
                            listener.onApply("startApp");
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        currentState = "none";
                        if (listener != null) {
                            listener.onCancel("startApp");
                        }
                    }
                });
    }

    /**
     * Error dialogs have only an OK action, which resets the state and reports through onApply
     * with that error's tag.
     */
    private MessageDialog createAcmErrorDialog() {
        return new MessageDialog(context, R.string.popup_fail,
                R.string.popup_acm_error_contents,
                R.string.popup_button_OK,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        currentState = "none";
                        if (listener != null) {
                            listener.onApply("acmError");
                        }
                    }
                });
    }

    private MessageDialog createImageErrorDialog() {
        return new MessageDialog(context, R.string.popup_fail,
                R.string.popup_fail_contents,
                R.string.popup_button_OK,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        currentState = "none";
                        if (listener != null) {
                            listener.onApply("imageError");
                        }
                    }
                });
    }

    private MessageDialog createWritingErrorDialog() {
        return new MessageDialog(context, R.string.popup_fail,
                R.string.popup_oven_writing_fail_contents,
                R.string.popup_button_OK,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        currentState = "none";
                        if (listener != null) {
                            listener.onApply("writingError");
                        }
                    }
                });
    }

    /**
     * No callback is passed; the progress dialog closes only when showDialog() switches state or
     * dismissDialog() is called.
     */
    private ProgressDialog2 createAcmUpdatingDialog() {
        return new ProgressDialog2(context,
                R.string.popup_updating,
                R.string.popup_acm_updating_contents);
    }

    private ProgressDialog2 createAppUpdatingDialog() {
        return new ProgressDialog2(context,
                R.string.popup_updating,
                R.string.popup_app_updating_contents);
    }

    /**
     * Like the error dialogs, OK resets the state and then reports through onApply.
     */
    private MessageDialog createNoUpdateDialog() {
        return new MessageDialog(
                context,
                R.string.popup_noupdate,
                R.string.popup_noupdate_contents,
                R.string.popup_button_OK,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        currentState = "none";
                        if (listener != null) {
                            listener.onApply("noNeedUpdate");
                        }
                    }
                });
    }

    /**
     * The final step of the flow; OK resets the state to "none" and reports "done".
     */
    private MessageDialog createDoneDialog() {
        return new MessageDialog(
                context,
                R.string.popup_done,
                R.string.popup_done_contents,
                R.string.popup_button_OK,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        currentState = "none";
                        if (listener != null) {
                            listener.onApply("done");
                        }
                    }
                });
    }

    /**
     * Tags are the state strings, so one listener can tell which dialog was answered.
     */
    public interface UpdateActionListener {
        public void onApply(String tag);

        public void onCancel(String tag);
    }
}
