/*
 * Exercises the video metadata upgrade end to end: two tests launch UpdateVideoMetadata in a child
 * JVM through run and judge its exit code and printed text, while the others call
 * BaseUpgradeVideoTo60 directly. Each test that reads a table first deletes the rows it depends on
 * and then inserts its own.
 */
package evsara.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Runs against the stand-in database that stubs/oracle/setup.sh makes.
 */
public class UpdateVideoMetadataTest
{
	private static final String USER = "video_user";
	private static final String PASSWORD = "video_user_passwd";
	private static final String SID = "evsara";

	/**
	 * Holds the combined output of the latest run call, and is passed as each assertion's message
	 * so that a failure shows what the program printed.
	 */
	private String output;

	/**
	 * Runs the program in a JVM of its own, as its users run it, and gives its exit code.
	 */
	private int run(String... args) throws Exception
	{
		// Uses the same java executable and classpath as this JVM; the commit interval of 2 is set
		// only in the child, so this JVM's setting, checked in commitIntervalSetting, stays unset.
		List<String> command = new ArrayList<>(List.of(
			System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), "-DVIDEO.UPGRADE.COMMIT_INTERVAL=2",
			UpdateVideoMetadata.class.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe;
		// readAllBytes returns only once the child closes its output.
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}

	private static BaseUpgradeVideoTo60 login() throws Exception
	{
		BaseUpgradeVideoTo60 base = new BaseUpgradeVideoTo60();
		base.login(USER, PASSWORD, SID, true);
		return base;
	}

	@Test
	public void upgradesEachReferenceOnce() throws Exception
	{
		BaseUpgradeVideoTo60 base = login();
		try (Connection connection = base._jdbcConnection; Statement s = connection.createStatement())
		{
			s.execute("delete from video_assets");
			// Four rows but three distinct references, with 12 twice, so reference 12 must be
			// processed once yet both of its rows must end up migrated.
			s.execute("insert into video_assets (video_reference) values (11), (12), (12), (13)");

			assertEquals(output, 0, run(USER, PASSWORD, SID));
			for(String ref : new String[] { "11", "12", "13" })
			{
				String line = "The video with reference " + ref + " is being processed";
				// Equal first and last positions also hold when the line is absent (both -1),
				// hence the contains check that follows.
				assertEquals(output, output.indexOf(line), output.lastIndexOf(line));
				assertTrue(output, output.contains(line));
			}
			// With an interval of 2 and three distinct references, commits are expected after
			// records 1 and 3 and none after 2.
			assertTrue(output, output.contains("Committing changes to database after 1 records processed"));
			assertTrue(output, output.contains("Committing changes to database after 3 records processed"));
			assertFalse(output, output.contains("after 2 records"));
			assertTrue(output, output.contains("Committing changes to database - final commit"));
			assertTrue(output, output.contains("; success"));
			ResultSet rs = s.executeQuery("select count(*) from video_assets where proxy_metadata_migrated = 'Y'");
			rs.next();
			assertEquals(4, rs.getInt(1));
		}
	}

	@Test
	public void wrongArgumentsOrPasswordFail() throws Exception
	{
		// Passing two arguments instead of three must give exit code 255 and the usage text, and
		// must stop before any commit-interval message is printed.
		assertEquals(255, run(USER, PASSWORD));
		assertTrue(output, output.contains("usage: UpdateVideoMetadata"));
		assertFalse(output, output.contains("Commiting every"));

		assertEquals(255, run(USER, "wrong", SID));
		assertTrue(output, output.contains("; failure"));
	}

	@Test
	public void commitIntervalSetting()
	{
		System.setProperty("VIDEO.UPGRADE.COMMIT_INTERVAL", "50");
		// The property is read on each call: 50 while it is set, and the default of 100 once it is
		// cleared.
		assertEquals(50, BaseUpgradeVideoTo60.getCommitInterval());
		System.clearProperty("VIDEO.UPGRADE.COMMIT_INTERVAL");
		assertEquals(100, BaseUpgradeVideoTo60.getCommitInterval());
	}

	@Test
	public void readsTeamsRepositoryHome() throws Exception
	{
		BaseUpgradeVideoTo60 base = login();
		try (Connection connection = base._jdbcConnection; Statement s = connection.createStatement())
		{
			s.execute("delete from system_parameters where category = 'VIDEO_ADAPTER'");
			try
			{
				base.retrieveTeamsRepositoryHomeFromDatabase();
				fail("no row");
			}
			catch(IllegalArgumentException expected)
			{
			}
			s.execute("insert into system_parameters values ('VIDEO_ADAPTER', 'TEAMS_REPOSITORY_HOME', '/srv/repository')");
			base.retrieveTeamsRepositoryHomeFromDatabase();
			assertEquals("/srv/repository", base.getTeamsRepositoryHome());
		}
	}
}
