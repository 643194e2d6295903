package com.artesia.common;

/**
 * Stand-in for the platform's constants: only the install's home directory.
 */
public class TeamsConstants
{
	/**
	 * The install's home directory: the system property TEAMS_HOME, the working directory when
	 * unset.
	 */
	public static final String TEAMS_HOME_DIR = System.getProperty("TEAMS_HOME", System.getProperty("user.dir"));
}
