/*
 * Shared plumbing for the video upgrade stage programs. A subclass calls login to open an Oracle
 * OCI connection held in _jdbcConnection, and the other instance methods run their queries on that
 * same connection, so login must come first. getAllVideoReferences6xStyle fills m_vRefs with the
 * references a stage then walks. retrieveTeamsRepositoryHomeFromDatabase loads the repository home
 * into a field that is read through its getter. The static enter and exit methods print bracketing
 * banners to standard output, and exit also ends the JVM, which makes it the normal way a stage
 * program finishes.
 */
package evsara.upgrade;

import com.artesia.server.system.task.SystemSettingTaskHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for the video Teams 6.0 upgrade items.  Provides access to
 * JDBC functions.
 */
public class BaseUpgradeVideoTo60
{
	private static final Log log = LogFactory.getLog( BaseUpgradeVideoTo60.class );
	/**
	 * Filled only by getAllVideoReferences6xStyle; stays null until that has run.
	 */
	protected Vector<Integer> m_vRefs = null;
	protected String _fileSeparator = System.getProperty("file.separator");
	protected static final String DB_CONNECTION_STRING = "jdbc:oracle:oci8:@";
	/**
	 * Null until login succeeds; shared by every query method here and by subclasses, which
	 * commit, roll back and close it themselves.
	 */
	protected Connection _jdbcConnection;
	private static final String SYSTEM_PARAMETERS_CATEGORY = "VIDEO_ADAPTER";
	private static final String SYSTEM_PARAMETERS_NAME_TEAMS_REPOSITORY_HOME = "TEAMS_REPOSITORY_HOME";
	private String _teamsRepositoryHome = null;
	/**
	 * Stage titles that subclasses pass to enter and exit.
	 */
	protected static final String STAGE1 = "stage1 -- migrating video metadata in database to new locations";
	protected static final String STAGE2 = "stage2 -- migrate video proxy metadata";
	protected static final String STAGE3 = "stage3 -- cleanup keyframes in database and repository";
	private static final int COMMIT_INTERVAL_DEFAULT = 100;
	
	/**
	 * Retrieve the system setting for the video upgrade commit 
	 * interval.
	 * @return int - commit interval
	 */
	protected static int getCommitInterval()
	{
		String comp = "VIDEO";
		String key = "UPGRADE";
		String name = "COMMIT_INTERVAL";
		int commitInterval;
		try
		{
			// Falls back to 100 when the setting is absent, and the catch also covers any
			// exception from the lookup. Callers use the result as a modulo divisor, so it has to
			// be positive: zero would make that modulo throw ArithmeticException.
			commitInterval = SystemSettingTaskHelper.getIntSystemSetting(comp, key, name, COMMIT_INTERVAL_DEFAULT);
		}
		catch(Exception e)
		{
			log.debug("couldn't find video upgrade commit interval in Tresource: " + comp + "|" + key + "|" + name);
			log.debug("using default commit interval of " + COMMIT_INTERVAL_DEFAULT);
			commitInterval = COMMIT_INTERVAL_DEFAULT;
		}
		log.debug("returning commit interval = " + commitInterval);
		return commitInterval;
	}
	/**
	 * Allows for login to any Oracle instance that contains the DAM schema.
	 * @param userid String
	 * @param password String
	 * @param sid String
	 * @param isAutoCommit boolean
	 * @throws SQLException
	 * @throws Exception
	 */
	protected void login(String userid, String password, String sid, boolean isAutoCommit) throws SQLException, Exception
	{
		log.trace(">>login()");
		// Only the user and sid are logged; the password never is.
		if(log.isDebugEnabled())
		{
			log.debug("userid   = " + userid);
			log.debug("sid      = " + sid);
		}
		// With sid ORCL this yields jdbc:oracle:oci8:@ORCL, the OCI driver form that relies on the
		// native Oracle client on the host.
		String l_dbInfo = DB_CONNECTION_STRING + sid;
		OracleDriver l_driver = new OracleDriver();
		Properties l_props = new Properties();
		l_props.setProperty( "user", userid );
		l_props.setProperty( "password", password );
		_jdbcConnection = l_driver.connect( l_dbInfo, l_props );
		// Subclasses pass false so that they decide when work is committed.
		_jdbcConnection.setAutoCommit(isAutoCommit);

		log.trace("<<login()");
	}
	
