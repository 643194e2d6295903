package com.artesia.server.storage;

import java.sql.Connection;

/**
 * Stand-in for the platform's storage context: holds the JDBC connection its creator hands it.
 */
public class StorageContext
{
	private final Connection connection;

	/**
	 * @param connection the JDBC connection of this context
	 */
	public StorageContext(Connection connection)
	{
		this.connection = connection;
	}

	/**
	 * @return the JDBC connection of this context
	 */
	public Connection getJDBCConnection()
	{
		return connection;
	}
}
