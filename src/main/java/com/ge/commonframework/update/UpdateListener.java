package com.ge.commonframework.update;

/**
 * The steps of a software update, told by UpdateManager. First the appliance's Wi-Fi module
 * (ACM), then the appliance itself.
 */
public interface UpdateListener {
    void onAcmUpdateAvailable();

    void onApplianceUpdateAvailable();

    void onAcmUpdating();

    void onApplianceUpdating();

    void onAcmUpdateDone();

    void onApplianceUpdateDone();

    void onAcmUpdateError();

    /** The appliance could not get its new software image. */
    void onImageError();

    /** The appliance could not write its new software. */
    void onWritingError();

    default void onNoUpdate() {}

    default void onMandatoryUpdate() {}

    default void onNoAcmImage() {}

    default void onNoAppImage() {}

    default void onUpdateIdle() {}

    default void onUpdateCancelled() {}

    default void onUpdateStateChanged() {}
}
