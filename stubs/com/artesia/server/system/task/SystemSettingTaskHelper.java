package com.artesia.server.system.task;

/**
 * Stand-in for the platform's system settings helper. A setting COMP|KEY|NAME is read from the
 * Java system property named COMP.KEY.NAME.
 */
public class SystemSettingTaskHelper
{
	/**
	 * Gives a setting as text.
	 * @param comp component of the setting
	 * @param key key of the setting
	 * @param name name of the setting
	 * @param defaultValue the value given where the setting is not set
	 * @return the setting, or defaultValue
	 */
	public static String getSystemSetting(String comp, String key, String name, String defaultValue)
	{
		return System.getProperty(comp + "." + key + "." + name, defaultValue);
	}

	/**
	 * Gives a setting as an int.
	 * @param comp component of the setting
	 * @param key key of the setting
	 * @param name name of the setting
	 * @param defaultValue the value given where the setting is not set
	 * @return the setting, or defaultValue
	 * @throws NumberFormatException where the setting is not an int
	 */
	public static int getIntSystemSetting(String comp, String key, String name, int defaultValue)
	{
		String value = getSystemSetting(comp, key, name, null);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}
}
