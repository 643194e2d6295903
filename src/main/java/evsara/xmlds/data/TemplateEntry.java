package evsara.xmlds.data;

/**
 * One workflow template of the template list: its name and its location.
 */
public class TemplateEntry
{
	private String m_name;
	private String m_location;

	/**
	 * @param p_name the template's name
	 * @param p_location the template's location
	 */
	public TemplateEntry(String p_name, String p_location)
	{
		m_name = p_name;
		m_location = p_location;
	}

	/**
	 * @return the template's name
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * @return the template's location
	 */
	public String getLocation()
	{
		return m_location;
	}
}
