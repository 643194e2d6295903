package evsara.upgrade;

/**
 * A class to contain keyframe and uoi information in a more userfriendly manner
 * that could easily be stored in a collection
 */
class KeyframeInfo
{
	/**
	 * This is a plain holder with no checks. Every field starts null, and each setter stores its
	 * argument as given, including null.
	 */
	private String m_uoiId;
	private String m_thumbnailLoc;
	private String m_screenResLoc;
	private String m_masterLoc;

	public String getUoiId()
	{
		return m_uoiId;
	}
	
	public void setUoiId(String p_uoiId)
	{
		m_uoiId = p_uoiId;
	}
	
	public String getThumbnailLoc()
	{
		return m_thumbnailLoc;
	}
	
	public void setThumbnailLoc(String p_thumbnailLoc)
	{
		m_thumbnailLoc = p_thumbnailLoc;
	}
	
	public String getScreenResLoc()
	{
		return m_screenResLoc;
	}
	
	public void setScreenResLoc(String p_screenResLoc)
	{
		m_screenResLoc = p_screenResLoc;
	}
	
	public String getMasterLoc()
	{
		return m_masterLoc;
	}
	
	public void setMasterLoc(String p_masterLoc)
	{
		m_masterLoc = p_masterLoc;
	}
}
