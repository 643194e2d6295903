package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for Oracle's OCI driver and the site's Oracle server. The SID after the '@' of the URL
 * names a database of the MariaDB server on this machine, which is opened in Oracle mode through
 * the MariaDB JDBC connector with the user and password of the properties. See
 * stubs/oracle/setup.sh.
 */
public class OracleDriver
{
	private static final String MARIADB_URL = "jdbc:mariadb://localhost/";
	private static final String MARIADB_OPTIONS = "?sessionVariables=sql_mode=ORACLE&useServerPrepStmts=true";

	/**
	 * Opens a connection.
	 * @param url a URL such as jdbc:oracle:oci8:@SID
	 * @param info the user and password
	 * @return the connection
	 * @throws SQLException where the database cannot be opened
	 */
	public Connection connect(String url, Properties info) throws SQLException
	{
		String sid = url.substring(url.indexOf('@') + 1);
		Connection connection = DriverManager.getConnection(MARIADB_URL + sid + MARIADB_OPTIONS, info);
		// The connector's prepareCall refuses an anonymous PL/SQL block, which its prepareStatement
		// runs: prepareCall hands the block to prepareStatement.
		return (Connection)Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
			new Class<?>[] { Connection.class }, (proxy, method, args) ->
			{
				if(method.getName().equals("prepareCall") && args.length == 1)
				{
					Object statement = connection.prepareStatement((String)args[0]);
					return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
						new Class<?>[] { CallableStatement.class },
						(callProxy, callMethod, callArgs) -> invoke(statement, callMethod, callArgs));
				}
				return invoke(connection, method, args);
			});
	}

	/**
	 * Calls the method on the target, giving back what the method throws.
	 */
	private static Object invoke(Object target, Method method, Object[] args) throws Throwable
	{
		try
		{
			return method.invoke(target, args);
		}
		catch(InvocationTargetException e)
		{
			throw e.getCause();
		}
	}
}
