/*
 * Copies the value stored under the "text" key into the system clipboard as plain text labelled
 * "Copied Text", using the context held in SDKUtils.context.
 */
package com.utils.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.HashMap;

final class ClipboardRunnable implements Runnable {

    final HashMap textValues;

    ClipboardRunnable(HashMap textValues){
        this.textValues = textValues;
    }

    public void run() {
        ClipboardManager clipboard = (ClipboardManager) SDKUtils.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The map value must be a CharSequence, or this cast throws ClassCastException.
        ClipData clip = ClipData.newPlainText("Copied Text", (CharSequence) textValues.get("text"));
        clipboard.setPrimaryClip(clip);
    }
}