	/**
	 * Gets all distinct video references from the Teams 6 data model.
	 * @throws SQLException
	 */
	public void getAllVideoReferences6xStyle() throws SQLException
	{
		log.trace(">>getAllVideoReferences6xStyle()");
		// A fresh vector on each call, so repeated calls replace rather than extend the list.
		// unique is Oracle's synonym for distinct, and with no order by the order is whatever the
		// database returns.
		m_vRefs = new Vector<Integer>();
		PreparedStatement l_stmt = _jdbcConnection.prepareStatement("select unique(video_reference) from video_assets");
		ResultSet rs = l_stmt.executeQuery();
		while( rs.next() )
		{
			m_vRefs.addElement(rs.getInt(1));
		}
		l_stmt.close();
		rs.close();

		log.trace("<<getAllVideoReferences6xStyle()");
	}
	
	/**
	 * Retrieves Teams Repository Home value from the database.
	 */
	protected void retrieveTeamsRepositoryHomeFromDatabase()
	{
		log.trace(">>retrieveTeamsRepositoryHomeFromDatabase");
		try
		{
			// The :1 and :2 markers are bound by position through setString below.
			PreparedStatement l_stmt = _jdbcConnection.prepareStatement("select value from system_parameters where category=:1 and name=:2");
			l_stmt.setString(1, SYSTEM_PARAMETERS_CATEGORY);
			l_stmt.setString(2, SYSTEM_PARAMETERS_NAME_TEAMS_REPOSITORY_HOME);
			ResultSet rs = l_stmt.executeQuery();
			// Only the first matching row is read. No row raises an IllegalArgumentException that
			// is not caught here and reaches the caller.
			boolean wasRowFound = rs.next();
			if(!wasRowFound)
				throw new IllegalArgumentException("Error finding data in system_parameters table; category=VIDEO_ADAPTER and name=TEAMS_REPOSITORY_HOME");
			setTeamsRepositoryHome(rs.getString(1));
			l_stmt.close();
			rs.close();
		}
		catch (SQLException e)
		{
			log.error("SQLException: " + e.toString());
			e.printStackTrace();
			// A database error ends the whole process with status -1 instead of returning to the
			// caller.
			System.exit(-1);
		}
		log.trace("<<retrieveTeamsRepositoryHomeFromDatabase");
	}

	public String getTeamsRepositoryHome()
	{
		return _teamsRepositoryHome;
	}

	public void setTeamsRepositoryHome(String teamsRepositoryHome)
	{
		this._teamsRepositoryHome = teamsRepositoryHome;
	}
	/**
	 * Prints a standard dashed line.
	 */
	private static void printDashedLine()
	{
		System.out.println("------------------------------------------------------------------------------------ ");
	}
	/**
	 * Formatted begin message.
	 * @param message
	 */
	protected static void enter(String message)
	{
		printDashedLine();
		System.out.println("Begin: " + message);
		printDashedLine();
	}
	/**
	 * Formatted message.  Status is added to the message at the end.
	 * @param message
	 * @param status
	 */
	protected static void exit(String message, boolean status)
	{
		printDashedLine();
		String successOrFailureText = null;
		// A status of true gives the text success and exit code 0; false gives failure and -1.
		int exitValue = -1;
		if(status)
		{
			successOrFailureText = "success";
			exitValue = 0;
		}
		else
		{
			successOrFailureText = "failure";
			exitValue = -1;
		}
			
		System.out.println("End: " + message + "; " + successOrFailureText);
		printDashedLine();
		// Always terminates the JVM, so code after a call to exit never runs.
		System.exit(exitValue);
	}
}
