/*
 * Locates the workflow template catalogue once, when the class loads, from two system settings
 * resolved under the server home directory, and serves it through two synchronized readers. Each
 * reader loads the whole XML file into a string and hands it to a matching parser. One parser
 * builds a map from template name to TemplateEntry; the other builds an ordered array of names.
 * Both read only the ENTRY children of a TEMPLATEDIR root, but they differ on bad input: the map
 * path logs and returns null, while the names path throws BaseTeamsException.
 */
package evsara.workflow;

import com.artesia.common.TeamsConstants;
import com.artesia.common.exception.BaseTeamsException;
import com.artesia.server.system.task.SystemSettingTaskHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import evsara.xmlds.data.TemplateEntry;

/**
 * Helper class that reads in the XML file defining all available templates.
 */
public class TemplateHelper
{
   private static final Log log = LogFactory.getLog(TemplateHelper.class);
	
	/**
	 * Directory where template files are found on disk.
	 */
	public static final File TEMPLATE_DIR;
	
	/**
	 * The XML file itself where metadata about all the templates is retrieved.
	 */
	public static final File TEMPLATE_XML_FILE;
	
	static
	{
		// Read once when the class is loaded; later changes to the setting are not picked up.
		String templatePath = SystemSettingTaskHelper.getSystemSetting( "WORKFLOW", "SERVER", 
				"WORKFLOW_TEMPLATE_DIR", "data/template" );
		// The template setting, default data/template, is taken relative to
		// TeamsConstants.TEAMS_HOME_DIR.
		TEMPLATE_DIR = new File( TeamsConstants.TEAMS_HOME_DIR, templatePath );
		// A missing directory or file only logs a warning, so the class still loads and the
		// problem surfaces later as an IOException in the readers.
		if( !TEMPLATE_DIR.exists() )
		{
			log.warn( "Unable to find workflow template directory: " + TEMPLATE_DIR.getAbsolutePath() );
		}
		
		String xmlName = SystemSettingTaskHelper.getSystemSetting( "WORKFLOW", "SERVER", 
				"WORKFLOW_TEMPLATE_DIR_FILE", "templates.xml" );
		TEMPLATE_XML_FILE = new File( TEMPLATE_DIR, xmlName );
		if( !TEMPLATE_XML_FILE.exists() )
		{
			log.warn( "Unable to find template XML file: " + TEMPLATE_XML_FILE.getAbsolutePath() );
		}
	}

	
	/**
	 * Retrieve the list of templates from file.
	 * 
	 * @return A String array of all available template names.
	 * @throws BaseTeamsException
	 */
	public static synchronized String[] getTemplateNames()
		throws BaseTeamsException
	{
		String[] templateNames = null;
		byte[] buf = null;
		
		try
		{
			// Both readers lock the class and re-read the file on every call, so edits to the XML
			// are seen without a restart. length() returns 0 for a missing file, and the
			// FileInputStream below then throws FileNotFoundException, which the catch wraps.
			long fileSize = TEMPLATE_XML_FILE.length();
			if( log.isDebugEnabled() ) log.debug( TEMPLATE_XML_FILE.getAbsolutePath() + " size= " + fileSize + " bytes" );

			buf = new byte[ (int)fileSize ]; 
			FileInputStream fr = new FileInputStream( TEMPLATE_XML_FILE );
			try
			{
				fr.read( buf, 0, buf.length );
				// The bytes are decoded with the platform default charset.
				templateNames = parseTemplateNames( new String( buf ) );
			} 
			finally
			{
				IOUtils.closeQuietly(fr);
			}
		}
		catch(IOException exp)
		{
			// I/O failures become a BaseTeamsException carrying the file's absolute path.
			throw new BaseTeamsException( "message.error.workflow.retrieve-template-info-failed",
				"Errors reading " + TEMPLATE_XML_FILE.getAbsolutePath() + ": " + exp, exp );
		}
		
		return templateNames;		
	}
	
	
	/**
	 * Retrieve the list of templates from file.
	 * 
	 * @return A Map of <b>String -> TemplateEntry</b> objects for each available 
	 * template, where the key is the template name.
	 * @throws BaseTeamsException
	 */
	public static synchronized Map<String, TemplateEntry> getTemplateList()
		throws BaseTeamsException
	{
		// Stays null, and is returned as null, when the parser cannot build a map.
		Map<String, TemplateEntry> templates = null;
		
		byte[] buf = null;
		try
		{
			long fileSize = TEMPLATE_XML_FILE.length();
			if( log.isDebugEnabled() ) log.debug( TEMPLATE_XML_FILE.getAbsolutePath() + " size= " + fileSize + " bytes" );

			buf = new byte[ (int)fileSize ]; 
			FileInputStream fr = new FileInputStream( TEMPLATE_XML_FILE );
			try
			{
				fr.read( buf, 0, buf.length );
				// Unlike getTemplateNames, a bad file reaches the caller as a null map rather than
				// as an exception.
				templates = parseTemplateList( new String( buf ) );
			} 
			finally
			{
				IOUtils.closeQuietly(fr);
			}
			
		}
		catch(IOException exp)
		{
			throw new BaseTeamsException( "message.error.workflow.retrieve-template-info-failed",
				"Errors reading " + TEMPLATE_XML_FILE.getAbsolutePath() + ": " + exp, exp );
		}
	
		return templates;
	}
	
	
	/**
	 * Parse the XML itself into a representation.
	 * @param listXMLString The XML to parse, as a string.
	 * @return A map of <b>String -> TemplateEntry<b> objects for each template.
	 */
	private static Map<String, TemplateEntry> parseTemplateList(String listXMLString)
	{
		if(listXMLString == null)
			return null;
		
		if( log.isDebugEnabled() ) log.debug( "Template list string=" + listXMLString );
		
		Document document = null;
		StringReader stringReader = new StringReader(listXMLString);
		DocumentBuilderFactory  documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Do not resolve external entities
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setXIncludeAware(false);
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
			document = builder.parse(new InputSource(stringReader));		
		} 
		catch (ParserConfigurationException pce)
		{
			// Parse errors are only logged; the document stays null and the method returns null
			// below.
			log.error(pce);
		} 
		catch (SAXException sexp)
		{
			log.error(sexp);
		}  
		catch (IOException ioe)
		{
			log.error(ioe);
		}
		stringReader.close();
		
