/*
 * Tests TemplateHelper's reading of the XML file named by TEMPLATE_XML_FILE, which each test
 * deletes or rewrites before reading. A valid file yields names in document order and a map keyed
 * by name. A missing file, or a root element other than TEMPLATEDIR, is checked for the error each
 * method gives.
 */
package evsara.workflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.artesia.common.exception.BaseTeamsException;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

import evsara.xmlds.data.TemplateEntry;

public class TemplateHelperTest
{
	private static void writeTemplates(String xml) throws Exception
	{
		File file = TemplateHelper.TEMPLATE_XML_FILE;
		// The parent directory may not exist yet; writeString then replaces any earlier contents.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), xml);
	}

	@Test
	public void readsTemplateNamesAndLocations() throws Exception
	{
		writeTemplates("<TEMPLATEDIR>\n <ENTRY NAME=\"review\" LOCATION=\"review.xml\"/>\n"
			+ " <ENTRY NAME=\"approve\" LOCATION=\"flows/approve.xml\"/>\n</TEMPLATEDIR>\n");

		assertArrayEquals(new String[] { "review", "approve" }, TemplateHelper.getTemplateNames());
		Map<String, TemplateEntry> list = TemplateHelper.getTemplateList();
		assertEquals(2, list.size());
		assertEquals("review", list.get("review").getName());
		assertEquals("review.xml", list.get("review").getLocation());
		assertEquals("flows/approve.xml", list.get("approve").getLocation());
	}

	@Test
	public void missingFileAndWrongRoot() throws Exception
	{
		// Deleting first makes this test independent of any file the other test left behind.
		TemplateHelper.TEMPLATE_XML_FILE.delete();
		try
		{
			TemplateHelper.getTemplateNames();
			fail("no file");
		}
		catch(BaseTeamsException expected)
		{
		}
		try
		{
			TemplateHelper.getTemplateList();
			fail("no file");
		}
		catch(BaseTeamsException expected)
		{
		}

		writeTemplates("<WORKFLOWS><ENTRY NAME=\"review\" LOCATION=\"review.xml\"/></WORKFLOWS>");
		try
		{
			TemplateHelper.getTemplateNames();
			fail("wrong root");
		}
		catch(BaseTeamsException expected)
		{
		}
		// With the wrong root, getTemplateNames throws, but getTemplateList returns null instead
		// of throwing.
		assertNull(TemplateHelper.getTemplateList());
	}
}
