/*
 * Builds and runs one SQL query that lists each participant on a comment thread's access list
 * together with how many comments that participant wrote on the thread. The query text is chosen
 * by the configured database type, since the two dialects differ in outer-join and
 * string-concatenation syntax. The rows become ParticipantEntry objects, which are returned as an
 * array.
 */
package evsara.workflow;

import com.artesia.common.exception.BaseTeamsException;
import com.artesia.server.common.entity.util.JDBCUtil;
import com.artesia.server.storage.StorageContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import evsara.common.util.LegacyDatabaseConfiguration;

/**
 * Data access helper class for the Workflow module.
 */
public class CommentQuery
{

	private final static Log log = LogFactory.getLog( CommentQuery.class );
    
    public CommentQuery()
    {
    }
    

    /**
     * Get the participants on the ACL of the thread matching the thread ID
     * passed in, each with the number of comments it created on that thread.
     * 
     * @param threadID A comment thread ID.
     * @param context A storage context.
     * @return An array of <b>ParticipantEntry</b> objects.
     * @throws BaseTeamsException Thrown on SQL error.
     */
    public static ParticipantEntry[] getParticipants( String threadID, StorageContext context )
    	throws BaseTeamsException
    {
    	// The connection belongs to the storage context; the finally block closes only the
    	// statement and the result set.
    	Connection conn = context.getJDBCConnection();
    	ResultSet rs = null;
    	PreparedStatement stmt = null;
        try 
        {
            StringBuilder query = new StringBuilder(300);
            // Oracle form: the (+) marks ac as the optional side of the outer join, and || builds
            // the name as Last, First.
            if( LegacyDatabaseConfiguration.DB_TYPE == LegacyDatabaseConfiguration.DatabaseType.Oracle )
            {
	            // The outer join keeps access-list members who wrote nothing, and count over
	            // comment_id counts only non-null ids, so those members get 0. For example, A with
	            // two comments and B with none gives (A, 2) and (B, 0).
	            query.append( "select acl.party_id, acl.full_name, " ).append( "count(ac.comment_id)" )
	            	.append( " from (select * from at_comments where at_comments.uoi_id = ?) ac, " )
	            	.append( " (select p.uoi_id \"PARTY_ID\", " )
	            	.append( " p.last_name || ', ' || p.first_name \"FULL_NAME\"" )
	            	.append( " from at_thread_acl acl, participants p" )
	            	.append( " where acl.party_id = p.uoi_id and acl.uoi_id = ?) acl" )
	            	.append( " where acl.party_id = ac.create_party(+)" )
	            	.append( " group by acl.party_id, acl.full_name");
            }
            else
            {
	            // Same result using an ANSI RIGHT OUTER JOIN and + for concatenation.
	            query.append( "select acl.party_id, acl.full_name, count(ac.comment_id)" )
	            	.append( " from" )
	            	.append( " (select * from at_comments where at_comments.uoi_id = ?) ac" )
	            	.append( " RIGHT OUTER JOIN" )
	            	.append( " (select p.uoi_id \"PARTY_ID\", p.last_name + ', ' + p.first_name \"FULL_NAME\"" )
	            	.append( " from at_thread_acl acl, participants p" )
	            	.append( " where acl.party_id = p.uoi_id and acl.uoi_id = ?) acl" )
	            	.append( " ON acl.party_id = ac.create_party" )
	            	.append( " group by" )
	            	.append( " acl.party_id, acl.full_name" );
            }

            stmt = conn.prepareStatement(query.toString());
            // Both markers take the same thread ID: the first filters comments, the second filters
            // the access list.
            stmt.setString(1, threadID);
            stmt.setString(2, threadID);
            rs = stmt.executeQuery();
            if( log.isDebugEnabled() )
            {
            	log.debug( "Executing participant query with thread ID " + threadID + " : " + query.toString() );
            }

            ArrayList<ParticipantEntry> pList = new ArrayList<ParticipantEntry>();
            if( rs != null )
            {
	            while (rs.next()) 
	            {
	            	ParticipantEntry entry = new ParticipantEntry( rs.getString(1), 
	            			rs.getString(2), rs.getInt(3) );
	                pList.add( entry );
	            }
            }
            if( log.isDebugEnabled() )
            {
            	log.debug( "Found " + pList.size() + " results." );
            }

            // A thread with an empty access list yields a zero-length array, not null.
            return pList.toArray( new ParticipantEntry[pList.size()] );

        } 
        catch (SQLException e) 
        {
            // Any SQL failure is rethrown as BaseTeamsException with the original exception as its
            // cause.
            throw new BaseTeamsException( "message.error.common.database.error", "Error executing participant query " + 
            		e.getMessage(), e );
        }
        finally
        {
        	JDBCUtil.closeStatementAndResultSetWithoutSQLException( stmt, rs );
        }
    }
}
