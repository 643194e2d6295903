package com.artesia.server.common.entity.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the platform's JDBC helper.
 */
public class JDBCUtil
{
	/**
	 * Closes the result set and the statement where they are not null. An SQLException from
	 * closing is swallowed.
	 * @param stmt a statement, or null
	 * @param rs a result set, or null
	 */
	public static void closeStatementAndResultSetWithoutSQLException(Statement stmt, ResultSet rs)
	{
		try
		{
			if(rs != null)
				rs.close();
		}
		catch(SQLException e)
		{
		}
		try
		{
			if(stmt != null)
				stmt.close();
		}
		catch(SQLException e)
		{
		}
	}
}
