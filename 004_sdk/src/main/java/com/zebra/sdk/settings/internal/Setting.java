package com.zebra.sdk.settings.internal;

/**
 * Internal use only.
 * <p>
 * A setting of a Link-OS printer, made from its {@link LinkOsSettingData}; the range and access
 * checks are those of every printer setting.
 */
public class Setting extends com.zebra.sdk.settings.Setting {

	private final LinkOsSettingData data;

	/**
	 * @param data the setting as the printer describes it; changed values are written back into it
	 */
	public Setting(LinkOsSettingData data) {
		this.data = data;
		super.setValue(data.value);
		setType(data.type);
		setRange(data.range);
		setAccess(data.access);
		setArchive(data.archive);
	}

	/**
	 * @return the setting as the printer describes it, with the current value
	 */
	public LinkOsSettingData getData() {
		return data;
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
		data.value = value;
	}

	/**
	 * @return true if a profile copies this setting to other printers
	 */
	public boolean shouldClone() {
		return data.clone;
	}

	/**
	 * @return true if a backup keeps this setting
	 */
	public boolean shouldArchive() {
		return data.archive;
	}
}
