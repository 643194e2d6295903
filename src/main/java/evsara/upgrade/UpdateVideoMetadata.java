/*
 * Runs stage 2 of the video upgrade as a command-line program. It logs in with auto-commit off,
 * loads every distinct video reference, and for each one calls the database procedure
 * va60_upgrade_video.update_video_proxy_info. Work is committed every commitInterval references
 * and once more at the end, while an SQL error rolls back whatever was not yet committed. Each
 * path ends through exit.
 */
package evsara.upgrade;

import java.sql.CallableStatement;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Migrates video proxy metadata to the Teams 6.0 format.  
 *
 */
public class UpdateVideoMetadata extends BaseUpgradeVideoTo60
{
	private static final Log log = LogFactory.getLog( UpdateVideoMetadata.class );
	
	private static final String PROGRAM_TITLE = STAGE2;
	private CallableStatement _videoProxyInfoPrepareCall;


	/**
	 * Prepares a new call bound to one reference and stores it in the field; the caller must
	 * execute and close it before preparing the next one.
	 */
	public void prepareUpdateVideoProxyInfo(int p_videoRef) throws SQLException
	{
		log.trace(">>prepareUpdateVideoProxyInfo()");
		
		String l_videoCallString = "begin va60_upgrade_video.update_video_proxy_info(:1); end;";
		_videoProxyInfoPrepareCall = _jdbcConnection.prepareCall(l_videoCallString);
		_videoProxyInfoPrepareCall.setInt(1, p_videoRef);

		
		log.trace("<<prepareUpdateVideoProxyInfo()");		
	}
	



	public static void main(String[] args)
	{
		enter(PROGRAM_TITLE);
		
		// exit never returns, so a wrong argument count stops here before args is indexed.
		if( args == null || args.length != 3 )
		{
			System.err.println("usage: UpdateVideoMetadata <video_user> <video_user_passwd> <oracle_sid>");
			exit(PROGRAM_TITLE, false);
		}
		
		UpdateVideoMetadata vi = new UpdateVideoMetadata();
		
		try
		{
			vi.login(args[0], args[1], args[2], false);
			vi.getAllVideoReferences6xStyle();
			int commitInterval = getCommitInterval();
			System.out.println("Commiting every " + commitInterval + " records");
			for( int x=0; x < vi.m_vRefs.size(); x++ )
			{
				int l_videoRef = vi.m_vRefs.elementAt(x);
				System.out.println("The video with reference " + l_videoRef + " is being processed");
							
				vi.prepareUpdateVideoProxyInfo(l_videoRef);
				vi._videoProxyInfoPrepareCall.execute();
				vi._videoProxyInfoPrepareCall.close();
				// Commits when x is a multiple of the interval. With 100, that is at x = 0, 100
				// and 200, which is after 1, 101 and 201 references.
				if(x % commitInterval == 0)
				{
					System.out.println("Committing changes to database after " + (x + 1) + " records processed");
					vi._jdbcConnection.commit();
					System.out.println("Successfully committed changes to database");
				}
			}
			//final commit
			System.out.println("Committing changes to database - final commit");
			vi._jdbcConnection.commit();
			System.out.println("Successfully committed changes to database");
			vi._jdbcConnection.close();
			exit(PROGRAM_TITLE, true);
		}
		catch( ClassNotFoundException e )
		{
			e.printStackTrace();
			exit(PROGRAM_TITLE, false);
		}
		catch( SQLException e )
		{
			e.printStackTrace();
			try
			{
				if(vi._jdbcConnection != null)
				{
					// Undoes only the calls made since the last commit; earlier batches stay
					// applied.
					vi._jdbcConnection.rollback();
				}
			}
			catch(SQLException rb)
			{
				rb.printStackTrace();
			}
			exit(PROGRAM_TITLE, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			exit(PROGRAM_TITLE, false);
		}
	}
}
