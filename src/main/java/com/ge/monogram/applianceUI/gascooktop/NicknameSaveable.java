/*
 * Lets a screen either commit an edited nickname or put the displayed one back.
 */
package com.ge.monogram.applianceUI.gascooktop;

public interface NicknameSaveable {
    public void saveNickname();
    public void restoreNickname();
}
