/*
 * Tests CommentQuery.getParticipants on H2 in-memory databases in SQL Server mode. The threads
 * method builds the three tables and a small data set in a database named by the caller, and each
 * test wraps the connection in a StorageContext. The checks cover which parties are returned,
 * their names and comment counts, and what happens with an empty ACL or missing tables.
 */
package evsara.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.artesia.common.exception.BaseTeamsException;
import com.artesia.server.storage.StorageContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

/**
 * Runs the SQL Server form of the query (DB_TYPE=SQLServer, set for the test JVM) on H2.
 */
public class CommentQueryTest
{
	private static Connection open(String name) throws Exception
	{
		// Each name opens a separate in-memory database that lives while this connection stays
		// open, so the tests never see each other's tables.
		return DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer");
	}

	private static StorageContext threads(String name) throws Exception
	{
		Connection conn = open(name);
		try (Statement s = conn.createStatement())
		{
			s.execute("create table at_comments(comment_id varchar(20), uoi_id varchar(20), create_party varchar(20))");
			s.execute("create table at_thread_acl(uoi_id varchar(20), party_id varchar(20))");
			s.execute("create table participants(uoi_id varchar(20), last_name varchar(40), first_name varchar(40))");
			s.execute("insert into participants values ('p1', 'Smith', 'Ann'), ('p2', 'Jones', 'Bob'), ('p3', 'Brown', 'Cy')");
			s.execute("insert into at_thread_acl values ('t1', 'p1'), ('t1', 'p2'), ('t2', 'p3')");
			// On t1, p1 wrote two comments and p2 none; p3 commented on t1 but is not on its ACL,
			// and p2's only comment is on t2.
			s.execute("insert into at_comments values ('c1', 't1', 'p1'), ('c2', 't1', 'p1'), ('c3', 't1', 'p3'), ('c4', 't2', 'p2')");
		}
		return new StorageContext(conn);
	}

	@Test
	public void countsCommentsOfAclParties() throws Exception
	{
		ParticipantEntry[] entries = CommentQuery.getParticipants("t1", threads("counts"));
		// Sorting by party ID keeps the assertions independent of the row order the query returns.
		Arrays.sort(entries, Comparator.comparing(ParticipantEntry::getPartyId));

		assertEquals(2, entries.length);
		assertEquals("p1", entries[0].getPartyId());
		assertEquals("Smith, Ann", entries[0].getFullName());
		assertEquals(2, entries[0].getCommentCount());
		assertEquals("p2", entries[1].getPartyId());
		assertEquals("Jones, Bob", entries[1].getFullName());
		assertEquals(0, entries[1].getCommentCount());
	}

	@Test
	public void emptyAclAndDatabaseError() throws Exception
	{
		assertEquals(0, CommentQuery.getParticipants("t9", threads("noacl")).length);

		Connection empty = open("empty");
		try
		{
			CommentQuery.getParticipants("t1", new StorageContext(empty));
			fail("missing tables");
		}
		catch(BaseTeamsException expected)
		{
		}
		// The failed query must leave the caller's connection open.
		assertFalse(empty.isClosed());
	}
}
