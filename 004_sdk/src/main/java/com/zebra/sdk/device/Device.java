package com.zebra.sdk.device;

import com.zebra.sdk.settings.SettingsProvider;

/**
 * A device whose settings can be read and changed by name: a printer, or a profile of one.
 */
public interface Device extends SettingsProvider {
}
