package com.ge.monogram.viewUtility;

/**
 * The interface itself fixes no order between start and stop, and no rule for repeated calls.
 */
public interface SpinnerController {
    void stop();

    void start();
}
