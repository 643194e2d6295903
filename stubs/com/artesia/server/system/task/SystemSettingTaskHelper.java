package com.artesia.server.system.task;

import com.artesia.common.exception.BaseTeamsException;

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
	 * @param defaultValue not used: a setting that is not set throws
	 * @return the setting
	 * @throws BaseTeamsException where the setting is not set
	 * @throws NumberFormatException where the setting is not an int
	 */
	public static int getIntSystemSetting(String comp, String key, String name, int defaultValue)
		throws BaseTeamsException
	{
		String value = getSystemSetting(comp, key, name, null);
		if(value == null)
		{
			throw new BaseTeamsException("message.error.system.setting.not-found",
				"System setting not found: " + comp + "|" + key + "|" + name);
		}
		return Integer.parseInt(value.trim());
	}
}
