package evsara.common.util;

/**
 * The type of the database that the legacy queries are written for.
 */
public class LegacyDatabaseConfiguration
{
	/**
	 * The databases whose SQL dialects the queries are written in.
	 */
	public enum DatabaseType
	{
		Oracle, SQLServer
	}

	/**
	 * The database in use, read once from the system property DB_TYPE; Oracle when unset.
	 */
	public static final DatabaseType DB_TYPE = DatabaseType.valueOf( System.getProperty( "DB_TYPE", "Oracle" ) );
}
