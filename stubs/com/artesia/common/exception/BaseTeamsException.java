package com.artesia.common.exception;

/**
 * Stand-in for the platform's checked exception. The message code is not kept.
 */
public class BaseTeamsException extends Exception
{
	/**
	 * @param messageCode code of the message
	 * @param message the message
	 */
	public BaseTeamsException(String messageCode, String message)
	{
		super(message);
	}

	/**
	 * @param messageCode code of the message
	 * @param message the message
	 * @param cause the cause
	 */
	public BaseTeamsException(String messageCode, String message, Throwable cause)
	{
		super(message, cause);
	}
}
