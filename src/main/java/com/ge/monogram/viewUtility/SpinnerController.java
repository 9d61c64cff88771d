package com.ge.monogram.viewUtility;

/**
 * The interface itself fixes no order between onRevealStarted and onRevealEnded, and no rule for
 * repeated calls.
 */
public interface SpinnerController {
    void onRevealEnded();

    void onRevealStarted();
}