		if(document == null)
		{
			log.debug("Template list is null");
			return null;
		}
		
		Element root = document.getDocumentElement();
		if(root == null)
			return null;
		String elemName = root.getNodeName();
		// The root name is matched ignoring case, so templatedir is accepted too; any other root
		// gives null.
		if(elemName != null && "TEMPLATEDIR".equalsIgnoreCase(elemName))
		{
			String entryName = null;
			String entryLocation = null;
			// getChildNodes returns only direct children, including whitespace text nodes named
			// #text, which the name test skips. ENTRY elements nested deeper are ignored.
			NodeList nodeList = root.getChildNodes();
			Map<String, TemplateEntry> ht = new HashMap<String, TemplateEntry>();
			TemplateEntry tempEntry = null;
						
			for(int i=0; i<nodeList.getLength();i++)
			{
				Node node = nodeList.item(i);
				String nodeName = node.getNodeName();
				if(nodeName.equalsIgnoreCase("ENTRY"))
				{
					log.debug("Node is ENTRY");
					
					// Attribute names are matched exactly, and a missing NAME or LOCATION becomes
					// null in the entry.
					Node tempNode = node.getAttributes().getNamedItem("NAME");
					if(tempNode != null)
						entryName = tempNode.getNodeValue();
					else
						entryName = null;
					
					tempNode = node.getAttributes().getNamedItem("LOCATION");
					if(tempNode != null)
						entryLocation = tempNode.getNodeValue();
					else
						entryLocation = null;
					
					tempEntry = new TemplateEntry(entryName, entryLocation);
					if( log.isDebugEnabled() ) log.debug( "One entry found, name=" + entryName + " loc=" + entryLocation );
					// A repeated name replaces the earlier entry: ENTRY a at x followed by ENTRY a
					// at y leaves a mapped to y. An entry without NAME is stored under the null
					// key.
					ht.put(entryName, tempEntry);
				}
			}
			return ht;
		}
		else
		{
			log.debug("Not TEMPLATE Directory XML file. root="+elemName);
			return null;
		}
	}
	
	
	/**
	 * Parse the template XML into a list of names.
	 * @param listXMLString The XML to parse, as a string.
	 * @return A String array of templates by name.
	 * @throws BaseTeamsException Thrown if the XML does not contain any templates.
	 */
	private static String[] parseTemplateNames(String listXMLString) 
		throws BaseTeamsException
	{
		if( log.isDebugEnabled() ) log.debug( "Template list string=" + listXMLString );
		
		Document document = null;
		StringReader stringReader = new StringReader(listXMLString);
		DocumentBuilderFactory  documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Do not resolve external entities
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setXIncludeAware(false);
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
			document = builder.parse(new InputSource(stringReader));		
		} 
		catch (ParserConfigurationException pce)
		{
			log.error(pce);
		} 
		catch (SAXException sexp)
		{
			log.error(sexp);
		}  
		catch (IOException ioe)
		{
			log.error(ioe);
		}
		stringReader.close();
		
		// Unlike parseTemplateList, every failure here becomes a BaseTeamsException, including a
		// parse error already logged above.
		if(document == null)
		{
			log.warn("Template list is null");
			throw new BaseTeamsException( "message.error.workflow.retrieve-template-info-failed",
				"No templates found in XML file");
		}
		
		Element root = document.getDocumentElement();
		if(root == null)
		{
			throw new BaseTeamsException( "message.error.workflow.retrieve-template-info-failed",
			"No templates found in XML file");				
		}
		
		String elemName = root.getNodeName();
		if(elemName != null && "TEMPLATEDIR".equalsIgnoreCase(elemName))
		{
			String entryName = null;
			NodeList nodeList = root.getChildNodes();
			Vector<String> templates = new Vector<String>();
						
			for(int i=0; i<nodeList.getLength();i++)
			{
				Node node = nodeList.item(i);
				String nodeName = node.getNodeName();
				if(nodeName.equalsIgnoreCase("ENTRY"))
				{
					log.debug("Node is ENTRY");
					
					Node tempNode = node.getAttributes().getNamedItem("NAME");
					if(tempNode != null)
						entryName = tempNode.getNodeValue();
					else
						entryName = null;
					
					if( log.isDebugEnabled() ) log.debug( "One templates found, name=" + entryName );
					// Names keep document order and are not de-duplicated, and an ENTRY without
					// NAME adds a null element. A TEMPLATEDIR with no ENTRY children returns an
					// empty array rather than throwing.
					templates.addElement( entryName );
				}
			}
			
			// Copies the collected names into the array that getTemplateNames returns.
			String[] templateNames = new String[ templates.size() ];
			for( int i=0; i<templates.size(); i++ )
			{
				templateNames[i] = templates.elementAt(i);
			}
			
			return templateNames;
		}
		else
		{
			log.warn("Invalid TEMPLATE Directory XML file. root="+elemName);
			throw new BaseTeamsException( "message.error.workflow.retrieve-template-info-failed",
				"No templates found in XML file");
		}
	}
}
