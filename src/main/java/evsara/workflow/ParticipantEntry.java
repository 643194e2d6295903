package evsara.workflow;

/**
 * A party on a comment thread's ACL, with the number of comments it made on the thread.
 */
public class ParticipantEntry
{
	private String partyId;
	private String fullName;
	private int commentCount;

	/**
	 * @param partyId the party's ID
	 * @param fullName the party's name, as "last, first"
	 * @param commentCount the number of comments the party made on the thread
	 */
	public ParticipantEntry( String partyId, String fullName, int commentCount )
	{
		this.partyId = partyId;
		this.fullName = fullName;
		this.commentCount = commentCount;
	}

	/**
	 * @return the party's ID
	 */
	public String getPartyId()
	{
		return partyId;
	}

	/**
	 * @return the party's name, as "last, first"
	 */
	public String getFullName()
	{
		return fullName;
	}

	/**
	 * @return the number of comments the party made on the thread
	 */
	public int getCommentCount()
	{
		return commentCount;
	}
}
