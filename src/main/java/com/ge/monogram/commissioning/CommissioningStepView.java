package com.ge.monogram.commissioning;

import android.text.Spannable;

/**
 * The contract between the commissioning step logic and the screen that shows it: step indicators,
 * texts, the next button, overlays, help and animation.
 */
public interface CommissioningStepView {

    void setStepState(int step, boolean state);
    void setStepStateWithTimeout(int state, boolean checked, int timeout);
    void setHeaderText(String text);
    void setHeaderText(Spannable spannable);
    void setButtonText(String text);
    void setSubtitle(String text);
    String getHeaderText();

    void setFooterText(String text);
    void hideContent();
    void showContent();
    void setNextButtonText(String text);
    int getCurrentStep();

    void goToNextStep();
    String getApplianceName();
    void showPreviousStep();
    void disableNextButton();
    void enableNextButton();
    void showErrorDialog();
    void showLoadingOverlay();
    void hideLoadingOverlay();
    void showHelp();
    void hideHelp();
    void playAnimation();
    void stopAnimation();
    void finishStep();
}
